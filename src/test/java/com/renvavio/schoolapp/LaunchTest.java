/*
 * Robolectric tests of the launch path from the welcome screen, timed by advancing the main
 * looper's clock. A first launch opens the guide after two seconds, and the guide's enter button
 * opens login. A later launch, with isFirst false, waits three seconds and opens home only for a
 * signed-in user with a school who also has a QQ authorisation, and otherwise opens login.
 */
package com.renvavio.schoolapp;

import android.app.Activity;

import com.renvavio.schoolapp.Activity.GuidActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.LoginActivity;
import com.renvavio.schoolapp.Activity.WelcomeActivity;
import com.renvavio.schoolapp.Utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static { new TestHost(); }

    @Test
    public void firstLaunchOpensGuideAfterTwoSecondsThenLogin() {
        Activity welcome = TestHost.start(WelcomeActivity.class);
        // 1900 ms is still under two seconds, so nothing may have started, and the next 200 ms
        // crosses the mark.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Activity guide = TestHost.follow(welcome, GuidActivity.class);
        assertTrue(TestHost.text(guide).contains("进入"));
        guide.findViewById(R.id.enter).performClick();
        TestHost.follow(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchOpensHomeOnlyWhenSignedInWithSchoolAndAuthorised() {
        // Marks the first launch as done, so Welcome takes the later-launch path.
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        TestHost.signedIn(1, 1351, "武汉大学");
        // Signed in with a school but without authorisation, Welcome still sends to login.
        assertEquals(LoginActivity.class.getName(), launch());
        SignInTest.authorise(QQ.NAME, "QQ20001");
        assertEquals(HomeActivity.class.getName(), launch());
    }

    /** The screen Welcome opens 3 s after a later launch (none before). */
    private static String launch() {
        Activity welcome = TestHost.start(WelcomeActivity.class);
        // The same split as the first launch, around 3000 ms: nothing by 2900 ms, and a started
        // screen by 3000 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }
}
