/*
 * Shows category title images taken from GoodsClassDt heads. The first item loads its head path
 * unchanged, and every later item loads a variant whose file name has 2 inserted before the
 * extension. Images load through the shared Instances.imageLoader with Instances.options, and data
 * must be set with setData before use.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class FindTitlesAdapter extends BaseAdapter {


	LayoutInflater inflater;
	Context context;
	List<GoodsClassDt> data;
	private final String TAG = "FindTitlesAdapter";
	public List<GoodsClassDt> getData() {
		return data;
	}

	public void setData(List<GoodsClassDt> data) {
		this.data = data;
	}

	public FindTitlesAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context=context ;  
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public GoodsClassDt getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		convertView = View.inflate(context, R.layout.activity_findcategory_title, null);
		// One-pixel padding on the left, top and right sides, and none at the bottom.
		convertView.setPadding(1, 1, 1, 0);
		ImageView category_title = (ImageView) convertView.findViewById(R.id.category_title);

		// Only position 0 shows the head as stored. For later items a head of img/cat.png becomes
		// img/cat2.png; such heads must contain a dot, because with none lastIndexOf returns -1
		// and substring(0, -1) throws.
		if (position == 0) {
			Instances.imageLoader.displayImage(getItem(position).getHead(), category_title, Instances.options);
		} else {
		   // 非首项使用文件名后加"2"的图片
		   String imagePath = getItem(position).getHead().substring(0,getItem(position).getHead().lastIndexOf("."))
				            +"2"+getItem(position).getHead().substring(getItem(position).getHead().lastIndexOf("."));
			
			Instances.imageLoader.displayImage(imagePath,category_title,Instances.options);
		}
		
		
		return convertView;
	}

}
