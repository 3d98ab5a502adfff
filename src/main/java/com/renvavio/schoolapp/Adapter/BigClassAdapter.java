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

/**
 * Lists the categories under the chosen top-level one, in the class_item_init rows. A static list
 * (the category picker, whose entries have no children) hides the sub-title line; otherwise it
 * shows the children's names as InitClassAdapter does.
 */
public class BigClassAdapter extends BaseAdapter
{
    private Context context;
    private List<GoodsClassDt> data;
    private LayoutInflater inflater;
    private boolean isStatic;

    public BigClassAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<GoodsClassDt> data)
    {
        this.data = data;
    }

    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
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
        convertView = inflater.inflate(R.layout.class_item_init, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
        ImageView head = (ImageView) convertView.findViewById(R.id.head);
        if (!Instances.imageLoader.isInited())
        {
            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        if (item.Head != null)
        {
            Instances.imageLoader.displayImage(Instances.ImageBaseUrl + "system/" + item.Head, head, Instances.options);
        }
        else
        {
            head.setImageResource(R.drawable.ab_background_textured_schoolstyle);
        }
        title.setText(item.Name);
        if (isStatic)
            subTitle.setVisibility(View.GONE);
        else
            subTitle.setText(Instances.getSubTitle(item.Id));
        return convertView;
    }
}
