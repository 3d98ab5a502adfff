/*
 * Renders GoodsDt entries as grid cells that show the poster's avatar and name, a main image, and
 * view, collect and share counts. setData supplies the list, which getCount reads directly, so it
 * must be set first. Each getView builds a new cell from layout_mergoods_grid. The avatar goes
 * through Picasso with CircleTransform, and the main image goes through the shared
 * Instances.imageLoader, initialised on first use. Item ids are positions.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class MerGoodsGridAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    Context context;
    private final String TAG = "MerGoodsGridAdapter";

    public MerGoodsGridAdapter(Context context)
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

    SimpleAdapter adapter;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        convertView = View.inflate(context, R.layout.layout_mergoods_grid, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.head = (ImageView) convertView.findViewById(R.id.head);
        holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
        holder.title.setText(getItem(position).GoodName);
        holder.merName = (TextView) convertView.findViewById(R.id.merName);
        holder.footer = (TextView) convertView.findViewById(R.id.footer);
        holder.collNum = (TextView) convertView.findViewById(R.id.collNum);
        holder.shareNum = (TextView) convertView.findViewById(R.id.shareNum);

        // The title is filled in and then hidden, so the poster's name acts as the cell's heading.
        holder.title.setText(getItem(position).GoodName);
        holder.title.setVisibility(View.GONE);
        // setTextSize with one argument uses scaled pixels, so the name is drawn at 11sp.
        holder.merName.setTextSize(11);
        Resources resource = context.getApplicationContext().getResources();
        // A ColorStateList holds a colour for each view state, so the name can change colour when
        // pressed or selected, as the resource defines.
        ColorStateList csl = resource.getColorStateList(R.color.common_title_color);
        holder.merName.setTextColor(csl);

        // An avatar path containing "http" is used as is; otherwise it is appended to
        // ImageBaseUrl, e.g. "a/3.jpg" becomes ImageBaseUrl + "a/3.jpg".
        Picasso.with(context).load(getItem(position).UserHead.contains("http") ? getItem(position).UserHead : Instances.ImageBaseUrl + getItem(position).UserHead).transform(new CircleTransform()).into(holder.userHead);

        // The shared loader must be initialised before displayImage; the first adapter to draw
        // does this with a default configuration.
        if (!Instances.imageLoader.isInited())
        {
            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // Image1 is used as is when it holds "http"; a relative path is appended to ImageBaseUrl.
        Instances.imageLoader.displayImage(getItem(position).Image1 == null || getItem(position).Image1.contains("http") ? getItem(position).Image1 : Instances.ImageBaseUrl + getItem(position).Image1, holder.head, Instances.options);

        holder.merName.setText(getItem(position).UserName);
        // Each count is shown after its label; for example, an AroundNum of 42 shows as "围观 42".
        holder.footer.setText("围观 " + getItem(position).AroundNum);

        holder.collNum.setText("收藏：" + getItem(position).collNum);
        holder.shareNum.setText("分享：" + getItem(position).shareNum);
        return convertView;
    }

    /**
     * Holds the cell's views for one getView call only; it is never set as the view's tag, so
     * nothing carries over between calls.
     */
    public class ViewHolder
    {
        ImageView userHead;
        TextView merName;
        TextView title;
        TextView price;
        TextView subPrice;
        ImageView head;
        TextView footer;
        TextView collNum;
        TextView shareNum;
    }

}
