package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

/**
 * Lists the first level of schools (provinces) by name, over SchoolBigClassAdapter's data. The
 * entry whose Id is Instances.schoolCurrSelected is marked light yellow; the fragment redraws after
 * a pick.
 */
public class SchoolSmallClassAdapter extends SchoolBigClassAdapter
{
    private Context context;

    public SchoolSmallClassAdapter(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SchoolClassDt item = (SchoolClassDt) getItem(position);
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
