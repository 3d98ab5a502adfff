/*
 * Lists SchoolClassDt entries as rows from school_item_big, with each entry's Name shown as the
 * title. setData supplies the list, which must be set before getCount is called, and getItemId
 * returns each entry's own Id.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.R;

import java.util.List;

public class SchoolBigClassAdapter extends BaseAdapter
{
    private Context context;
    private List<SchoolClassDt> data;
    private LayoutInflater inflater;

    public SchoolBigClassAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SchoolClassDt> data)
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
        // Because the id is the entry's Id rather than its position, it stays attached to the same
        // school class when the list changes order.
        return data.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SchoolClassDt item = data.get(position);
        // A new row is inflated on every call, and only the title is filled in; subTitle and head
        // keep what the layout declares.
        convertView = View.inflate(context, R.layout.school_item_big, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
        ImageView head = (ImageView) convertView.findViewById(R.id.head);
        title.setText(item.Name);
        return convertView;
    }
}
