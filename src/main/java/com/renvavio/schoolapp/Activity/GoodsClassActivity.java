/*
 * Hosts GoodsClassFragment and picks which category list it shows from the "type" extra. "publish"
 * selects list 0 with one title; any other value selects list 1 with another. The up button
 * finishes the activity.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvavio.schoolapp.Fragment.GoodsClassFragment;
import com.renvavio.schoolapp.R;

public class GoodsClassActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_class);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);

        GoodsClassFragment goodsClassFragment = (GoodsClassFragment) getFragmentManager()
                .findFragmentById(R.id.goodsClassFragment);
        // The extra must be present: missing extras or a null type throw before initList runs, and
        // the fragment must already be in the layout, or goodsClassFragment is null.
        String type = getIntent().getExtras().getString("type");
        if (type.equals("publish")) {
            actionBar.setTitle("商品分类选择");
            goodsClassFragment.initList(0);
        } else {
            actionBar.setTitle("咨讯分类选择");
            goodsClassFragment.initList(1);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
