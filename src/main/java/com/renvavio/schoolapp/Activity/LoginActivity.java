/*
 * Signs the user in through QQ or Wechat authorization from ShareSDK, then registers or looks up
 * the account with the server's sso call. On start, a platform that already holds a valid
 * authorization is used at once; otherwise both login buttons fade in and a tap asks that platform
 * for its user. Platform results reach onComplete, which hands off through loginHandler to
 * userInfoCheck. userInfoCheck builds a UserInfoDt and posts it to the server. The sso callback
 * then takes one of three paths: it blocks a flagged account, sends a user without a school to
 * SchoolClassActivity, or caches the user and school and opens HomeActivity.
 */
package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements PlatformActionListener {
    public final String TAG = this.getClass().getName();
    UserInfoService userInfoService;
    TelephonyManager tm;

    LinearLayout progress;
    /**
     * The two platform fields are created in onCreate and compared by identity in onComplete;
     * platform_SINA holds the Wechat platform.
     */
    Platform platform_QQ;
    Platform platform_SINA;

    ImageView sinaLoginLn;
    ImageView qqLoginLn;
    /**
     * Request built by the latest userInfoCheck, kept so the retry button can resend it unchanged.
     */
    UserInfoDt userInfoDt;
    TextView loadingTest;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there; the "name" entry is QQ.NAME or Wechat.NAME.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String type = msg.getData().getString("name");
            userInfoCheck(type);
            super.handleMessage(msg);
        }
    };

    Callback<UserInfoDt> userInfoDtCallback = new Callback<UserInfoDt>() {
        @Override
        public void success(final UserInfoDt userInfoDt, Response response) {
            Log.e(TAG, "Http Success id=" + userInfoDt.Id + ",schoolId=" + userInfoDt.SchoolId + ",state=" + userInfoDt.State + ",ip=" + userInfoDt.UserIP);
            // State is parsed as an integer, and any value of 1 or more marks a flagged account;
            // null, "" or "0" go on to the normal path, while non-numeric text makes parseInt
            // throw.
            if (userInfoDt.State != null && !"".equals(userInfoDt.State) && Integer.parseInt(userInfoDt.State) >= 1) {
                // Removing both stored authorizations means loginCheck will not sign this account
                // in again automatically on the next start.
                ShareSDK.initSDK(LoginActivity.this);
                ShareSDK.removeCookieOnAuthorize(true);
                Platform platform_QQ = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
                Platform platform_SINA = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
                if (platform_QQ.isValid()) {
                    platform_QQ.removeAccount();
                }
                if (platform_SINA.isValid()) {
                    platform_SINA.removeAccount();
                }
                progress.setVisibility(View.GONE);
                new AlertDialog.Builder(LoginActivity.this).setTitle("警告")
                        .setMessage("该账户存在不良记录")
                        .setPositiveButton("确定", null).show();

            } else {

                // A SchoolId of 0 or less means no school is set yet; the user is cached, but the
                // current school is not, and the user goes on to pick a school.
                if (userInfoDt.SchoolId <= 0) {
                    Instances.SetUserCache(LoginActivity.this, userInfoDt);
                    Intent intent = new Intent();
                    intent.putExtra("type", "login");
                    intent.setClass(LoginActivity.this, SchoolClassActivity.class);
                    startActivity(intent);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    // loginCheck makes the buttons visible only when no authorization was cached,
                    // so this branch covers the automatic path when the layout starts them
                    // INVISIBLE; it waits 500 ms, while a button login opens HomeActivity at once.
                    if (sinaLoginLn.getVisibility() == View.INVISIBLE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Instances.SetUserCache(LoginActivity.this, userInfoDt);
                                SchoolClassDt schoolClassDt = new SchoolClassDt();
                                schoolClassDt.Name = userInfoDt.SchoolName;
                                schoolClassDt.Id = userInfoDt.SchoolId;
                                Instances.SetCurrentSchool(LoginActivity.this, schoolClassDt);
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                            }
                        }, 500);
                    } else {
                        Instances.SetUserCache(LoginActivity.this, userInfoDt);
                        SchoolClassDt schoolClassDt = new SchoolClassDt();
                        schoolClassDt.Name = userInfoDt.SchoolName;
                        schoolClassDt.Id = userInfoDt.SchoolId;
                        Instances.SetCurrentSchool(LoginActivity.this, schoolClassDt);
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }

                }
                // Both non-blocked paths close the login screen one second later, after the next
                // activity has been started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                    }
                }, 1000);

            }
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the progress area stays up, and its text becomes a retry control that
            // resends the same request with the same callback.
            progress.setVisibility(View.VISIBLE);
            loadingTest.setText("重新登陆");
            loadingTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingTest.setText("登录中 ...");
                    userInfoService.sso(userInfoDt, userInfoDtCallback);
                }
            });

            Toast.makeText(LoginActivity.this, "操作失败,请检查网络后重试" + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ShareSDK.initSDK(this);
        progress = (LinearLayout) findViewById(R.id.progress);
        platform_QQ = ShareSDK.getPlatform(this, QQ.NAME);
        platform_SINA = ShareSDK.getPlatform(this, Wechat.NAME);
        sinaLoginLn = (ImageView) findViewById(R.id.sinaLoginLn);
        qqLoginLn = (ImageView) findViewById(R.id.qqLoginLn);
        userInfoService = Rest.create(UserInfoService.class);

        // The device id from this service is sent as UserIP in userInfoCheck; if the service is
        // null, UserIP is left unset.
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        loadingTest = (TextView) findViewById(R.id.loadingTest);
        loginCheck();
    }


    /**
     * QQ is checked first, so when both platforms are authorized, QQ is the one used.
     */
    void loginCheck() {
        if (platform_QQ.isValid()) {
            Log.e("QQ Cache", platform_QQ.getDb().getUserId());
            userInfoCheck(QQ.NAME);

        } else if (platform_SINA.isValid()) {
            Log.e("SINA Cache", platform_SINA.getDb().getUserId());
            userInfoCheck(Wechat.NAME);
        } else {
            sinaLoginLn.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            qqLoginLn.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            qqLoginLn.setVisibility(View.VISIBLE);
            qqLoginLn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform_QQ.setPlatformActionListener(LoginActivity.this);
                    platform_QQ.SSOSetting(false);
                    // Asks the platform for the authorizing user's details; the result comes back
                    // to this activity's onComplete.
                    platform_QQ.showUser(null);
                }
            });


            sinaLoginLn.setVisibility(View.VISIBLE);
            sinaLoginLn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform_SINA.setPlatformActionListener(LoginActivity.this);
                    platform_SINA.SSOSetting(false);
                    platform_SINA.showUser(null);
                }
            });
        }
    }


    /**
     * Fills the request from the chosen platform's stored data: the platform user id goes into
     * Name and into QQLogin or SinaLogin, according to the platform.
     */
    void userInfoCheck(String name) {
        progress.setVisibility(View.VISIBLE);
        userInfoDt = new UserInfoDt();
        if (tm != null) {
            userInfoDt.UserIP = tm.getDeviceId();
        }
        if (name.equals(QQ.NAME)) {
            userInfoDt.Name = platform_QQ.getDb().getUserId();
            userInfoDt.NickName = platform_QQ.getDb().getUserName();
            userInfoDt.QQLogin = platform_QQ.getDb().getUserId();
            userInfoDt.Head = platform_QQ.getDb().getUserIcon();
            // Gender "m" in any case gives 1 and anything else gives 0; a null gender would throw
            // here.
            userInfoDt.Sex = platform_QQ.getDb().getUserGender().toLowerCase().equals("m") ? 1 : 0;
        } else if (name.equals(Wechat.NAME)) {
            userInfoDt.Name = platform_SINA.getDb().getUserId();
            userInfoDt.NickName = platform_SINA.getDb().getUserName();
            userInfoDt.SinaLogin = platform_SINA.getDb().getUserId();
            userInfoDt.Head = platform_SINA.getDb().getUserIcon();
            userInfoDt.Sex = platform_SINA.getDb().getUserGender().toLowerCase().equals("m") ? 1 : 0;
        }

        userInfoService.sso(userInfoDt, userInfoDtCallback);

    }

    /**
     * The platform is matched by reference against the two fields, and its name is handed to
     * loginHandler so userInfoCheck runs on the main thread; any other platform is ignored.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        if (platform == platform_QQ) {
            bundle.putString("name", QQ.NAME);
            message.setData(bundle);
            loginHandler.sendMessage(message);
        } else if (platform == platform_SINA) {
            bundle.putString("name", Wechat.NAME);
            message.setData(bundle);
            loginHandler.sendMessage(message);
        }
    }

    /**
     * Errors and cancellations leave the screen as it is; the user can tap a login button again.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
