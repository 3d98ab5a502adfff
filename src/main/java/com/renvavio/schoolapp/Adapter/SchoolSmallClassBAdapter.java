package com.renvavio.schoolapp.Adapter;

import android.content.Context;

import com.renvavio.schoolapp.Utils.Instances;

/**
 * Lists the second level of schools (cities) by name. The entry whose Id is
 * Instances.schoolCurrSelectedB is marked light yellow; the fragment redraws after a pick.
 */
public class SchoolSmallClassBAdapter extends SchoolSmallClassAdapter
{
    public SchoolSmallClassBAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected int selectedId()
    {
        return Instances.schoolCurrSelectedB.Id;
    }
}
