/*
 * Turns the goods classes under one parent id into rows that can be toggled on and off. The
 * constructor picks the source by s_f: 0 uses Instances.getLimitClassDtParent, and any other value
 * uses getInfoLimitClassDtParent. Each row's selection lives in the item's own isChecked flag, so
 * the highlight is rebuilt from the data every time a row is drawn.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    Context context;
    List<GoodsClassDt> data;
    int parentId;

    public FilterAdapter(Context context ,int parentId,int s_f) {
        this.context = context;
        this.parentId = parentId;
        if(s_f == 0)
        data = Instances.getLimitClassDtParent(parentId);
        else
        data = Instances.getInfoLimitClassDtParent(parentId);
    }

    @Override
    public int getCount() {
        // A null list from Instances yields an empty adapter instead of an exception here.
        return data == null ? 0 : data.size();
    }

    @Override
    public GoodsClassDt getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, so no state carries over from a recycled view.
        View view = View.inflate(context, R.layout.filter_item, null);
        final TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(getItem(position).Name);

        if(getItem(position).isChecked)
            name.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        else
            name.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the GoodsClassDt held in data and repaints the row at once,
                // without calling notifyDataSetChanged.
                if(getItem(position).isChecked){
                    getItem(position).isChecked = false;
                    name.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }else{
                    getItem(position).isChecked = true;
                    name.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
                }

            }
        });


        return view;
    }

}
