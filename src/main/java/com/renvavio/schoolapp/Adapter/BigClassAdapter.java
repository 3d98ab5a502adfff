package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvavio.schoolapp.R;

/**
 * Lists the categories under the chosen top-level one, as InitClassAdapter does. A static list
 * (the category picker, whose entries have no children) hides the sub-title line.
 */
public class BigClassAdapter extends InitClassAdapter
{
    private boolean isStatic;

    public BigClassAdapter(Context context)
    {
        super(context);
    }

    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = super.getView(position, convertView, parent);
        if (isStatic)
            convertView.findViewById(R.id.subTitle).setVisibility(View.GONE);
        return convertView;
    }
}
