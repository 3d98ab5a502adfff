/*
 * Renders GoodsDt entries as grid cells with a title, a main image, an avatar, a school, two
 * prices, a view count and a condition label. setData supplies the list, which getCount reads
 * directly, so it must be set before the grid renders. Each getView inflates a new stage_grid_item
 * cell. The main image goes through the shared Instances.imageLoader, and the avatar goes through
 * Picasso with CircleTransform.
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

public class ResultGridAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    Context context;

    public ResultGridAdapter(Context context)
    {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    List<GoodsDt> data;

    public List<GoodsDt> getData()
    {
        return data;
    }

    public void setData(List<GoodsDt> data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public GoodsDt getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, not item identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = View.inflate(context, R.layout.stage_grid_item, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.head = (ImageView) convertView.findViewById(R.id.head);
        holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
        holder.title.setText(getItem(position).GoodName);
        holder.school = (TextView) convertView.findViewById(R.id.school);
        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.subPrice = (TextView) convertView.findViewById(R.id.subPrice);
        holder.footer = (TextView) convertView.findViewById(R.id.footer);
        holder.newLevel = (TextView) convertView.findViewById(R.id.newLevel);

        holder.title.setText(getItem(position).GoodName);
        // The shared loader must be initialised before displayImage; the first adapter to draw
        // does this with default settings.
        if (!Instances.imageLoader.isInited())
        {
            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // Image1 is always treated as a relative path and prefixed with ImageBaseUrl.
        Instances.imageLoader.displayImage(Instances.ImageBaseUrl + getItem(position).Image1, holder.head, Instances.options);
        // UserHead is passed to Picasso unchanged, with no ImageBaseUrl prefix.
        Picasso.with(context).load(getItem(position).UserHead).transform(new CircleTransform()).into(holder.userHead);
        holder.school.setText(getItem(position).SchoolName);
        // Prices are cast to int, which truncates: 99.99 shows as "￥99", and a GoodSubPrice of
        // 20.5 shows as "20元".
        holder.price.setText("￥" + (int) getItem(position).GoodPrice + "");
        holder.subPrice.setText((int) getItem(position).GoodSubPrice + "元");
        holder.footer.setText("围观 " + getItem(position).AroundNum);
        // The condition label comes from Enums.getNewName, which maps it from the GoodFace value.
        holder.newLevel.setText(Enums.getNewName(getItem(position).GoodFace));

        return convertView;
    }

    /**
     * Holds one cell's views for a single getView call; it is not kept as a view tag.
     */
    public class ViewHolder
    {
        ImageView userHead;
        TextView school;
        TextView title;
        TextView price;
        TextView subPrice;
        ImageView head;
        TextView footer;
        TextView newLevel;
    }
}
