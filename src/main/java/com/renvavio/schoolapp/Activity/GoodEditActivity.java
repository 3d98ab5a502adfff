/*
 * Shows a screen for editing an existing goods listing, whose data arrives as JSON in the "good"
 * intent extra, and saves the changes to the server. init fills the form from that data, shows up
 * to four existing images in four slots, and asks the server for the poster's user type. Tapping a
 * slot records its number in index and opens TakePhotoActivity; a cropped file path later arrives
 * as a String event and fills that slot. The publish menu runs UploadFileAction, which uploads
 * each newly cropped image with per-file progress through the private eventBus. Once every upload
 * has answered with success, fileUploadCallBack calls addGoodAction, which sends the update.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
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

public class GoodEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form fields; init binds every one except goodsClassNameMer, which userType binds before its
     * server call.
     */
    TextView goodName, goodPrice, goodSubPrice, address, tel, weChat, qq, detail, goodsClassName, goodsClassNameMer;
    Uri uriA;
    ImageView resultACancel, resultBCancel, resultCCancel, resultDCancel;
    SquareProgressBar resultA, resultB, resultC, resultD;
    RadioGroup faceGroup;
    LinearLayout goodsClassLn, goodsClassLnMer;
    TextView goodFace;
    /**
     * Per-slot image name, with one of three forms: "" for an empty slot, the server name plus
     * "Old" for an image loaded from goodsDt, or a timestamp plus the slot letter for a new crop
     * that still has to be uploaded.
     */
    String nameA = "";
    String nameB = "";
    String nameC = "";
    String nameD = "";

    /**
     * Face value 1 to 5, seeded from goodsDt.GoodFace and changed by the radio group.
     */
    int currCheck = 1;
    /**
     * Slot 1 to 4 that the next cropped image fills; onClick sets it before TakePhotoActivity
     * opens.
     */
    int index = 1;
    /**
     * Number of new images in the current upload round; fileUploadCallBack saves once the replies
     * reach this count.
     */
    int uploadCount = 0;
    /**
     * Existing images counted once in init; UploadFileAction uses it only when no new image needs
     * uploading.
     */
    int oldImageCount = 0;
    GoodsClassDt goodsClassDt;
    GoodsDt goodsDt;
    /**
     * Server replies collected during one upload round; only its size is read.
     */
    List<String> images = new ArrayList<String>();
    /**
     * Private bus handed to each CountingTypedFile, so that Counting progress events for this
     * screen's uploads reach onEventMainThread(Counting).
     */
    EventBus eventBus = new EventBus();
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_edit);
        this.setUp(this);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);
        actionBar.setTitle("商品编辑");
        // Registers with three buses; the event handlers below are told apart by their parameter
        // type, not by the bus.
        Instances.GOODS_CLASS_EB.register(this);
        Instances.PHOTO_RESULT.register(this);
        eventBus.register(this);
        String goodStr = getIntent().getExtras().getString("good");
        goodsDt = Instances.gson.fromJson(goodStr, GoodsDt.class);
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same three buses so no event reaches the closed screen.
        super.onDestroy();
        Instances.GOODS_CLASS_EB.unregister(this);
        Instances.PHOTO_RESULT.unregister(this);
        eventBus.unregister(this);
    }

    /**
     * Routes an upload progress value to the slot whose current name equals the file name. Uploads
     * use the slot name as their name, so progress lands on that slot; names ending in "Old" are
     * never uploaded, and a name that matches no slot is ignored.
     */
    public void onEventMainThread(Counting counting) {
        if (counting.fileName.equals(this.nameA)) {
            resultA.setProgress(counting.count);
        } else if (counting.fileName.equals(this.nameB)) {
            resultB.setProgress(counting.count);
        } else if (counting.fileName.equals(this.nameC)) {
            resultC.setProgress(counting.count);
        } else if (counting.fileName.equals(this.nameD)) {
            resultD.setProgress(counting.count);
        }
    }

    /**
     * Asks the server, with funCode C1009, for the type of the listing's poster. On failure
     * nothing changes, so the class stays the one init built from goodsDt.
     */
    private void userType() {
        goodsClassLnMer = (LinearLayout) findViewById(R.id.goodsClassLnMer);
        goodsClassNameMer = (TextView) findViewById(R.id.goodsClassNameMer);
        GoodsService goodsService = Rest.createClient(GoodsService.class);
        Map<String, String> param = new HashMap();
        param.put("funCode", "C1009");
        param.put("userId", goodsDt.UserId + "");
        goodsService.getUserType(param, new Callback<UserType>() {
            @Override
            public void success(UserType userType, Response response) {
                GoodEditActivity.this.userType = userType.getType();
                // The type is also kept globally, as a string, in Instances.USER_TYPE.
                Instances.USER_TYPE = GoodEditActivity.this.userType + "";
                // For type 3 the class is fixed to the one the server returns: the pickable row is
                // hidden and a read-only row shows "parent - child". This relies on goodsClassLn
                // having been assigned in init.
                if (GoodEditActivity.this.userType == 3) {
                    GoodsClassDt gt = new GoodsClassDt();
                    gt.setParentId(userType.getGcId());
                    gt.setId(userType.getGcId1());
                    gt.setName(userType.getGcName1());
                    goodsClassDt = gt;
                    goodsClassLn.setVisibility(View.GONE);
                    goodsClassLnMer.setVisibility(View.VISIBLE);
                    goodsClassNameMer.setText(Instances.getParentName(gt.ParentId) + " - " + gt.Name);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    void init() {
        userType();
        // Seeds currCheck with the stored face value so that saving without touching the radio
        // group keeps it.
        currCheck = goodsDt.GoodFace;
        goodName = (TextView) this.findViewById(R.id.goodName);
        goodName.setText(goodsDt.GoodName);
        goodFace = (TextView) findViewById(R.id.goodFace);
        goodFace.setText(goodsDt.GoodFace + "");
        goodPrice = (TextView) this.findViewById(R.id.goodPrice);
        // A whole price shows without ".0"; a fraction is kept, so saving unchanged keeps 12.5.
        goodPrice.setText(goodsDt.GoodPrice % 1 == 0 ? (int) goodsDt.GoodPrice + "" : goodsDt.GoodPrice + "");
        goodSubPrice = (TextView) this.findViewById(R.id.goodSubPrice);
        // Same whole-number display rule as the main price.
        goodSubPrice.setText(goodsDt.GoodSubPrice % 1 == 0 ? (int) goodsDt.GoodSubPrice + "" : goodsDt.GoodSubPrice + "");
        address = (TextView) this.findViewById(R.id.address);
        address.setText(goodsDt.Address);
        tel = (TextView) this.findViewById(R.id.tel);
        tel.setText(goodsDt.Tel);
        weChat = (TextView) this.findViewById(R.id.weChat);
        // A null WeChat or QQ is shown as an empty field, so the contact check treats it as not
        // filled.
        weChat.setText(goodsDt.WeChat == null ? "" : goodsDt.WeChat);
        qq = (TextView) this.findViewById(R.id.qq);
        qq.setText(goodsDt.QQ == null ? "" : goodsDt.QQ);
        detail = (TextView) this.findViewById(R.id.detail);
        detail.setText(goodsDt.Detail);
        goodsClassName = (TextView) findViewById(R.id.goodsClassName);
        // Builds the starting class from goodsDt: Id takes the child id GCId1 and ParentId takes
        // GCId. Name is left unset because the label is built straight from GCName and GCName2.
        goodsClassDt = new GoodsClassDt();
        goodsClassDt.Id = goodsDt.GCId1;
        goodsClassDt.ParentId = goodsDt.GCId;
        goodsClassName.setText(goodsDt.GCName + " - " + goodsDt.GCName2);
        goodsClassLn = (LinearLayout) findViewById(R.id.goodsClassLn);
        // Opens the class picker with type "publish"; the chosen class comes back as a
        // GoodsClassDt event to onEventMainThread(GoodsClassDt).
        goodsClassLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "publish");
                intent.setClass(GoodEditActivity.this, GoodsClassActivity.class);
                startActivity(intent);
            }
        });

        resultA = (SquareProgressBar) findViewById(R.id.resultA);
        resultB = (SquareProgressBar) findViewById(R.id.resultB);
        resultC = (SquareProgressBar) findViewById(R.id.resultC);
        resultD = (SquareProgressBar) findViewById(R.id.resultD);
        // All four slots share this activity's onClick, which picks the target slot from the view
        // id.
        resultA.setOnClickListener(this);
        resultB.setOnClickListener(this);
        resultC.setOnClickListener(this);
        resultD.setOnClickListener(this);
        resultACancel = (ImageView) findViewById(R.id.resultACancel);
        resultBCancel = (ImageView) findViewById(R.id.resultBCancel);
        resultCCancel = (ImageView) findViewById(R.id.resultCCancel);
        resultDCancel = (ImageView) findViewById(R.id.resultDCancel);

        //-----------------------------------------初始化原图片信息----------------------------
        if (!Common.NullOrEmpty(goodsDt.Image1)) {
            oldImageCount++;
            Picasso.with(this).load(Instances.ImageBaseUrl + goodsDt.Image1).into(resultA.getImageView());
            resultA.setWidth(2);
            nameA = goodsDt.Image1 + "Old";
        }
        if (!Common.NullOrEmpty(goodsDt.Image2)) {
            oldImageCount++;
            Picasso.with(this).load(Instances.ImageBaseUrl + goodsDt.Image2).into(resultB.getImageView());
            resultB.setWidth(2);
            nameB = goodsDt.Image2 + "Old";
        }
        if (!Common.NullOrEmpty(goodsDt.Image3)) {
            oldImageCount++;
            Picasso.with(this).load(Instances.ImageBaseUrl + goodsDt.Image3).into(resultC.getImageView());
            resultC.setWidth(2);
            nameC = goodsDt.Image3 + "Old";
        }
        if (!Common.NullOrEmpty(goodsDt.Image4)) {
            oldImageCount++;
            Picasso.with(this).load(Instances.ImageBaseUrl + goodsDt.Image4).into(resultD.getImageView());
            resultD.setWidth(2);
            nameD = goodsDt.Image4 + "Old";
        }

        RadioButton n1 = (RadioButton) findViewById(R.id.n1);
        RadioButton n2 = (RadioButton) findViewById(R.id.n2);
        RadioButton n3 = (RadioButton) findViewById(R.id.n3);
        RadioButton n4 = (RadioButton) findViewById(R.id.n4);
        RadioButton n5 = (RadioButton) findViewById(R.id.n5);

        //设置初始化选中
        if (currCheck == 1)
            n1.setChecked(true);
        else if (currCheck == 2)
            n2.setChecked(true);
        else if (currCheck == 3)
            n3.setChecked(true);
        else if (currCheck == 4)
            n4.setChecked(true);
        else if (currCheck == 5)
            n5.setChecked(true);


        faceGroup = (RadioGroup) findViewById(R.id.faceGroup);
        // Maps the checked button id to face 1 to 5; any other id leaves currCheck unchanged.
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
     * A class picked in GoodsClassActivity replaces goodsClassDt, so addGoodAction sends its
     * ParentId and Id, and the label is rebuilt from the parent name plus the class name.
     */
    public void onEventMainThread(GoodsClassDt event) {
        goodsClassDt = event;
        goodsClassName.setText(Instances.getParentName(event.ParentId) + " - " + event.Name);
    }


    //裁剪成功后的回调
    public void onEventMainThread(String path) {
        File file = new File(path);
        // If the file is missing, only a toast is shown and the slot stays as it was.
        if (!file.exists())
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        else {
            // The branch is chosen by index, the slot tapped last. The cropped file is renamed to
            // fileSavePath plus a timestamp and the slot letter, for example "12345a", and that
            // name replaces any earlier one, including an "Old" name, which drops the old image
            // from the save. The rename result is not checked.
            if (index == 1) {
                nameA = System.currentTimeMillis() + "a";
                String newPath = Common.fileSavePath + nameA;
                file.renameTo(new File(newPath));
                resultA.setImage(CropHelper.decodeUriAsBitmap(GoodEditActivity.this, Common.buildUri(nameA)));
                resultA.setWidth(2);
                resultACancel.setVisibility(View.VISIBLE);
                // The cancel button only appears after a new crop. It resets the slot to "", so
                // the slot is neither uploaded nor saved, and it clears the progress bar.
                resultACancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameA = "";
                        resultA.setImage(R.drawable.mobile_80_gray);
                        resultACancel.setVisibility(View.GONE);
                        resultA.setProgress(0.0);
                    }
                });
            } else if (index == 2) {
                nameB = System.currentTimeMillis() + "b";
                String newPath = Common.fileSavePath + nameB;
                file.renameTo(new File(newPath));
                resultB.setImage(CropHelper.decodeUriAsBitmap(GoodEditActivity.this, Common.buildUri(nameB)));
                resultB.setWidth(2);
                resultBCancel.setVisibility(View.VISIBLE);
                resultBCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameB = "";
                        resultB.setImage(R.drawable.mobile_80_gray);
                        resultBCancel.setVisibility(View.GONE);
                        resultB.setProgress(0.0);
                    }
                });
            } else if (index == 3) {
                nameC = System.currentTimeMillis() + "c";
                String newPath = Common.fileSavePath + nameC;
                file.renameTo(new File(newPath));
                resultC.setImage(CropHelper.decodeUriAsBitmap(GoodEditActivity.this, Common.buildUri(nameC)));
                resultC.setWidth(2);
                resultCCancel.setVisibility(View.VISIBLE);
                resultCCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameC = "";
                        resultC.setImage(R.drawable.mobile_80_gray);
                        resultCCancel.setVisibility(View.GONE);
                        resultC.setProgress(0.0);
                    }
                });
            } else if (index == 4) {
                nameD = System.currentTimeMillis() + "d";
                String newPath = Common.fileSavePath + nameD;
                file.renameTo(new File(newPath));
                resultD.setImage(CropHelper.decodeUriAsBitmap(GoodEditActivity.this, Common.buildUri(nameD)));
                resultD.setWidth(2);
                resultDCancel.setVisibility(View.VISIBLE);
                resultDCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameD = "";
                        resultD.setImage(R.drawable.mobile_80_gray);
                        resultDCancel.setVisibility(View.GONE);
                        resultD.setProgress(0.0);
                    }
                });
            }
        }
    }


    /**
     * Builds the update request and sends it; callers run hideList first. Its checks are looser
     * than UploadFileAction's: sub price and detail may be empty here.
     */
    void addGoodAction() {
        if (goodsClassDt == null) {
            Toast.makeText(this, "请选择商品分类", Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(goodName) || Common.NullOrEmpty(goodPrice) || Common.NullOrEmpty(address)) {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(tel) && Common.NullOrEmpty(qq) && Common.NullOrEmpty(weChat)) {
            Toast.makeText(this, "至少填写一种联系方式", Toast.LENGTH_LONG).show();
        } else {
            final AddGoodDt addGoodDt = new AddGoodDt();
            addGoodDt.GoodId = goodsDt.Id;
            addGoodDt.Address = address.getText().toString().trim();
            addGoodDt.GoodName = goodName.getText().toString().trim();
            // The price text is parsed as a double; the sub price is set only when its field is
            // not empty.
            addGoodDt.GoodPrice = Double.parseDouble(goodPrice.getText().toString().trim());
            if (!Common.NullOrEmpty(goodSubPrice))
                addGoodDt.GoodSubPrice = Double.parseDouble(goodSubPrice.getText().toString().trim());
            addGoodDt.GoodFace = currCheck;
            // The user id comes from the cached logged-in user, not from goodsDt.UserId.
            addGoodDt.UserId = Instances.GetUserCache(this).Id;


            //分类
            addGoodDt.GCId = goodsClassDt.ParentId;
            addGoodDt.GCId1 = goodsClassDt.Id;

            //图片判断
            if (Common.NullOrEmpty(nameA) || nameA.contains("Old"))
                addGoodDt.Image1 = nameA.replace("Old", "");
            else
                addGoodDt.Image1 = nameA + ".jpg";
            if (Common.NullOrEmpty(nameB) || nameB.contains("Old"))
                addGoodDt.Image2 = nameB.replace("Old", "");
            else
                addGoodDt.Image2 = nameB + ".jpg";
            if (Common.NullOrEmpty(nameC) || nameC.contains("Old"))
                addGoodDt.Image3 = nameC.replace("Old", "");
            else
                addGoodDt.Image3 = nameC + ".jpg";
            if (Common.NullOrEmpty(nameD) || nameD.contains("Old"))
                addGoodDt.Image4 = nameD.replace("Old", "");
            else
                addGoodDt.Image4 = nameD + ".jpg";


            // A contact is set only when filled; Tel is trimmed but WeChat and QQ are sent as
            // typed.
            if (!Common.NullOrEmpty(tel))
                addGoodDt.Tel = tel.getText().toString().trim();
            if (!Common.NullOrEmpty(weChat))
                addGoodDt.WeChat = weChat.getText().toString();
            if (!Common.NullOrEmpty(qq))
                addGoodDt.QQ = qq.getText().toString();
            addGoodDt.Detail = detail.getText().toString();


            GoodsService goodsService = Rest.create(GoodsService.class);
            goodsService.update(addGoodDt, new Callback<Integer>() {
                @Override
                public void success(Integer integer, Response response) {
                    Toast.makeText(GoodEditActivity.this, "商品修改成功", Toast.LENGTH_SHORT).show();
                    // Finishing 500 ms later leaves the success toast visible before the screen
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Undoes the hideList that ran before the save and stays on the form so the
                    // user can retry.
                    showList();
                    Toast.makeText(GoodEditActivity.this, "商品修改失败,请重试", Toast.LENGTH_SHORT).show();
                }
            });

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
        int id = item.getItemId();

        // Publish starts the upload-then-save flow; the home button closes without saving.
        if (id == R.id.menuPublish) {
            UploadFileAction();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Validates the form, then uploads every new image. New images are counted before any upload
     * starts, so fileUploadCallBack knows its target count before the first reply arrives. With
     * nothing new to upload, the listing is saved at once if it had existing images; otherwise it
     * is rejected.
     */
    void UploadFileAction() {
        if (goodsClassDt == null) {
            Toast.makeText(this, "请选择商品分类", Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(goodName) || Common.NullOrEmpty(goodPrice) || Common.NullOrEmpty(goodSubPrice) || Common.NullOrEmpty(detail) || Common.NullOrEmpty(address)) {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_LONG).show();
        } else if (Common.NullOrEmpty(tel) && Common.NullOrEmpty(qq) && Common.NullOrEmpty(weChat)) {
            Toast.makeText(this, "至少填写一种联系方式", Toast.LENGTH_LONG).show();
        } else {
            final UploadService service = Rest.create(UploadService.class);
            // Reset per round so replies from an earlier, partly failed round don't count toward
            // this one.
            images.clear();
            uploadCount = 0;
            // Only names that are not empty and have no "Old" suffix are new crops needing an
            // upload.
            if (!Common.NullOrEmpty(nameA) && !nameA.contains("Old"))
                uploadCount++;
            if (!Common.NullOrEmpty(nameB) && !nameB.contains("Old"))
                uploadCount++;
            if (!Common.NullOrEmpty(nameC) && !nameC.contains("Old"))
                uploadCount++;
            if (!Common.NullOrEmpty(nameD) && !nameD.contains("Old"))
                uploadCount++;

            //nameA
            if (!Common.NullOrEmpty(nameA) && !nameA.contains("Old")) {
                UploadService uploadService = Rest.create(UploadService.class);
                // Each upload sends the renamed crop file under its slot name. CountingTypedFile
                // gets eventBus, which the Counting handler uses to update that slot's progress.
                String path = Common.fileSavePath + "/" + nameA;
                File file1 = new File(path);
                String tempName = nameA;
                CountingTypedFile file = new CountingTypedFile(file1, tempName, eventBus);
                uploadService.upload(file, new TypedString(tempName), fileUploadCallBack);
            }
            //nameB
            if (!Common.NullOrEmpty(nameB) && !nameB.contains("Old")) {
                UploadService uploadService = Rest.create(UploadService.class);
                String path = Common.fileSavePath + "/" + nameB;
                File file1 = new File(path);
                String tempName = nameB;
                CountingTypedFile file = new CountingTypedFile(file1, tempName, eventBus);
                uploadService.upload(file, new TypedString(tempName), fileUploadCallBack);
            }
            //nameC
            if (!Common.NullOrEmpty(nameC) && !nameC.contains("Old")) {
                UploadService uploadService = Rest.create(UploadService.class);
                String path = Common.fileSavePath + "/" + nameC;
                File file1 = new File(path);
                String tempName = nameC;
                CountingTypedFile file = new CountingTypedFile(file1, tempName, eventBus);
                uploadService.upload(file, new TypedString(tempName), fileUploadCallBack);
            }
            //nameD
            if (!Common.NullOrEmpty(nameD) && !nameD.contains("Old")) {
                UploadService uploadService = Rest.create(UploadService.class);
                String path = Common.fileSavePath + "/" + nameD;
                File file1 = new File(path);
                String tempName = nameD;
                CountingTypedFile file = new CountingTypedFile(file1, tempName, eventBus);
                uploadService.upload(file, new TypedString(tempName), fileUploadCallBack);
            }
            //没有上传图片，直接修改
            if (uploadCount == 0) {
                if (oldImageCount == 0)
                    Toast.makeText(this, "至少上传一张图片", Toast.LENGTH_LONG).show();
                else if (oldImageCount > 0) {
                    hideList();
                    addGoodAction();
                }
            }
        }
    }


    /**
     * Shared by all uploads in a round. Each success adds the reply, and the save runs once the
     * count of replies equals uploadCount. For example, with nameA and nameC new, uploadCount is 2
     * and the save starts on the second success.
     */
    Callback<String> fileUploadCallBack = new Callback<String>() {
        @Override
        public void success(String s, Response response) {
            images.add(s);
            if (images.size() == uploadCount) {
                hideList();
                addGoodAction();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // A failed upload only shows a toast. The round never reaches its count, so no save
            // happens until publish is pressed again.
            Toast.makeText(GoodEditActivity.this, "图片上传失败,请重新提交", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resultA) {
            index = 1;
        } else if (v.getId() == R.id.resultB) {
            index = 2;
        } else if (v.getId() == R.id.resultC) {
            index = 3;
        } else if (v.getId() == R.id.resultD) {
            index = 4;
        }

        Intent intent = new Intent();
        intent.setClass(this, TakePhotoActivity.class);
        startActivity(intent);
    }
}
