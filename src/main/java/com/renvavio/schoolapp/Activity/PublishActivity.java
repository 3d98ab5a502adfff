/*
 * Runs the screen where a user publishes a goods listing: text fields, a condition choice, a
 * category and up to four photos. Tapping a photo slot records its number in index and opens
 * TakePhotoActivity; the path that comes back as a String event is renamed into that slot.
 * Publishing validates the form, uploads every filled slot with fileUploadCallBack and streams
 * Counting progress into the slot bars. Once every upload has succeeded, addGoodAction sends the
 * listing. For a merchant (server type 3) the category is fixed by the server reply instead of
 * being picked.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Dto.UserType;
import com.renvavio.schoolapp.PhotoCrop.Counting;
import com.renvavio.schoolapp.PhotoCrop.CountingTypedFile;
import com.renvavio.schoolapp.PhotoCrop.CropHelper;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UploadService;
import com.renvavio.schoolapp.SquareProgress.SquareProgressBar;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Receives events from two shared buses and from its own eventBus, dispatched by the
 * onEventMainThread overloads by event type.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PublishActivity";
    TextView goodName, goodFace, goodPrice, goodSubPrice, address, tel, weChat, detail;
    EditText qq;
    TextView goodsClassName,goodsClassNameMer;
    LinearLayout goodsClassLn;
    LinearLayout goodsClassLnMer;
    /**
     * Four photo slots A to D, each paired with nameA to nameD and a cancel icon of the same
     * letter.
     */
    SquareProgressBar resultA, resultB,resultC,resultD;
    Uri uriA;
    /**
     * Each name is the file name of the photo in that slot. An empty string marks the slot as
     * unused, and both uploading and the listing skip empty slots.
     */
    String nameA = "", nameB = "",nameC = "",nameD = "";
    RadioGroup faceGroup;
    ImageView resultACancel,resultBCancel,resultCCancel,resultDCancel;
    /**
     * currCheck holds the condition value 1 to 5 sent as GoodFace, starting at 3. index is the
     * slot (1 to 4) that the next photo goes into. uploadCount is how many slots hold a photo in
     * the current publish attempt.
     */
    int currCheck = 3,index = 1, uploadCount = 0;
    UserInfoDt userInfoDt;
    /**
     * Collects the response string of each successful upload. When its size reaches uploadCount,
     * the listing is sent.
     */
    List<String> images  = new ArrayList<>();
    /**
     * This activity's own bus is handed to every CountingTypedFile, so upload progress events
     * reach this screen only.
     */
    EventBus eventBus = new EventBus();

    GoodsClassDt goodsClassDt;
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        setUp(this);

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);
        actionBar.setTitle("发布商品");

        // Each of these registrations is undone in onDestroy, so the shared buses stop delivering
        // events to a finished activity.
        Instances.GOODS_CLASS_EB.register(this);
        Instances.PHOTO_RESULT.register(this);
        eventBus.register(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instances.GOODS_CLASS_EB.unregister(this);
        Instances.PHOTO_RESULT.unregister(this);
        eventBus.unregister(this);
    }

    /**
     * Matches the progress event's file name against the four slot names in order and moves the
     * first matching bar. A cleared slot has an empty name, so progress for its old file no longer
     * moves any bar.
     */
    public void onEventMainThread(Counting counting) {
        if (counting.fileName.equals(nameA)) {
            resultA.setProgress(counting.count);
        } else if(counting.fileName.equals(nameB)) {
            resultB.setProgress(counting.count);
        }else if(counting.fileName.equals(nameC)) {
            resultC.setProgress(counting.count);
        }else if(counting.fileName.equals(nameD)) {
            resultD.setProgress(counting.count);
        }
    }

    void init() {
        // The cached user must be loaded before userType(), because that request sends
        // userInfoDt.Id.
        userInfoDt = Instances.GetUserCache(this);

        //UserType ，用来判断是否是商家
        userType();

        goodName = (TextView) findViewById(R.id.goodName);
        goodFace = (TextView) findViewById(R.id.goodFace);
        goodPrice = (TextView) findViewById(R.id.goodPrice);
        goodSubPrice = (TextView) findViewById(R.id.goodSubPrice);
        address = (TextView) findViewById(R.id.address);

        tel = (TextView) findViewById(R.id.tel);
        // Prefills each contact field from the cached profile only when the stored value is
        // non-empty.
        if (!Common.NullOrEmpty(userInfoDt.MobileNo)) {
            tel.setText(userInfoDt.MobileNo);
        }

        weChat = (TextView) findViewById(R.id.weChat);
        if(!Common.NullOrEmpty(userInfoDt.WeChatNo)) {
            weChat.setText(userInfoDt.WeChatNo);
        }

        qq = (EditText) findViewById(R.id.qq);
        if(!Common.NullOrEmpty(userInfoDt.QQNo)) {
            qq.setText(userInfoDt.QQNo);
        }

        detail = (TextView) findViewById(R.id.detail);

        goodsClassName = (TextView) findViewById(R.id.goodsClassName);
        goodsClassLn = (LinearLayout) findViewById(R.id.goodsClassLn);
        // Opens the category picker tagged "publish". The chosen category comes back as a
        // GoodsClassDt event on GOODS_CLASS_EB.
        goodsClassLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type","publish");
                intent.setClass(PublishActivity.this,GoodsClassActivity.class);
                startActivity(intent);
            }
        });

        resultA = (SquareProgressBar) findViewById(R.id.resultA);
        resultB = (SquareProgressBar) findViewById(R.id.resultB);
        resultC = (SquareProgressBar) findViewById(R.id.resultC);
        resultD = (SquareProgressBar) findViewById(R.id.resultD);

        // All four slots share this activity's onClick, which tells them apart by view id.
        resultA.setOnClickListener(this);
        resultB.setOnClickListener(this);
        resultC.setOnClickListener(this);
        resultD.setOnClickListener(this);

        resultACancel = (ImageView) findViewById(R.id.resultACancel);
        resultBCancel = (ImageView) findViewById(R.id.resultBCancel);
        resultCCancel = (ImageView) findViewById(R.id.resultCCancel);
        resultDCancel = (ImageView) findViewById(R.id.resultDCancel);

        faceGroup = (RadioGroup) findViewById(R.id.faceGroup);
        // Maps the radio buttons n1 to n5 onto 1 to 5. Any other id leaves currCheck unchanged.
        faceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.n1) {
                    currCheck = 1;
                } else if (checkedId == R.id.n2) {
                    currCheck = 2;
                } else if (checkedId == R.id.n3) {
                    currCheck = 3;
                } else if (checkedId == R.id.n4) {
                    currCheck = 4;
                } else if (checkedId == R.id.n5) {
                    currCheck = 5;
                }
            }
        });
    }

    /**
     * Asks the server, with funCode C1009, for the user's type. The reply arrives asynchronously,
     * so the form is already usable with the normal category picker before it lands.
     */
    private void userType() {
        goodsClassLnMer = (LinearLayout) findViewById(R.id.goodsClassLnMer);
        goodsClassNameMer = (TextView) findViewById(R.id.goodsClassNameMer);

        GoodsService goodsService = Rest.createClient(GoodsService.class);

        Map<String, String> param = new HashMap<>();
        param.put("funCode","C1009");
        param.put("userId",userInfoDt.Id+"");
        goodsService.getUserType(param, new Callback<UserType>() {
            @Override
            public void success(UserType userType, Response response) {

                // The type is kept both on this screen and as a string in Instances.USER_TYPE for
                // other screens.
                PublishActivity.this.userType = userType.getType();
                Instances.USER_TYPE = PublishActivity.this.userType + "";

                //商家
                if(PublishActivity.this.userType == 3){
                    GoodsClassDt gt = new GoodsClassDt();
                    gt.setParentId(userType.getGcId());
                    gt .setId(userType.getGcId1());
                    gt .setName(userType.getGcName1());

                    PublishActivity.this.goodsClassDt = gt;

                    goodsClassLn.setVisibility(View.GONE);
                    goodsClassLnMer.setVisibility(View.VISIBLE);

                    //在子分类现实父分类
                    goodsClassNameMer.setText(Instances.getParentName(gt.ParentId) + " - " + gt.Name);
                }



            }

            // On failure userType stays 0, the picker row stays visible, and the user must pick a
            // category by hand.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Replaces any earlier category and shows it as "parent - child", with the parent name looked
     * up by ParentId.
     */
    public void onEventMainThread(GoodsClassDt gt) {
        goodsClassDt = gt;
        goodsClassName.setText(Instances.getParentName(gt.ParentId) + " - " + gt.Name);
    }

    /**
     * Handles a photo path. It checks that the file exists, gives it a name made of the current
     * time in milliseconds plus the slot letter, moves it under Common.fileSavePath and shows it
     * in the slot chosen by index.
     */
    public void onEventMainThread(String path) {
        File file = new File(path);

        if (!file.exists()) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        } else {
            if(index == 1) {
                // For example, a time of 12345 gives nameA "12345a". The letter keeps the four
                // slots apart even when two photos arrive in the same millisecond.
                nameA = System.currentTimeMillis() + "a";
                String strWriteURL = Common.fileSavePath + nameA;
                file.renameTo(new File(strWriteURL));

                resultA.setImage(CropHelper.decodeUriAsBitmap(this, Common.buildUri(nameA)));
                resultA.setWidth(2);
                resultACancel.setVisibility(View.VISIBLE);
                //取消图片
                resultACancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameA = "";
                        resultA.setImage(R.drawable.mobile_80_gray);
                        resultACancel.setVisibility(View.GONE);
                        resultA.setProgress(0);
                    }
                });
            }else if(index == 2){
                nameB = System.currentTimeMillis() + "b";
                String strWriteURL = Common.fileSavePath + nameB;
                file.renameTo(new File(strWriteURL));

                resultB.setImage(CropHelper.decodeUriAsBitmap(this, Common.buildUri(nameB)));
                resultB.setWidth(2);
                resultBCancel.setVisibility(View.VISIBLE);
                //取消图片
                resultBCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameB = "";
                        resultB.setImage(R.drawable.mobile_80_gray);
                        resultBCancel.setVisibility(View.GONE);
                        resultB.setProgress(0);
                    }
                });
            }else if(index == 3){
                nameC = System.currentTimeMillis() + "c";
                String strWriteURL = Common.fileSavePath + nameC;
                file.renameTo(new File(strWriteURL));

                resultC.setImage(CropHelper.decodeUriAsBitmap(this, Common.buildUri(nameC)));
                resultC.setWidth(2);
                resultCCancel.setVisibility(View.VISIBLE);
                //取消图片
                resultCCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameC = "";
                        resultC.setImage(R.drawable.mobile_80_gray);
                        resultCCancel.setVisibility(View.GONE);
                        resultC.setProgress(0);
                    }
                });
            }else if(index == 4){
                nameD = System.currentTimeMillis() + "d";
                String strWriteURL = Common.fileSavePath + nameD;
                file.renameTo(new File(strWriteURL));

                resultD.setImage(CropHelper.decodeUriAsBitmap(this, Common.buildUri(nameD)));
                resultD.setWidth(2);
                resultDCancel.setVisibility(View.VISIBLE);
                //取消图片
                resultDCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameD = "";
                        resultD.setImage(R.drawable.mobile_80_gray);
                        resultDCancel.setVisibility(View.GONE);
                        resultD.setProgress(0);
                    }
                });
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action bar: publish, the home/up button, and the publish-info page.
        int id = item.getItemId();

        //发布
        if(id == R.id.menuPublish){
            //上传文件
            UploadFileAction();

            return true;
        } else if (id == android.R.id.home) {
            // The home/up button simply closes the screen without saving anything.
            finish();
            return true;
        }

        //发布说明
        if(id == R.id.menuPublishInfo){
            Intent intent = new Intent();
            intent.setClass(PublishActivity.this,PublishInfoActivity.class );
            startActivity(intent);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the form in order: category, then the required text fields, then at least one contact
     * field. The first failing check shows a toast and stops; only a complete form starts the
     * photo uploads.
     */
    void UploadFileAction(){
        //分类
        if(goodsClassDt == null){
            Toast.makeText(PublishActivity.this, "请选择商品分类",
                    Toast.LENGTH_LONG).show();

        }else if(Common.NullOrEmpty(goodName) || Common.NullOrEmpty(goodPrice)
                || Common.NullOrEmpty(goodSubPrice) || Common.NullOrEmpty(detail)
                || Common.NullOrEmpty(address)) {
            Toast.makeText(PublishActivity.this, "请填写完整信息",
                    Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(tel) && Common.NullOrEmpty(qq ) && Common.NullOrEmpty(weChat)) {
            Toast.makeText(PublishActivity.this, "至少填写一种联系方式",
                    Toast.LENGTH_LONG).show();
        }
        else {  //上传图片
            UploadService uploadService = Rest.create(UploadService.class);

            // Reset before each attempt, so a resubmit after a failed upload starts counting from
            // zero again.
            images.clear();
            uploadCount = 0;

            // All filled slots are counted before any upload starts. Callbacks compare against
            // uploadCount, and a count still rising while early uploads finished could match too
            // soon and send the listing.
            if (!Common.NullOrEmpty(nameA)) {
                uploadCount += 1;
            }
            if (!Common.NullOrEmpty(nameB)) {
                uploadCount += 1;
            }
            if (!Common.NullOrEmpty(nameC)) {
                uploadCount += 1;
            }
            if (!Common.NullOrEmpty(nameD)) {
                uploadCount += 1;
            }

            if (!Common.NullOrEmpty(nameA)) {
                // Each photo gets its own client and a CountingTypedFile tagged with the slot
                // name. That file posts Counting events on eventBus, which
                // onEventMainThread(Counting) routes to the matching bar. The name is also sent as
                // a text part.
                UploadService uploadServiceA = Rest.create(UploadService.class);
                String strWriteURL = Common.fileSavePath + "/" + nameA;
                File file = new File(strWriteURL);

                CountingTypedFile typedFileA = new CountingTypedFile(file, nameA,eventBus);
                uploadServiceA.upload(typedFileA, new TypedString(nameA), fileUploadCallBack);
            }

            if (!Common.NullOrEmpty(nameB)) {
                UploadService uploadServiceB = Rest.create(UploadService.class);
                String strWriteURL = Common.fileSavePath + "/" + nameB;
                File file = new File(strWriteURL);
                CountingTypedFile typedFileB = new CountingTypedFile(file, nameB,eventBus);
                uploadServiceB.upload(typedFileB, new TypedString(nameB), fileUploadCallBack);
            }

            if (!Common.NullOrEmpty(nameC)) {
                UploadService uploadServiceB = Rest.create(UploadService.class);
                String strWriteURL = Common.fileSavePath + "/" + nameC;
                File file = new File(strWriteURL);
                CountingTypedFile typedFileB = new CountingTypedFile(file, nameC,eventBus);
                uploadServiceB.upload(typedFileB, new TypedString(nameC), fileUploadCallBack);
            }

            if (!Common.NullOrEmpty(nameD)) {
                UploadService uploadServiceB = Rest.create(UploadService.class);
                String strWriteURL = Common.fileSavePath + "/" + nameD;
                File file = new File(strWriteURL);
                CountingTypedFile typedFileB = new CountingTypedFile(file, nameD,eventBus);
                uploadServiceB.upload(typedFileB,new TypedString(nameD), fileUploadCallBack);
            }

            // With no photos nothing was uploaded, so fileUploadCallBack never fires and the
            // listing is not sent.
            if(uploadCount == 0){
                Toast.makeText(PublishActivity.this, "至少上传一张图片",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared by every photo upload. For example, with three photos uploadCount is 3 and
     * addGoodAction runs on the third success. Any failure shows a toast, and the listing is not
     * sent until the user publishes again.
     */
    Callback<String> fileUploadCallBack = new Callback<String>() {
        @Override
        public void success(String s, Response response) {

            images.add(s);
            if(images.size() == uploadCount ) {
                addGoodAction();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Toast.makeText(PublishActivity.this, "图片上传失败,请重新提交",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Repeats the form checks against the current field values, because the user can edit the form
     * while the uploads run.
     */
    void addGoodAction() {
        //分类
        if(goodsClassDt == null){
            Toast.makeText(PublishActivity.this, "请选择商品分类",
                    Toast.LENGTH_LONG).show();

        }else if(Common.NullOrEmpty(goodName) || Common.NullOrEmpty(goodPrice)
                || Common.NullOrEmpty(goodSubPrice) || Common.NullOrEmpty(detail)
                || Common.NullOrEmpty(address)) {
            Toast.makeText(PublishActivity.this, "请填写完整信息",
                    Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(tel) && Common.NullOrEmpty(qq ) && Common.NullOrEmpty(weChat)) {
            Toast.makeText(PublishActivity.this, "至少填写一种联系方式",
                    Toast.LENGTH_LONG).show();
        }
        else {
            // The list is hidden while the publish request runs and shown again only if it fails.
            hideList();

            AddGoodDt addGoodDt = new AddGoodDt();
            addGoodDt.Address = address.getText().toString().trim();
            addGoodDt.GoodName = goodName.getText().toString().trim();
            // Price and sub-price are parsed as whole numbers. Text that is not an integer, such
            // as "12.5", makes Integer.parseInt throw NumberFormatException.
            addGoodDt.GoodPrice = Integer.parseInt(goodPrice.getText().toString().trim());

            if(!Common.NullOrEmpty(goodSubPrice))
                addGoodDt.GoodSubPrice = Integer.parseInt(goodSubPrice.getText().toString().trim());
            // A condition the user never changed goes out as the initial value 3.
            addGoodDt.GoodFace = currCheck;
            addGoodDt.UserId = Instances.GetUserCache(this).Id;

            // The category is sent as two ids: the parent as GCId and the child as GCId1.
            addGoodDt.GCId = goodsClassDt.ParentId;
            addGoodDt.GCId1 = goodsClassDt.Id;

            // Each filled slot is sent as its generated name with ".jpg" appended, in fields
            // Image1 to Image4. An empty slot leaves its field unset.
            if (!Common.NullOrEmpty(nameA))
                addGoodDt.Image1 = nameA + ".jpg";
            if (!Common.NullOrEmpty(nameB))
                addGoodDt.Image2 = nameB + ".jpg";
            if (!Common.NullOrEmpty(nameC))
                addGoodDt.Image3 = nameC + ".jpg";
            if (!Common.NullOrEmpty(nameD))
                addGoodDt.Image4 = nameD + ".jpg";
            // Contact fields are sent only when filled; tel is trimmed, while WeChat and QQ are
            // sent as typed.
            if (!Common.NullOrEmpty(tel))
                addGoodDt.Tel = tel.getText().toString().trim();
            if (!Common.NullOrEmpty(weChat))
                addGoodDt.WeChat = weChat.getText().toString();
            if (!Common.NullOrEmpty(qq))
                addGoodDt.QQ = qq.getText().toString();

            addGoodDt.Detail = detail.getText().toString();

            GoodsService goodsService = Rest.create(GoodsService.class);
            // The listing is posted as a single object. The success and failure callbacks below
            // decide whether the screen closes or stays for a retry.
            goodsService.publish(addGoodDt, new Callback<String>() {

                @Override
                public void success(String s, Response response) {
                    Toast.makeText(PublishActivity.this, "商品发布成功", Toast.LENGTH_SHORT).show();

                    //延迟500ms关闭发布界面
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            finish();
                        }
                    }, 500);

                }

                @Override
                public void failure(RetrofitError error) {
                    showList();
                    Toast.makeText(PublishActivity.this, "商品发布失败,请重试", Toast.LENGTH_SHORT).show();
                }
            });


        }
    }

    @Override
    public void onClick(View v) {
        // Records which slot was tapped, so the photo path that comes back as a String event lands
        // in that slot. Any other view id keeps the previous index.
        if(v.getId() == R.id.resultA){
            index = 1;
        }else if(v.getId() == R.id.resultB){
            index = 2;
        }else if(v.getId() == R.id.resultC){
            index = 3;
        }else if(v.getId() == R.id.resultD){
            index = 4;
        }

        // TakePhotoActivity is started without a result request. Its outcome returns only through
        // the PHOTO_RESULT bus.
        Intent intent = new Intent();
        intent.setClass(this, TakePhotoActivity.class);
        startActivity(intent);
    }

}
