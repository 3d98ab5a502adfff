/*
 * Shows the guide layout until its enter button is pressed, then opens the login screen and closes
 * itself.
 */
package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvavio.schoolapp.R;

/**
 * First-launch guide. The enter button opens LoginActivity and closes the guide.
 */
public class GuidActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuidActivity.this, LoginActivity.class));
                // The guide finishes after starting login, so Back from the login screen does not
                // return to the guide.
                finish();
            }
        });
    }
}
