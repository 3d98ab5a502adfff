/*
 * Shows goods as text-only rows with name, bracketed second-level class name, school, creation
 * date and view count. As in the grid adapter, setData must come before use because getCount reads
 * data directly, and every getView call inflates a new row.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.DateUtils;

import java.util.List;

public class FindInfoGoodAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<GoodsDt> data;
	public List<GoodsDt> getData() {
		return data;
	}

	public void setData(List<GoodsDt> data) {
		this.data = data;
	}

	public FindInfoGoodAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context=context ;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public GoodsDt getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		convertView =View.inflate(this.context, R.layout.info_item, null);
		ViewHolder holder =new ViewHolder();
		holder.title =(TextView) convertView.findViewById(R.id.title);
		holder.className =(TextView) convertView.findViewById(R.id.className);
		holder.dateTime =(TextView) convertView.findViewById(R.id.dateTime);
		holder.viewCount=(TextView) convertView.findViewById(R.id.viewCount);
		holder.schoolName =(TextView) convertView.findViewById(R.id.schoolName);

		holder.title.setText(getItem(position).GoodName);
		// The class name is wrapped in square brackets, so a GCName2 of Books shows as [Books].
		holder.className.setText("["+getItem(position).GCName2+"]");
		holder.schoolName.setText(getItem(position).SchoolName);
		// CreateTime is formatted as year-month-day, so the time of day is not shown.
		holder.dateTime.setText
				(DateUtils.date2string(getItem(position).CreateTime, "yyyy-MM-dd"));
		holder.viewCount.setText("围观 "+getItem(position).AroundNum);


		return convertView;
	}

	public class ViewHolder{
		TextView title;
		TextView className;
		TextView dateTime;
		TextView viewCount;
		TextView schoolName;
	}
}
