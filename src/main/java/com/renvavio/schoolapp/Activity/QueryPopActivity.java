/*
 * Small search dialog. When confirm is pressed with non-empty text, it turns the text and the
 * chosen scope button into a GoodsCondition and opens SearchResultActivity with it as JSON; cancel
 * just closes. The dialog stays open after the results screen is launched.
 */
package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

public class QueryPopActivity extends Activity {

    RadioButton n1,n2;
    EditText searchEdit;
    Button confirm,cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_pop);
        n1=(RadioButton) findViewById(R.id.n1);
        n2=(RadioButton)findViewById(R.id.n2);
        searchEdit=(EditText)findViewById(R.id.searchEdit);
        confirm=(Button)findViewById(R.id.confirm);
        cancel=(Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryPopActivity.this.finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty search text, confirm does nothing and shows no message.
                if (!Common.NullOrEmpty(searchEdit)){
                    UserInfoDt userInfoDt= Instances.GetUserCache(QueryPopActivity.this);
                    GoodsCondition condition=new GoodsCondition();
                    // Only results with State 1 are asked for.
                    condition.State=1;
                    condition.Key=searchEdit.getText().toString();
                    // n1 limits the search to the user's school and n2 to the user's city; if
                    // neither is checked, no scope field is set and the search is unscoped.
                    if(n1.isChecked()){
                        condition.setSchoolId(userInfoDt.SchoolId);
                    }
                    else if(n2.isChecked()){
                        condition.CityId=userInfoDt.CityId;
                    }
                    Intent intent=new Intent();
                    // The name extra becomes the result screen's title, with a leading space
                    // before the search text.
                    intent.putExtra("name", " "+searchEdit.getText().toString());
                    intent.putExtra("type","query");
                    // The condition travels as JSON text, so the receiving screen must parse it
                    // back into a GoodsCondition.
                    intent.putExtra("condition", Instances.gson.toJson(condition));
                    intent.setClass(QueryPopActivity.this,SearchResultActivity.class);
                    QueryPopActivity.this.startActivity(intent);
                }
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
