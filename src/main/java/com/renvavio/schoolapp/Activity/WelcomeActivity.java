/*
 * Splash screen that starts ShareSDK, prepares the schoolbuy directory and, after a delay, sends
 * the user on. On the first launch it clears the isFirst preference and opens GuidActivity after
 * 2000 ms. On later launches it waits 3000 ms, then opens HomeActivity when a cached user with a
 * non-zero SchoolId exists and the QQ or Sina Weibo platform is valid, and LoginActivity
 * otherwise. In both branches the splash finishes 2000 ms after the next screen is started.
 */
package com.renvavio.schoolapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;
import com.renvavio.schoolapp.Utils.PreferenceUtils;

public class WelcomeActivity extends Activity{

    UserInfoService userInfoService;
    Platform platform_QQ,platform_SINA;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ShareSDK.initSDK(this);

        Common.initDirectory("schoolbuy");

        // Both platform handles are kept for the login check inside the delayed runnable.
        platform_QQ = ShareSDK.getPlatform(this, QQ.NAME);
        platform_SINA = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        // The flag defaults to true and is cleared before the delay starts, so every later launch
        // takes the else branch.
        if(PreferenceUtils.getPrefBoolean(this, "isFirst", true)){
            //首次启动：2000毫秒后跳转到引导页GuidActivity
            PreferenceUtils.setPrefBoolean(this, "isFirst", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left with back during the delay: nothing more opens.
                    if (isFinishing()) return;
                    Intent i = new Intent(WelcomeActivity.this, GuidActivity.class);
                    startActivity(i);
                    //结束WelcomeActivity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }, 2000);
        }else {
            //3000毫秒后跳转到首页或登录页
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isFinishing()) return;
                    /* 当前已经登录则跳到应用首页*/
                    if(Instances.GetUserCache((WelcomeActivity.this))!=null
                            && Instances.GetUserCache((WelcomeActivity.this)).SchoolId!=0
                            && (platform_QQ.isValid() || platform_SINA.isValid()) ){
                        Intent i = new Intent(WelcomeActivity.this, HomeActivity.class);
                        startActivity(i);
                    }else {
                        Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                    //结束WelcomeActivity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                }
            }, 3000);
        }

    }
}
