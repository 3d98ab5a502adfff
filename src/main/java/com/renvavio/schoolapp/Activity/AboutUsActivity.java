/*
 * Shows the about page with an Up arrow in the action bar; pressing Up finishes the screen, and
 * any other menu item goes to the default handling.
 */
package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.renvavio.schoolapp.R;

/**
 * About screen. Up closes it.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
