/*
 * Shows one listed item, decoded from a JSON "good" extra, and lets the viewer act on it. onCreate
 * parses goodsDt and starts an asynchronous isColl check whose callback wires the favourite
 * toggle. It then calls init, which fills the views, adds slider images, contact shortcuts and the
 * share and seller links, and reports the visit through Around. The cached user's ownership picks
 * the detail_self or the detail menu. onOptionsItemSelected sends deal-state codes through
 * goodsService or opens the edit or against screens, and goodsDt is shared by every handler.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.CollService;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Enums;
import com.renvavio.schoolapp.Utils.Instances;
import com.renvavio.schoolapp.onekeyshare.OnekeyShare;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailActivity extends BaseActivity {

    /**
     * Favourite icon; its click handler is attached only inside the isColl success callback, so
     * tapping it does nothing until that check has returned successfully.
     */
    ImageView favourite;
    ImageView share;
    /**
     * Deal-state label, set from goodsDt.DealState in init and rewritten after each successful
     * DealState request from the menu.
     */
    TextView dealStateTv;
    /**
     * Rows hidden as a whole when the matching contact field of goodsDt is empty.
     */
    LinearLayout weChatLn, qqLn;

    /**
     * Service proxies built once by Rest.create in onCreate and reused by every callback and menu
     * action.
     */
    CollService collService;
    GoodsService goodsService;

    /**
     * Item shown by this screen, parsed from the intent in onCreate before anything else reads it;
     * the menu, init and every click handler use it.
     */
    GoodsDt goodsDt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setUp(DetailActivity.this);

        favourite = (ImageView) findViewById(R.id.favourite);
        share = (ImageView) findViewById(R.id.share);
        dealStateTv = (TextView) findViewById(R.id.dealStateTv);
        collService = Rest.create(CollService.class);
        goodsService = Rest.create(GoodsService.class);


        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(R.drawable.titile_icon);

        // The launching intent must carry extras with a "good" string, or this line throws; the
        // JSON must map onto GoodsDt, the same shape the edit action passes on.
        String goodStr = getIntent().getExtras().getString("good");

        goodsDt = Instances.gson.fromJson(goodStr, GoodsDt.class);
        actionBar.setTitle(" 物品详情");

        // Asynchronous: init below runs before this callback, so the screen is filled first and
        // the icon and toggle are set later. A result of 1 marks the item as already collected.
        collService.isColl(Instances.GetUserCache(this).Id, goodsDt.Id, new retrofit.Callback<Integer>() {
            @Override
            public void success(Integer integer, Response response) {
                if (integer == 1)
                    favourite.setImageResource(R.drawable.school_fav);

                // Each click calls coll with viewer, item and owner ids and sets the icon from the
                // reply: 1 shows the favourite icon, any other value the not-favourite one;
                // nothing changes locally before the server answers.
                favourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collService.coll(Instances.GetUserCache(DetailActivity.this).Id, goodsDt.Id, goodsDt.UserId, new retrofit.Callback<Integer>() {
                            @Override
                            public void success(Integer integer, Response response) {
                                if (integer == 1) {
                                    favourite.setImageResource(R.drawable.school_fav);
                                } else {
                                    favourite.setImageResource(R.drawable.school_nofav);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Toast.makeText(DetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

                // showList is called on success and on failure alike; only success also wires the
                // toggle.
                showList();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showList();
            }
        });
        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UserInfoDt userInfoDt = Instances.GetUserCache(this);
        // Ownership decides which menu resource is inflated; this relies on onCreate having parsed
        // goodsDt already.
        if (goodsDt.UserId == userInfoDt.Id) {
            getMenuInflater().inflate(R.menu.detail_self, menu);
        } else {
            getMenuInflater().inflate(R.menu.detail, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.dealAgainst) {
            // Sends the item and owner ids as separate extras rather than the item JSON.
            Intent intent = new Intent();;
            intent.putExtra("good", goodsDt.Id);
            intent.putExtra("user", goodsDt.UserId);
            intent.setClass(this, AgainstActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.dealNormal) {
            // Each deal-state action calls hideList before its request and showList when it ends;
            // codes 1, 2 and 3 set the label to the same text init shows for that DealState value,
            // so the label matches what a reload would show.
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 1, new retrofit.Callback<Integer>() {
                @Override
                public void success(Integer integer, Response response) {
                    dealStateTv.setText("Sales");
                    showList();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast.makeText(DetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();

                }
            });
            return true;
        } else if (id == R.id.dealState1) {
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 2, new retrofit.Callback<Integer>() {
                @Override
                public void success(Integer integer, Response response) {
                    dealStateTv.setText("已预约");
                    showList();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast.makeText(DetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();

                }
            });
            return true;
        } else if (id == R.id.dealState2) {
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 3, new retrofit.Callback<Integer>() {
                @Override
                public void success(Integer integer, Response response) {
                    dealStateTv.setText("已售");
                    showList();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast.makeText(DetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();

                }
            });
            return true;
        } else if (id == R.id.dealStateDelete) {
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 4, new retrofit.Callback<Integer>() {
                @Override
                public void success(Integer integer, Response response) {
                    // Code 4 sets no label; on success the screen closes 200 ms after the toast
                    // instead of calling showList, while failure restores the list like the other
                    // codes.
                    Toast.makeText(DetailActivity.this, "刪除成功", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast.makeText(DetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();

                }
            });
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.edit) {
            Intent intent = new Intent();
            // Passes the whole item as JSON under "good", the format this activity's onCreate
            // reads, then closes this screen after 200 ms; unlike the other branches it then
            // continues to the superclass call.
            intent.putExtra("good", Instances.gson.toJson(goodsDt));
            intent.setClass(this, GoodEditActivity.class);
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills every view from goodsDt synchronously during onCreate, so nothing here may depend on
     * the isColl result. Ends by sending Around with seller, item and viewer ids, ignoring the
     * reply either way.
     */
    void init() {
        weChatLn = (LinearLayout) findViewById(R.id.weChatLn);
        qqLn = (LinearLayout) findViewById(R.id.qqLn);
        SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);

        ImageView userHead = (ImageView) findViewById(R.id.userHead);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userSchool = (TextView) findViewById(R.id.userSchool);

        TextView goodPrice = (TextView) findViewById(R.id.goodPrice);
        TextView goodSubPrice = (TextView) findViewById(R.id.goodSubPrice);
        TextView goodTime = (TextView) findViewById(R.id.goodTime);
        TextView goodName = (TextView) findViewById(R.id.goodName);
        TextView goodDetail = (TextView) findViewById(R.id.goodDetail);
        TextView goodAround = (TextView) findViewById(R.id.goodAround);

        TextView newLevel = (TextView)findViewById(R.id.newLevel);

        TextView goodClassName = (TextView) findViewById(R.id.goodClassName);

        final TextView weChat = (TextView) findViewById(R.id.weChat);
        final TextView qq = (TextView) findViewById(R.id.qq);
        final TextView tel = (TextView) findViewById(R.id.tel);

        // Avatar paths containing "http" are loaded as given; any other value is prefixed with
        // Instances.ImageBaseUrl, then cropped round by CircleTransform.
        Picasso.with(this)
                .load(goodsDt.UserHead.contains("http") ? goodsDt.UserHead : Instances.ImageBaseUrl + goodsDt.UserHead)
                .transform(new CircleTransform())
                .into(userHead);

        userName.setText(goodsDt.UserName);
        userSchool.setText(goodsDt.SchoolName);
        newLevel.setText(Enums.getNewName(goodsDt.GoodFace));

        // The int cast drops any fraction, so a price of 12.9 shows as ￥12; the sub price is
        // truncated the same way.
        goodPrice.setText("￥" + (int) goodsDt.GoodPrice + "");
        goodSubPrice.setText((int) goodsDt.GoodSubPrice + "元");
        // Age in days, never below 1: an item created today gives daysBetween 0 and shows "1 天",
        // one created 5 days ago shows "5 天". daysBetween is evaluated twice.
        goodTime.setText((Common.daysBetween(goodsDt.CreateTime, new Date()) <= 0 ? 1 : Common.daysBetween(goodsDt.CreateTime, new Date())) + " 天");
        goodName.setText(goodsDt.GoodName);
        goodDetail.setText(goodsDt.Detail);
        goodAround.setText("围观 " + goodsDt.AroundNum);
        goodClassName.setText(goodsDt.GCName2);

        // Values other than 1, 2 and 3 leave the label as the layout set it.
        if (goodsDt.DealState == 1)
            dealStateTv.setText("Sales");
        if (goodsDt.DealState == 2)
            dealStateTv.setText("已预约");
        if (goodsDt.DealState == 3)
            dealStateTv.setText("已售");

        // Each contact field is shown only when non-empty, otherwise its whole row is hidden;
        // tapping the WeChat or QQ value copies the displayed text to the clipboard.
        if (!Common.NullOrEmpty(goodsDt.WeChat)) {
            weChat.setText(goodsDt.WeChat);
            weChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //获取剪贴板管理器：
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                    cmb.setText(weChat.getText());
                    Toast.makeText(DetailActivity.this, "微信号码已复制", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            weChatLn.setVisibility(View.GONE);
        }

        if (!Common.NullOrEmpty(goodsDt.QQ)) {
            qq.setText(goodsDt.QQ);
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //获取剪贴板管理器：
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                    cmb.setText(qq.getText());
                    Toast.makeText(DetailActivity.this, "QQ号码已复制", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            qqLn.setVisibility(View.GONE);
        }

        if (!Common.NullOrEmpty(goodsDt.Tel)) {
            tel.setText(goodsDt.Tel);
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only when the app holds the call-phone permission.
                    Uri uri = Uri.parse("tel:" + goodsDt.Tel);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.mobileLn).setVisibility(View.GONE);
        }


        // Up to four slides, one per non-empty Image1 to Image4, added in that order; unlike the
        // avatar, these paths are always prefixed with ImageBaseUrl.
        if (!Common.NullOrEmpty(goodsDt.Image1)) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .description("")
                    .image(Instances.ImageBaseUrl + goodsDt.Image1);
            sliderShow.addSlider(textSliderView);
        }

        if (!Common.NullOrEmpty(goodsDt.Image2)) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .description("")
                    .image(Instances.ImageBaseUrl + goodsDt.Image2);
            sliderShow.addSlider(textSliderView);
        }

        if (!Common.NullOrEmpty(goodsDt.Image3)) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .description("")
                    .image(Instances.ImageBaseUrl + goodsDt.Image3);
            sliderShow.addSlider(textSliderView);
        }

        if (!Common.NullOrEmpty(goodsDt.Image4)) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .description("")
                    .image(Instances.ImageBaseUrl + goodsDt.Image4);
            sliderShow.addSlider(textSliderView);
        }

        // ShareSDK is initialised on every tap before the share sheet is built; the shared image
        // is Image1 with the base URL prepended.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareSDK.initSDK(DetailActivity.this);
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setNotification(R.drawable.laucher_28_28, getString(R.string.app_name));
                oks.setTitle(getString(R.string.app_name) + "," + goodsDt.GoodName);
                oks.setTitleUrl("http://www.schoolmarket.example/app/");
                oks.setText("来自同校卖的分享(http://www.schoolmarket.example/app/)：" + goodsDt.GoodName);
                oks.setImageUrl(Instances.ImageBaseUrl + goodsDt.Image1);
                oks.setUrl("http://www.schoolmarket.example/app/");
                oks.setComment("同校卖 — 大学生自己的物品交易平台，2000万大学生的选择");
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl("http://www.schoolmarket.example/app/");
                oks.show(DetailActivity.this);
            }
        });

        findViewById(R.id.userLn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a search result list of this seller's items: the condition holds State 1
                // and the seller id and goes as JSON, along with a "user" type and a
                // space-prefixed title.
                GoodsCondition condition = new GoodsCondition();
                condition.State = 1;
                condition.setUserId(goodsDt.UserId);
                Intent intent = new Intent();
                intent.putExtra("name", " " + goodsDt.UserName);
                intent.putExtra("type", "user");
                intent.putExtra("condition", Instances.gson.toJson(condition));
                intent.setClass(DetailActivity.this, SearchResultActivity.class);
                startActivity(intent);
            }
        });

        // Runs on every creation of this screen, so each visit sends one Around request.
        goodsService.Around(goodsDt.UserId, goodsDt.Id, Instances.GetUserCache(this).Id, new retrofit.Callback<Integer>() {
            @Override
            public void success(Integer integer, Response response) {

            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
