package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

/**
 * Lists the first level of schools (provinces) by name. The entry whose Id is
 * Instances.schoolCurrSelected is marked light yellow; the fragment redraws after a pick.
 */
public class SchoolSmallClassAdapter extends BaseAdapter
{
    private Context context;
    private List<SchoolClassDt> data;

    public SchoolSmallClassAdapter(Context context)
    {
        this.context = context;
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
        return data.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SchoolClassDt item = data.get(position);
        convertView = View.inflate(context, R.layout.filter_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(item.Name);
        if (selectedId() == item.Id)
            name.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        else
            name.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        return convertView;
    }

    protected int selectedId()
    {
        return Instances.schoolCurrSelected.Id;
    }
}
