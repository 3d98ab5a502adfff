package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

/**
 * Lists top-level goods categories by name, over InitClassAdapter's data. The entry whose Id is
 * Instances.fragCurrSelected is marked light yellow; the fragment redraws after a pick.
 */
public class SmallClassAdapter extends InitClassAdapter
{
    private Context context;

    public SmallClassAdapter(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GoodsClassDt item = (GoodsClassDt) getItem(position);
        convertView = View.inflate(context, R.layout.filter_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(item.Name);
        if (Instances.fragCurrSelected.Id == item.Id)
            name.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        else
            name.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        return convertView;
    }
}
