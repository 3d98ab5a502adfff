/*
 * Hosts SchoolClassFragment for choosing a school. It uses the type extra to set the title and
 * tell the fragment whether this is the first pick at login or a later switch.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvavio.schoolapp.Fragment.SchoolClassFragment;
import com.renvavio.schoolapp.R;

public class SchoolClassActivity extends Activity {

    SchoolClassFragment schoolClassFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_class);

        // The launching intent must carry an extras bundle; a missing type key is allowed and
        // handled below.
        String type= getIntent().getExtras().getString("type");
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The action bar shows no home or up button on this screen.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(R.drawable.titile_icon);
        // The fragment can only be found after setContentView has inflated the layout holding it.
        schoolClassFragment=(SchoolClassFragment)getFragmentManager().findFragmentById(R.id.schoolClassFragment);

        // Only "login" and "change" are recognised; any other value, or none, leaves the default
        // title and never calls setType on the fragment.
        if (type!=null&&type.equals("login")){
            actionBar.setTitle("选择所属院校(无法修改)");
            schoolClassFragment.setType("login");
        }else if(type!=null&&type.equals("change")) {
            actionBar.setTitle("切换学校");
            schoolClassFragment.setType("change");
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_class, menu);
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
