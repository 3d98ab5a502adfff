/*
 * Pops up a grid of filter choices and reports a confirmation. onCreate reads the "parent" and
 * "type" int extras, each 0 when absent, and builds a FilterAdapter from them for the grid.
 * Confirm calls Instances.FILTER.post with an empty string and then closes; cancel closes without
 * posting, so listeners hear only about confirmed choices.
 */
package com.renvavio.schoolapp.Activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.renvavio.schoolapp.Adapter.FilterAdapter;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

public class FilterPopActivity extends BaseActivity {

    GridView gridView;
    FilterAdapter adapter;

    Button confirm, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_pop);

        int parent = getIntent().getIntExtra("parent", 0);
        int type = getIntent().getIntExtra("type", 0);

        gridView = (GridView) findViewById(R.id.filterGrid);
        adapter = new FilterAdapter(this, parent, type);
        gridView.setAdapter(adapter);
        // Colour 0 is fully transparent, so the grid draws no selection highlight of its own.
        gridView.setSelector(new ColorDrawable(0));

        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Instances.FILTER.post("");
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_pop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
