/*
 * Covers sign-in through the QQ and Wechat buttons, sign-in from a cached authorisation, a flagged
 * account, a network failure with retry, and log-out. identity sets a system property naming the
 * user a platform hands out. authorise runs showUser once with it and then clears the property,
 * leaving only the cached authorisation. The properties are cleared after each test so identities
 * do not carry over.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.LoginActivity;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static { new TestHost(); }

    /** The identity the sign-in stand-in hands out for the platform (seed users: stubs/seed.json). */
    static void identity(String platform, String userId) {
        // The key embeds the platform name; forgetIdentities clears the QQ and Wechat keys.
        System.setProperty("sharesdk." + platform + ".userId", userId);
    }

    /** An authorisation cached by an earlier sign-in. */
    static void authorise(String platform, String userId) {
        identity(platform, userId);
        Platform p = platform(platform);
        // With no listener set, the user lookup runs only for its effect on the platform's
        // authorisation.
        p.setPlatformActionListener(null);
        p.showUser(null);
        // Clearing the property afterwards leaves the cached authorisation as the only source of
        // the identity.
        System.clearProperty("sharesdk." + platform + ".userId");
    }

    static Platform platform(String name) {
        return ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), name);
    }

    static void waitForNext(Activity from) {
        // peek leaves the intent in place so TestHost.follow can still take it.
        TestHost.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    @After
    public void forgetIdentities() {
        System.clearProperty("sharesdk.QQ.userId");
        System.clearProperty("sharesdk.Wechat.userId");
    }

    @Test
    public void qqButtonSignsInUserWithSchoolToHome() {
        identity(QQ.NAME, "QQ20001");
        LoginActivity login = TestHost.start(LoginActivity.class);
        // Before any sign-in the buttons are shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.sinaLoginLn).getVisibility());
        login.findViewById(R.id.qqLoginLn).performClick();
        waitForNext(login);
        TestHost.follow(login, HomeActivity.class);
        // QQ20001 is expected to map to user 1 at 武汉大学.
        assertEquals(1, Instances.GetUserCache(login).Id);
        assertEquals("武汉大学", Instances.GetCurrentSchool(login).Name);
    }

    @Test
    public void cachedAuthorisationSignsInWithoutTap() {
        authorise(Wechat.NAME, "WX20002");
        LoginActivity login = TestHost.start(LoginActivity.class);
        // With a cached authorisation the sign-in buttons are hidden and sign-in starts without a
        // tap.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.qqLoginLn).getVisibility());
        TestHost.waitFor("the sign-in answer",
                () -> login.findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        // The looper runs 500 ms more after the spinner hides, so the start of the home screen is
        // queued.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TestHost.follow(login, HomeActivity.class);
        assertEquals(2, Instances.GetUserCache(login).Id);
    }

    @Test
    public void flaggedAccountIsWarnedAndLosesBothAuthorisations() {
        authorise(QQ.NAME, "QQ20004");
        authorise(Wechat.NAME, "WX20002");
        LoginActivity login = TestHost.start(LoginActivity.class);
        TestHost.waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该账户存在不良记录", shadowOf(dialog).getMessage().toString());
        // Both platforms lose their authorisation, not only the QQ one.
        assertFalse(platform(QQ.NAME).isValid());
        assertFalse(platform(Wechat.NAME).isValid());
        // Even after 1.5 s of looper time no screen starts and no user is cached.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Instances.GetUserCache(login));
    }

    @Test
    public void networkFailureOffersRetry() throws Exception {
        identity(QQ.NAME, "QQ20001");
        LoginActivity login = TestHost.start(LoginActivity.class);
        // Only this activity's service is swapped, for one built on a closed port; the working one
        // is kept to restore.
        Object working = TestHost.replace(login, LoginActivity.class, "userInfoService",
                TestHost.unreachable().create(UserInfoService.class));
        login.findViewById(R.id.qqLoginLn).performClick();
        TextView loading = (TextView) login.findViewById(R.id.loadingTest);
        // On failure the loading text becomes a retry prompt.
        TestHost.waitFor("the failure", () -> "重新登陆".equals(loading.getText().toString()));
        assertTrue(TestHost.text(login).contains("重新登陆"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作失败,请检查网络后重试"));
        assertNull(shadowOf(login).getNextStartedActivity());

        TestHost.replace(login, LoginActivity.class, "userInfoService", working);
        // Tapping the prompt retries with the working service restored.
        loading.performClick();
        waitForNext(login);
        TestHost.follow(login, HomeActivity.class);
    }

    @Test
    public void logOutRemovesBothAuthorisationsAndOpensLogin() {
        TestHost.signedIn(1, 1351, "武汉大学");
        authorise(QQ.NAME, "QQ20001");
        authorise(Wechat.NAME, "WX20002");
        HomeActivity home = TestHost.start(HomeActivity.class);
        // Log-out is fed as a menu item straight to the home screen.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuExit));
        assertFalse(platform(QQ.NAME).isValid());
        assertFalse(platform(Wechat.NAME).isValid());
        LoginActivity login = TestHost.follow(home, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.qqLoginLn).getVisibility());
    }
}
