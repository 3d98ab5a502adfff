/*
 * Robolectric tests of profile actions reached from home's menu; home() signs the user in at
 * school 1351 and starts home. The first test registers a new user and opens the info editor. It
 * shows that a submit without any contact is refused. It then posts a picked image path on
 * PHOTO_RESULT, fills WeChat, submits, and checks the cached user and that the uploaded background
 * is served. The other two check that the feedback dialog opens and that an update check ends with
 * the "latest version" toast.
 */
package com.renvavio.schoolapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.UpdateInfoActivity;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static { new TestHost(); }

    static HomeActivity home(int userId) {
        TestHost.signedIn(userId, 1351, "武汉大学");
        return TestHost.start(HomeActivity.class);
    }

    @Test
    public void myInfoNeedsAContactUploadsTheNewBackgroundAndSaves() throws Exception {
        UserInfoDt fresh = new UserInfoDt();
        // nanoTime makes the QQLogin unique, so repeated runs do not reuse an earlier
        // registration's login.
        fresh.QQLogin = "QQ-profile-" + System.nanoTime();
        UserInfoDt made = TestHost.register(fresh);
        HomeActivity home = home(made.Id);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.infoModify));
        UpdateInfoActivity info = TestHost.follow(home, UpdateInfoActivity.class);
        assertTrue(TestHost.text(info).contains("user" + made.Id));

        // Clears earlier toasts, so the next assertion reads only this submit's toast.
        ShadowToast.reset();
        info.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        assertEquals("至少输入一种联系方式", ShadowToast.getTextOfLatestToast());

        File picked = File.createTempFile("crop", ".jpg");
        // The stub picture is copied to a temp file because the editor gets a file path from
        // PHOTO_RESULT, as the photo screen would post it.
        Files.copy(new File("stubs/photos/bg1.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Instances.PHOTO_RESULT.post(picked.getPath());
        ((EditText) info.findViewById(R.id.weChat)).setText("wx-profile");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // Saving is asynchronous, so waitFor polls until the success toast appears.
        TestHost.waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        UserInfoDt cached = Instances.GetUserCache(RuntimeEnvironment.getApplication());
        assertEquals("wx-profile", cached.WeChatNo);
        assertEquals(fresh.QQLogin, cached.QQLogin);
        // UserBg is relative to ImageBaseUrl; a 200 response shows the uploaded background was
        // stored.
        HttpURLConnection bg = (HttpURLConnection) new URL(Instances.ImageBaseUrl + cached.UserBg).openConnection();
        assertEquals(200, bg.getResponseCode());
        // The editor closes after a delay, so the looper is advanced 500 ms before isFinishing is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(info.isFinishing());
    }

    @Test
    public void feedbackOpensFromTheHomeMenu() {
        HomeActivity home = home(1);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuFeedBack));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertTrue(TestHost.text(feedback.getWindow().getDecorView()).contains("意见反馈"));
    }

    @Test
    public void updateCheckSaysTheVersionIsTheLatest() {
        HomeActivity home = home(1);
        ShadowToast.reset();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckUpdate));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Running the looper completes the pending check, after which the toast is shown and the
        // progress dialog is gone.
        ShadowLooper.idleMainLooper();
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }
}
