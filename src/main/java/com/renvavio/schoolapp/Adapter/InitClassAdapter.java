/*
 * Shows GoodsClassDt categories as rows with a name, a subtitle and an icon. Data comes in through
 * setData, and getItemId returns each category's own Id, so an id stays with its category rather
 * than its position. Icons go through the shared Instances.imageLoader, which this adapter
 * initialises on first use if nothing else has.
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
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class InitClassAdapter extends BaseAdapter
{
    private Context context;
    private List<GoodsClassDt> data;
    private LayoutInflater inflater;
    private final String TAG = "InitClassAdapter";

    public InitClassAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<GoodsClassDt> data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return data.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GoodsClassDt item = data.get(position);
        // Inflated with a null parent, so a new row is built on every call.
        convertView = inflater.inflate(R.layout.class_item_init, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
        ImageView head = (ImageView) convertView.findViewById(R.id.head);
        // ImageLoader must be initialised once before displayImage is called; with this guard,
        // whichever adapter draws first does it with a default configuration.
        if (!Instances.imageLoader.isInited())
        {
            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }

        // Icons are fetched from the "system/" folder under ImageBaseUrl; a category without an
        // icon gets the bundled background drawable.
        if (item.Head != null)
        {
            Instances.imageLoader.displayImage(Instances.ImageBaseUrl + "system/" + item.Head, head, Instances.options);
        }
        else
        {
            head.setImageResource(R.drawable.ab_background_textured_schoolstyle);
        }

        title.setText(item.Name);
        subTitle.setText(Instances.getSubTitle(item.Id));
        return convertView;
    }
}
