/*
 * Shows a user's posts in one list that mixes two kinds of row, chosen for each item by GoodsType.
 * An item with GoodsType 1 becomes a text-only info row with a title, category, date and view
 * count. Any other value becomes a goods row with the poster's avatar, name and school, the
 * prices, the goods name and up to four photos. The isMine flag, true by default, affects only
 * goods rows: it hides the owner block and swaps the divider lines. setData must run before the
 * list asks for getCount.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.DateUtils;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class MineListAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    /**
     * Defaults to true, so goods rows are drawn in the owner's style unless setMine(false) is
     * called before the list renders.
     */
    boolean isMine = true;
    Context context;

    public boolean isMine()
    {
        return isMine;
    }

    public void setMine(boolean mine)
    {
        isMine = mine;
    }

    public MineListAdapter(Context context)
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
        // Ids are positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GoodsDt t = getItem(position);
        // Only the value 1 picks the info layout; 0, 2 or any other value falls through to the
        // goods layout.
        if (t.GoodsType == 1)
        {
            convertView = View.inflate(context, R.layout.info_item, null);
            InfoViewHolder holder = new InfoViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.className = (TextView) convertView.findViewById(R.id.className);
            holder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
            holder.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
            holder.title.setText(t.GoodName);
            // The second-level category name is wrapped in brackets, e.g. "Books" shows as
            // "[Books]".
            holder.className.setText("[" + t.GCName2 + "]");
            holder.dateTime.setText(DateUtils.date2string(t.CreateTime, "yyyy-MM-dd"));
            holder.viewCount.setText("围观 " + t.AroundNum);
        }
        else
        {
            convertView = View.inflate(context, R.layout.mine_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.userSchool = (TextView) convertView.findViewById(R.id.userSchool);
            holder.goodPrice = (TextView) convertView.findViewById(R.id.goodPrice);
            holder.goodSubPrice = (TextView) convertView.findViewById(R.id.goodSubPrice);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
            holder.image1 = (ImageView) convertView.findViewById(R.id.Image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.Image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.Image3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.Image4);
            holder.upLine = (ImageView) convertView.findViewById(R.id.upLine);
            holder.downLine = (ImageView) convertView.findViewById(R.id.downLine);
            LinearLayout mineLn = (LinearLayout) convertView.findViewById(R.id.mineLn);
            // When isMine is false, none of these three views is touched, so they keep the
            // visibility set in mine_list_item.
            if (isMine)
            {
                mineLn.setVisibility(View.GONE);
                holder.upLine.setVisibility(View.GONE);
                holder.downLine.setVisibility(View.VISIBLE);
            }
            // A UserHead containing "http" is used as is; otherwise it is appended to ImageBaseUrl.
            Picasso.with(context).load(t.UserHead.contains("http") ? t.UserHead : Instances.ImageBaseUrl + t.UserHead).transform(new CircleTransform()).into(holder.userHead);
            holder.userName.setText(t.UserName);
            holder.userSchool.setText(t.SchoolName);
            // The casts drop the fraction instead of rounding, so a GoodPrice of 12.9 shows as
            // "￥12" and a GoodSubPrice of 8.5 shows as "8元".
            holder.goodPrice.setText("￥" + (int) t.GoodPrice + "");
            holder.goodSubPrice.setText((int) t.GoodSubPrice + "元");
            holder.goodsName.setText(t.GoodName);
            // The shared loader must be initialised before displayImage; whichever adapter draws
            // first does this with a default configuration.
            if (!Instances.imageLoader.isInited())
            {
                Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
            }
            // Each photo slot is loaded only when its path is non-empty, so a slot with no photo
            // keeps whatever the layout puts there. Unlike the avatar, these paths are always
            // appended to ImageBaseUrl, with no check for "http".
            if (!Common.NullOrEmpty(t.Image1))
            {
                Instances.imageLoader.displayImage(Instances.ImageBaseUrl + getItem(position).Image1, holder.image1, Instances.options);
            }
            if (!Common.NullOrEmpty(t.Image2))
            {
                Instances.imageLoader.displayImage(Instances.ImageBaseUrl + getItem(position).Image2, holder.image2, Instances.options);
            }
            if (!Common.NullOrEmpty(t.Image3))
            {
                Instances.imageLoader.displayImage(Instances.ImageBaseUrl + getItem(position).Image3, holder.image3, Instances.options);
            }
            if (!Common.NullOrEmpty(t.Image4))
            {
                Instances.imageLoader.displayImage(Instances.ImageBaseUrl + getItem(position).Image4, holder.image4, Instances.options);
            }
        }


        return convertView;
    }

    /**
     * Collects the goods row's views for a single getView call; it is never stored on the view, so
     * each call looks them up again.
     */
    public class ViewHolder
    {
        ImageView userHead;
        TextView userName;
        TextView userSchool;
        TextView goodPrice;
        TextView goodSubPrice;
        TextView goodsName;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView upLine;
        ImageView downLine;
    }

    /**
     * Plays the same role for the info row layout.
     */
    public class InfoViewHolder
    {
        TextView title;
        TextView className;
        TextView dateTime;
        TextView viewCount;
    }
}
