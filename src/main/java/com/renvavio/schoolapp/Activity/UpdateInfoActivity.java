/*
 * Lets the signed-in user edit WeChat, phone and QQ contacts, pick a new profile background and
 * save both to the server. onCreate fills the fields from the cached UserInfoDt and opens
 * TakePhotoActivity when the background is tapped. A path string delivered through an EventBus
 * renames the chosen picture inside Common.fileSavePath and records its name in nameA. The submit
 * menu item runs actionUpload first when nameA is set, and its success calls actionSubmit;
 * otherwise actionSubmit runs alone. actionSubmit sends the updated UserInfoDt through
 * userInfoService.sso, stores the server's reply in the user cache and closes the screen.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.PhotoCrop.Counting;
import com.renvavio.schoolapp.PhotoCrop.CountingTypedFile;
import com.renvavio.schoolapp.PhotoCrop.CropHelper;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UploadService;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class UpdateInfoActivity extends BaseActivity {

    /**
     * Private bus handed to CountingTypedFile during the upload; this activity registers on it in
     * onCreate, so its onEventMainThread handlers hear both this bus and Instances.PHOTO_RESULT.
     */
    EventBus eventBus =new EventBus();
    /**
     * Cached profile loaded in onCreate; actionSubmit edits this object in place before sending
     * it.
     */
    UserInfoDt userInfoDt;
    UserInfoService userInfoService;

    TextView userName;
    EditText weChat,tel,qq;
    ImageView userHead,userBg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        userInfoService = Rest.create(UserInfoService.class);
        setUp(this);
        android.app.ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        //设置是否启动程序图标
        bar.setHomeButtonEnabled(true);// 设置是否具有返回"箭头"
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setIcon(R.drawable.titile_icon);
        bar.setTitle("个人信息修改");

        // Both registrations are undone in onDestroy; without that the buses would keep delivering
        // events to a destroyed activity.
        Instances.PHOTO_RESULT.register(this);
        eventBus.register(this);

        // The lines below read fields of this object directly, so a cached user must exist when
        // this screen opens.
        userInfoDt =Instances.GetUserCache(this);
        userHead = (ImageView)findViewById(R.id.userHead);
        Picasso.with(this).load(userInfoDt.Head).into(userHead);

        userName = (TextView)findViewById(R.id.userName);
        userName.setText(userInfoDt.NickName);

        weChat = (EditText)findViewById(R.id.weChat);
        // Null contact fields become empty strings before they are shown.
        weChat.setText(userInfoDt.WeChatNo==null?"":userInfoDt.WeChatNo);

        tel = (EditText)findViewById(R.id.tel);
        tel.setText(userInfoDt.MobileNo==null?"":userInfoDt.MobileNo);

        qq = (EditText)findViewById(R.id.qq);
        qq.setText(userInfoDt.QQNo==null?"":userInfoDt.QQNo);

        userBg = (ImageView)findViewById(R.id.userBg);
        // UserBg holds a relative name, so it is joined to Instances.ImageBaseUrl, while the head
        // above is loaded as stored.
        if(!Common.NullOrEmpty(userInfoDt.UserBg)){
            Picasso.with(UpdateInfoActivity.this).load(Instances.ImageBaseUrl + userInfoDt.UserBg).into(userBg);
        }

        userBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Intent intent = new Intent();
                // Four integer extras for TakePhotoActivity; the 900 by 300 pair and the 3 by 1
                // pair have the same proportion.
                intent.putExtra("x",900);
                intent.putExtra("y",300);
                intent.putExtra("sx",3);
                intent.putExtra("sy",1);
                intent.setClass(UpdateInfoActivity.this, TakePhotoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Instances.PHOTO_RESULT.unregister(this);
        eventBus.unregister(this);
    }

    /**
     * File name of the newly picked background inside Common.fileSavePath, such as 123bg.jpg; it
     * stays null until a picture arrives, and onOptionsItemSelected uses that to decide whether an
     * upload is needed.
     */
    String nameA;
    void actionUpload(){
        // Same contact check as actionSubmit, done here so no picture is uploaded when the save
        // would be refused anyway.
        if(Common.NullOrEmpty(weChat.getText().toString())&&Common.NullOrEmpty(tel.getText().toString())
                &&Common.NullOrEmpty(qq.getText().toString())){
            Toast.makeText(UpdateInfoActivity.this, "至少输入一种联系方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // hideList comes from BaseActivity; both failure callbacks call showList to undo it.
        hideList();
        UploadService fileService = Rest.create(UploadService.class);

        File file =new File(Common.fileSavePath+nameA);
        CountingTypedFile typedFile = new CountingTypedFile(file,nameA,eventBus);
        // Strips the suffix to build the upload's second part: for nameA 123bg.jpg the string sent
        // is 123.
        String dir = nameA.replace("bg.jpg","");
        TypedString typeString = new TypedString(dir);
        fileService.upload(typedFile, typeString, new Callback<String>() {
            @Override
            public void success(String save, Response response) {
                // The profile, with its new UserBg name, is only submitted after the file upload
                // has succeeded.
                actionSubmit();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(UpdateInfoActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                showList();
            }
        });

    }

    public void onEventMainThread(Counting event){

    }

    /**
     * Receives the picked picture's path from either registered bus; a missing file only shows a
     * toast and leaves nameA unchanged.
     */
    public void onEventMainThread(String path){

        File file = new File(path);
        if(!file.exists()){
            Toast.makeText(UpdateInfoActivity.this,"获取图片失败",Toast.LENGTH_SHORT).show();
        }else {
            // With a clock reading of 123 the name is 123bg.jpg, so each pick gets its own file
            // name.
            String aname =System.currentTimeMillis()+ "bg.jpg";
            nameA = aname;
            String outPath =Common.fileSavePath+aname;
            // The picture is moved rather than copied, and the preview is decoded from the new
            // name.
            file.renameTo(new File(outPath));
                userBg.setImageBitmap(CropHelper.decodeUriAsBitmap(UpdateInfoActivity.this, Common.buildUri(aname)));
        }
    }

    /**
     * Reached directly from the menu or after a successful upload, so it repeats the contact check
     * for the direct path.
     */
    void actionSubmit(){
        if(Common.NullOrEmpty(qq.getText().toString())
                && Common.NullOrEmpty(weChat.getText().toString())
                && Common.NullOrEmpty(tel.getText().toString())){
            Toast.makeText(UpdateInfoActivity.this, "至少输入一种联系方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only non-empty fields overwrite the cached values, so a field the user cleared keeps its
        // previous value in userInfoDt.
        if(!Common.NullOrEmpty(weChat.getText().toString()))
            userInfoDt.WeChatNo =weChat.getText().toString();
        if(!Common.NullOrEmpty(tel.getText().toString()))
            userInfoDt.MobileNo =tel.getText().toString();
        if(!Common.NullOrEmpty(qq.getText().toString()))
            userInfoDt.QQNo =qq.getText().toString();
        // For nameA 123bg.jpg the stored UserBg becomes 123.jpg.
        if(!Common.NullOrEmpty(nameA))
            userInfoDt.UserBg =nameA.replace("bg.jpg","")+".jpg";

        userInfoService.sso(userInfoDt, new Callback<UserInfoDt>() {
            @Override
            public void success(UserInfoDt userInfoDt, Response response) {
                Toast.makeText(UpdateInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                Instances.SetUserCache(UpdateInfoActivity.this,userInfoDt);
                // finish is delayed by 500 ms after the success toast is shown.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        finish();
                    }
                },500);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(UpdateInfoActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                showList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.update_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // True once this method has handled the item; anything else falls through to the
        // superclass.
        boolean finish =false;
        if (id == R.id.submit) {
            // A picked background forces the upload-then-submit path; without one only the profile
            // is submitted.
            if(!Common.NullOrEmpty(nameA))
                actionUpload();
            else
                actionSubmit();
            finish = true;
        } else if (id == android.R.id.home) {
            finish();
            finish =true;
        }
        if(!finish) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
