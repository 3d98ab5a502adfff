package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.AgainstService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports an item. Started with the int extras "good" (item Id) and "user" (its owner's Id); the
 * reason typed here is sent as the body of Against, with the cached user as the reporter.
 */
public class AgainstActivity extends Activity {

    EditText reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_against);
        final int good = getIntent().getIntExtra("good", 0);
        final int user = getIntent().getIntExtra("user", 0);
        reason = (EditText) findViewById(R.id.reason);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgainstService againstService = Rest.create(AgainstService.class);
                againstService.Against(user, good, Instances.GetUserCache(AgainstActivity.this).Id,
                        reason.getText().toString().trim(), new Callback<Integer>() {
                    @Override
                    public void success(Integer integer, Response response) {
                        Toast.makeText(AgainstActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The screen stays open, so the report can be sent again.
                        Toast.makeText(AgainstActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
