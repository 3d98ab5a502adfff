/*
 * Shows one goods listing passed as JSON in the "good" extra, with its poster, contact details,
 * favourite toggle and share button. onCreate parses the listing and asks CollService whether the
 * current user has collected it. The favourite click handler is attached only when that request
 * succeeds, and init fills the views without waiting for the reply. The options menu depends on
 * whether the viewer posted the listing. The owner can change its deal state or edit it, and other
 * users can report it.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.CollService;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.DateUtils;
import com.renvavio.schoolapp.Utils.Instances;
import com.renvavio.schoolapp.onekeyshare.OnekeyShare;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoDetailActivity extends BaseActivity {

    /**
     * Listing parsed in onCreate; init, the menu builder and the menu handlers all read it.
     */
    GoodsDt goodsDt;
    ImageView favourite;
    ImageView share;
    CollService collService;
    GoodsService goodsService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        setUp(this);

        favourite = (ImageView) findViewById(R.id.favourite);
        share = (ImageView) findViewById(R.id.share);

        // Service proxies from Rest, created before any request below uses them.
        collService = Rest.create(CollService.class);
        goodsService = Rest.create(GoodsService.class);

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(R.drawable.titile_icon);//设置图标样式


        // Precondition: the starting intent carries extras with the JSON listing under "good".
        // Without extras, getExtras() returns null and this line throws.
        String goodStr = this.getIntent().getExtras().getString("good");
        goodsDt = Instances.gson.fromJson(goodStr, GoodsDt.class);
        actionBar.setTitle(" 咨讯详情");

        // A result of 1 shows the collected icon, and any other value leaves the layout's icon. On
        // failure no click listener is attached, so tapping the favourite does nothing. Both
        // outcomes call showList.
        collService.isColl(Instances.GetUserCache(this).Id, goodsDt.Id, new Callback<Integer>() {
            @Override
            public void success(Integer result, Response response) {
                if (result == 1)
                    favourite.setImageResource(R.drawable.school_fav);
                favourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reply alone sets the icon: 1 shows collected, and any other value
                        // shows not collected. The listing's owner id is sent along with the user
                        // and goods ids.
                        collService.coll(Instances.GetUserCache(InfoDetailActivity.this).Id,
                                goodsDt.Id,goodsDt.UserId,
                                new Callback<Integer>() {
                                    @Override
                                    public void success(Integer result, Response response) {
                                        if (result == 1)
                                            favourite.setImageResource(R.drawable.school_fav);
                                        else
                                            favourite.setImageResource(R.drawable.school_nofav);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(InfoDetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
                showList();
            }

            @Override
            public void failure(RetrofitError error) {
                showList();
            }
        });

        // Runs straight after the collection request is sent, since filling the views does not
        // depend on its reply.
        init();

    }

    void init() {

        TextView title = (TextView) findViewById(R.id.title);
        TextView dateTime = (TextView) findViewById(R.id.dateTime);
        TextView detail = (TextView) findViewById(R.id.detail);
        final TextView qq = (TextView) findViewById(R.id.qq);
        final TextView weChat = (TextView) findViewById(R.id.weChat);
        final TextView tel = (TextView) findViewById(R.id.tel);
        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        ImageView userHead = (ImageView) findViewById(R.id.userHead);
        TextView userName = (TextView) findViewById(R.id.userName);

        // Loads the poster's avatar and crops it to a circle with CircleTransform.
        Picasso.with(getContext())
                .load(goodsDt.UserHead)
                .transform(new CircleTransform())
                .into(userHead);
        userName.setText(goodsDt.UserName);

        dateTime.setText("发布时间：" + DateUtils.date2string(goodsDt.CreateTime, "yyyy-MM-dd HH:mm"));
        title.setText(goodsDt.GoodName);
        detail.setText(goodsDt.Detail);
        schoolName.setText(goodsDt.SchoolName);

        // Each contact row gets its text and tap action only when the value is non-empty.
        // Otherwise the whole row container (qqLn, weChatLn, telLn) is hidden.
        if (!Common.NullOrEmpty(goodsDt.QQ)) {
            qq.setText(goodsDt.QQ);
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the shown text, which is goodsDt.QQ, to the clipboard.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(qq.getText());
                    Toast.makeText(InfoDetailActivity.this, "QQ号码已复制", Toast.LENGTH_SHORT).show();
                }
            });
        } else
            findViewById(R.id.qqLn).setVisibility(View.GONE);
        if (!Common.NullOrEmpty(goodsDt.WeChat)) {
            weChat.setText(goodsDt.WeChat);
            weChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(weChat.getText());
                    Toast.makeText(InfoDetailActivity.this, "微信号码已复制", Toast.LENGTH_SHORT).show();
                }
            });
        } else
            findViewById(R.id.weChatLn).setVisibility(View.GONE);
        if (!Common.NullOrEmpty(goodsDt.Tel)) {
            tel.setText(goodsDt.Tel);
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials the number straight away rather than opening the dialer,
                    // so the app needs the CALL_PHONE permission.
                    Uri uri = Uri.parse("tel:" + goodsDt.Tel);
                    Intent phoneIntent = new Intent("android.intent.action.CALL", uri);
                    startActivity(phoneIntent);
                }
            });
        } else
            findViewById(R.id.telLn).setVisibility(View.GONE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialises ShareSDK on every tap before building a new OnekeyShare.
                ShareSDK.initSDK(InfoDetailActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // 分享时Notification的图标和文字
                oks.setNotification(R.drawable.laucher_28_28, getString(R.string.app_name));
                // title标题
                oks.setTitle(getString(R.string.app_name) + "," + goodsDt.GoodName);
                // titleUrl是标题的网络链接
                oks.setTitleUrl("http://www.schoolapp.example/app/");
                // text是分享文本
                oks.setText("来自同校卖的分享(http://www.schoolapp.example/app/)："+goodsDt.GoodName);
                // imageUrl是图片的网络路径
                if (goodsDt.Image1 != null) {
                    // An image is shared only when Image1 is set. Its URL is
                    // Instances.ImageBaseUrl followed directly by Image1.
                    oks.setImageUrl(Instances.ImageBaseUrl + goodsDt.Image1);
                }

                // url是分享的链接
                oks.setUrl("http://www.schoolapp.example/app/");
                // comment是我对这条分享的评论
                oks.setComment("同校卖 — 大学生自己的物品交易平台，2000万大学生的选择");
                // site是分享此内容的网站名称
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl("http://www.schoolapp.example/app/");


                // 启动分享GUI
                oks.show(InfoDetailActivity.this);
            }
        });

        // Sends the poster id, goods id and viewer id. Both callbacks are empty, so the result and
        // any error are ignored.
        goodsService.Around(goodsDt.UserId, goodsDt.Id, Instances.GetUserCache(this).Id, new Callback<Integer>() {
            @Override
            public void success(Integer integer, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        UserInfoDt userInfoDt = Instances.GetUserCache(this);
        // The poster gets the info_detail_self menu and everyone else gets the detail menu. This
        // relies on goodsDt having been parsed in onCreate.
        if (goodsDt.UserId == userInfoDt.Id)
            getMenuInflater().inflate(R.menu.info_detail_self, menu);
        else
            getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        boolean retVal = true;

        // Passes the goods id and poster id to the report screen.
        if (id == R.id.dealAgainst) {
            Intent intent = new Intent();
            intent.putExtra("good", goodsDt.Id);
            intent.putExtra("user", goodsDt.UserId);
            intent.setClass(this, AgainstActivity.class);
            startActivity(intent);
        } else if (id == R.id.dealNormal) {
            // hideList comes before the request and showList runs on both outcomes, so the list
            // never stays hidden. dealNormal sends state 1 and dealState1 sends state 2. The
            // result value is ignored; a failure says so.
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 1, new Callback<Integer>() {
                @Override
                public void success(Integer result, Response response) {
                    showList();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(InfoDetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();
                }
            });
        } else if (id == R.id.dealState1) {
            hideList();
            goodsService.DealState(goodsDt.UserId, goodsDt.Id, 2, new Callback<Integer>() {
                @Override
                public void success(Integer result, Response response) {
                    showList();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(InfoDetailActivity.this, "处理失败,请重试", Toast.LENGTH_SHORT).show();
                    showList();
                }
            });
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        else {
            // Sends the whole listing as JSON to the edit screen and finishes this one 200 ms
            // later on the main thread.
            if(id == R.id.edit){
                Intent intent = new Intent();
                intent.putExtra("good",Instances.gson.toJson(goodsDt));
                intent.setClass(this,InfoGoodEditActivity.class);
                startActivity(intent);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InfoDetailActivity.this.finish();
                    }
                },200);
            }
            // Edit and any item not matched above fall through to super. The deal-state and report
            // branches keep retVal true.
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

}
