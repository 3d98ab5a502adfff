/*
 * Edits an existing info entry that arrives as JSON in the "good" extra: it prefills the title,
 * detail, contact and category fields, then sends the edited values with GoodsService.updateInfo.
 * Picking a category opens GoodsClassActivity. The pick comes back later as a GoodsClassDt event
 * on Instances.GOODS_CLASS_EB, handled by onEventMainThread, so the activity is registered on that
 * bus from onCreate until onDestroy. The publish menu item runs addGoodAction. It validates the
 * input, hides the list, and then either finishes after a short delay or brings the list back on
 * failure.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoGoodEditActivity extends BaseActivity implements View.OnClickListener {
    TextView title ;
    TextView detail ;
    LinearLayout goodsClassLn;
    TextView tel;
    TextView qq;
    TextView weChat;
    /**
     * Entry being edited, parsed from the intent; its Id names the record that updateInfo changes.
     */
    GoodsDt goodsDt;
    UserInfoDt userInfoDt;
    /**
     * Current category choice: Id is the sub-category (sent as GCId1) and ParentId the top-level
     * one (sent as GCId).
     */
    GoodsClassDt goodsClassDt;
    TextView goodsClassName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_good_edit);
        setUp(this);
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);

        actionBar.setTitle(" 咨讯编辑");
        // Registration must happen before the category screen can post, or a choice made there
        // would never reach this activity.
        Instances.GOODS_CLASS_EB.register(this);
        // The activity must be started with a "good" extra holding GoodsDt JSON; getExtras() is
        // null when no extras were given.
        String goodStr = getIntent().getExtras().getString("good");
        goodsDt = Instances.gson.fromJson(goodStr,GoodsDt.class);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instances.GOODS_CLASS_EB.unregister(this);
    }

    void  init(){
        title = (TextView)findViewById(R.id.title);
        title.setText(goodsDt.GoodName);
        detail = (TextView)findViewById(R.id.detail);
        detail.setText(goodsDt.Detail);
        weChat = (TextView)findViewById(R.id.weChat);
        // Each contact field keeps its layout text when the stored value is null or empty.
        if(!Common.NullOrEmpty(goodsDt.WeChat)){
            weChat.setText(goodsDt.WeChat);
        }

        tel = (TextView)findViewById(R.id.tel);
        if(!Common.NullOrEmpty(goodsDt.Tel)){
            tel.setText(goodsDt.Tel);
        }

        qq = (TextView)findViewById(R.id.qqNo);

        if(!Common.NullOrEmpty(goodsDt.QQ)){
            qq.setText(goodsDt.QQ);
        }

        goodsClassName = (TextView)findViewById(R.id.goodsClassName);
        // Seeds the selection from the entry, so saving without reopening the picker keeps the old
        // category; e.g. GCId 3 and GCId1 12 give ParentId 3 and Id 12, sent back unchanged.
        goodsClassDt = new GoodsClassDt();
        goodsClassDt.Id = goodsDt.GCId1;
        goodsClassDt.ParentId = goodsDt.GCId;
        goodsClassName.setText(goodsDt.GCName + " - " + goodsDt.GCName2);
        goodsClassLn = (LinearLayout) findViewById(R.id.goodsClassLn);

        goodsClassLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // No result is returned from this launch; the chosen category arrives on the event
                // bus instead.
                intent.putExtra("type", "infoPublish");
                intent.setClass(InfoGoodEditActivity.this, GoodsClassActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * The bus calls this on the main thread, so the label can be set directly; the event carries
     * only the child Name, so the parent name is looked up by ParentId.
     */
    public void onEventMainThread(GoodsClassDt event) {
        goodsClassDt = event;
        goodsClassName.setText(Instances.getParentName(event.ParentId) + " - " + event.Name);
    }

    /**
     * The checks run in order and each one stops at its first failure with a long toast: category,
     * then title and detail, then at least one of tel, qq or weChat.
     */
    void addGoodAction() {
        if (goodsClassDt == null) {
            Toast.makeText(this, "请选择信息分类", Toast.LENGTH_LONG).show();
            return;
        }
        if (Common.NullOrEmpty(title) || Common.NullOrEmpty(detail)) {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Common.NullOrEmpty(tel) || !Common.NullOrEmpty(qq) || !Common.NullOrEmpty(weChat)) {

        } else {
            Toast.makeText(this, "至少填写一种联系方式", Toast.LENGTH_LONG).show();
            return;
        }
        // The list stays hidden while the request runs; only the failure callback restores it,
        // because on success the activity closes.
        hideList();
        AddGoodDt addGoodDt = new AddGoodDt();

        addGoodDt.GoodId =  goodsDt.Id;
        addGoodDt.GoodName = title.getText().toString().trim();
        addGoodDt.Tel = tel.getText().toString().trim();
        // Reads the cached logged-in user, so a user must already be stored by the login flow.
        addGoodDt.UserId = Instances.GetUserCache(this).Id;
        addGoodDt.GCId = goodsClassDt.ParentId;
        addGoodDt.GCId1 = goodsClassDt.Id;
        if(!Common.NullOrEmpty(tel)){
            addGoodDt.Tel = tel.getText().toString().trim();
        }
        if(!Common.NullOrEmpty(weChat)){
            addGoodDt.WeChat = weChat.getText().toString();
        }
        if(!Common.NullOrEmpty(qq)){
            addGoodDt.QQ = qq.getText().toString();
        }

        addGoodDt.Detail = detail.getText().toString();

        GoodsService goodsService = Rest.create(GoodsService.class);
        goodsService.updateInfo(addGoodDt, new Callback<Integer>() {
            @Override
            public void success(Integer integer, Response response) {
                Toast.makeText(InfoGoodEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                // Finishing is postponed 500 ms after the success toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InfoGoodEditActivity.this.finish();
                    }
                }, 500);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showList();
                Toast.makeText(InfoGoodEditActivity.this, "修改失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publishinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean flag = false;
        switch (id) {
            case R.id.menuPublish:
                addGoodAction();
                flag = true;
                break;
            case android.R.id.home:
                finish();
                flag = true;
                break;
        }
        // Returns true for the publish and home items; any other id is passed to the base class.
        return flag ? flag : super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {

    }
}
