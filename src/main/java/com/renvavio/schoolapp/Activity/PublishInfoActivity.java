/*
 * Lets a signed-in user publish an information post. The form is prefilled with contact details
 * from the cached user, and a category is picked in GoodsClassActivity and comes back as a
 * GoodsClassDt event. The publish menu item then checks the form and sends it through
 * GoodsService.publishInfo. The chosen category is kept in goodsClassDt, which stays null until an
 * event arrives, so nothing can be sent before a category is picked.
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
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublishInfoActivity extends BaseActivity {

    TextView goodsClassName;
    LinearLayout goodsClassLn;
    /**
     * Null until onEventMainThread receives a selection; addGoodAction refuses to send while it is
     * null.
     */
    GoodsClassDt goodsClassDt;

    TextView title,detail,weChat,tel,qq;

    /**
     * Cached user read in init; its contact numbers only prefill the form and can still be edited
     * before sending.
     */
    UserInfoDt userInfoDt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_publish);
        setUp(this);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);
        actionBar.setTitle("发布咨讯");

        // Paired with the unregister in onDestroy; without this registration category selections
        // would never reach onEventMainThread.
        Instances.GOODS_CLASS_EB.register(this);
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instances.GOODS_CLASS_EB.unregister(this);
    }

    void init(){
        title=(TextView)findViewById(R.id.title);
        detail=(TextView)findViewById(R.id.detail);
        weChat=(TextView)findViewById(R.id.weChat);
        tel=(TextView)findViewById(R.id.tel);
        qq=(TextView)findViewById(R.id.qqNo);
        userInfoDt=Instances.GetUserCache(this);
        // Each contact field is prefilled only when the cached value is non-empty, otherwise the
        // layout's own text is left in place.
        if(!Common.NullOrEmpty(userInfoDt.MobileNo)){
            tel.setText(userInfoDt.MobileNo);
        }
        if(!Common.NullOrEmpty(userInfoDt.WeChatNo)){
            weChat.setText(userInfoDt.WeChatNo);
        }
        if(!Common.NullOrEmpty(userInfoDt.QQNo)){
            qq.setText(userInfoDt.QQNo);
        }

        goodsClassName=(TextView)findViewById(R.id.goodsClassName);
        goodsClassLn=(LinearLayout)findViewById(R.id.goodsClassLn);
        goodsClassLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The type extra tells GoodsClassActivity the pick is for this publish screen; the
                // choice comes back as an event, not as an activity result.
                intent.putExtra("type", "infoPublish");
                intent.setClass(PublishInfoActivity.this,GoodsClassActivity.class);
                PublishInfoActivity.this.startActivity(intent);
            }
        });
    }
    /**
     * Receives the picked category on the main thread, keeps it for addGoodAction and shows the
     * parent name and own name joined by a dash, e.g. parent "A" and class "B" give "A - B".
     */
    public void onEventMainThread(GoodsClassDt goodsClassDt){
        this.goodsClassDt=goodsClassDt;
        goodsClassName.setText(Instances.getParentName(goodsClassDt.ParentId)+" - "+goodsClassDt.Name);

    }

    /**
     * Checks run in order and the first failure shows its toast and stops: category chosen, then
     * title and detail filled, then at least one of phone, QQ or WeChat; only after all pass is
     * the request built and sent.
     */
    void addGoodAction(){
        if(goodsClassDt==null){
            Toast.makeText(this,"请选择咨讯分类",Toast.LENGTH_LONG).show();
            return;
        }else if(Common.NullOrEmpty(title) ||Common.NullOrEmpty(detail))
        {
            Toast.makeText(this,"请填写完整信息",Toast.LENGTH_LONG).show();
            return;
        }
        if(Common.NullOrEmpty(tel)&&Common.NullOrEmpty(qq)&&Common.NullOrEmpty(weChat)){
            Toast.makeText(this,"至少填写一种联系方式",Toast.LENGTH_LONG).show();
            return;
        }
        // hideList runs before the network call; the failure callback calls showList to reverse
        // it, while success closes the screen instead.
        hideList();
        AddGoodDt addGoodDt=new AddGoodDt();
        addGoodDt.GoodName=title.getText().toString().trim();
        addGoodDt.UserId= Instances.GetUserCache(this).Id;
        // The category is sent as two levels: GCId gets the parent id and GCId1 the picked class's
        // own id.
        addGoodDt.GCId=goodsClassDt.ParentId;
        addGoodDt.GCId1=goodsClassDt.Id;
        // Empty contact fields are left unset on the DTO rather than sent as empty strings; only
        // the phone number is trimmed.
        if(!Common.NullOrEmpty(tel))
            addGoodDt.Tel=tel.getText().toString().trim();

        if(!Common.NullOrEmpty(weChat))
            addGoodDt.WeChat=weChat.getText().toString();

        if(!Common.NullOrEmpty(qq))
            addGoodDt.QQ=qq.getText().toString();
        addGoodDt.Detail=detail.getText().toString();
        GoodsService goodsService= Rest.create(GoodsService.class);
        goodsService.publishInfo(addGoodDt, new Callback<String>() {
            @Override
            public void success(String Id, Response response) {
                Toast.makeText(PublishInfoActivity.this,"咨讯发布成功",Toast.LENGTH_SHORT).show();
                // After the success toast, finishing is delayed by 500 ms rather than done at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PublishInfoActivity.this.finish();
                    }
                },500);
            }

            @Override
            public void failure(RetrofitError error) {
                showList();
                Toast.makeText(PublishInfoActivity.this,"咨讯发布失败,请重试",Toast.LENGTH_SHORT).show();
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
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuPublish) {
           // The publish menu item is the only thing that starts sending the form.
           addGoodAction();
            return true;
        }else  if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
