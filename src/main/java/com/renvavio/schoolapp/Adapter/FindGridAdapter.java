/*
 * Shows goods as grid cards with title, cover image, seller avatar, school, prices, view count and
 * condition label. setData must be called before the grid asks for a count, because getCount reads
 * data without a null check. Avatars load through Picasso with a circle transform; covers load
 * through the shared Instances.imageLoader, which is initialized on first use. Tapping a card's
 * school name posts that card's GoodsDt on Instances.FIND_SCHOOL_EB.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Enums;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class FindGridAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<GoodsDt> data;
	public List<GoodsDt> getData() {
		return data;
	}

	public void setData(List<GoodsDt> data) {
		this.data = data;
	}

	public FindGridAdapter(Context context) {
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
		
		// Each call inflates a new card and looks its views up again; the holder only groups them
		// within this call.
		convertView =View.inflate(this.context, R.layout.stage_grid_item, null);
		ViewHolder holder =new ViewHolder();
		holder.title =(TextView) convertView.findViewById(R.id.title);
		holder.head =(ImageView) convertView.findViewById(R.id.head);
		holder.userHead =(ImageView) convertView.findViewById(R.id.userHead);
		holder.title.setText(getItem(position).GoodName);
		holder.school =(TextView) convertView.findViewById(R.id.school);
		holder.price =(TextView) convertView.findViewById(R.id.price);
		holder.subPrice =(TextView) convertView.findViewById(R.id.subPrice);
		holder.footer =(TextView) convertView.findViewById(R.id.footer);
		holder.newLevel=(TextView) convertView.findViewById(R.id.newLevel);
		
		holder.title.setText(getItem(position).GoodName);
		String userHeadPath ="";
		// UserHead must be non-null. Values containing http are used as given; any other value
		// gets ImageBaseUrl prepended, so a/u.png becomes ImageBaseUrl followed by a/u.png.
		if(getItem(position).UserHead.contains("http")){
			userHeadPath =getItem(position).UserHead;
		}else{
			userHeadPath = Instances.ImageBaseUrl + getItem(position).UserHead;
		}

		Picasso.with(this.context).load(userHeadPath).transform(new CircleTransform()).into(holder.userHead);
		
		// The loader has to be initialized before displayImage; when nothing has set it up yet, a
		// default configuration built from this context is used.
		if(!Instances.imageLoader.isInited())
		   	 Instances.imageLoader.init(
		   			 new ImageLoaderConfiguration
		   			 .Builder(context).build());
	   	   		   	
		Instances.imageLoader.displayImage(
	   			Instances.ImageBaseUrl
	   			+getItem(position).Image1,
	   			holder.head,
	   			Instances.options);			
		
		holder.school.setText(getItem(position).SchoolName);
		// Prices are cast to int, which drops the fraction: 19.9 shows as ￥19, and a sub-price of
		// 5.5 shows as 5元.
		holder.price.setText("￥"+(int)getItem(position).GoodPrice+""); 
		holder.subPrice.setText((int)getItem(position).GoodSubPrice+"元");
		holder.footer.setText("围观 "+getItem(position).AroundNum);
		// Enums.getNewName maps the numeric GoodFace value to the label shown.
		holder.newLevel.setText(Enums.getNewName(getItem(position).GoodFace));
		
		holder.school.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// The whole GoodsDt is posted, and subscribers of FIND_SCHOOL_EB decide what to do
				// with its school.
				Instances.FIND_SCHOOL_EB.post(getItem(position));									
			}
		});
		
		return convertView;
	}
	 
	public class ViewHolder{		
		TextView title;		
		ImageView head;		
		TextView price;
		TextView subPrice;
		TextView footer;
		TextView newLevel;
		ImageView userHead;
		TextView school;
	}
}
