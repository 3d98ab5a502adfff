/*
 * Checks Home's frame: action bar tabs kept in step with the pager, a title naming the current
 * school, Up returning to the user's own school, and the screens the menu items start. signIn, tab
 * and started are shared helpers that other tests use to sign in, reach a tab's page and check the
 * next started screen.
 */
package com.renvavio.schoolapp;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvavio.schoolapp.Activity.AboutUsActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.PublishActivity;
import com.renvavio.schoolapp.Activity.QueryPopActivity;
import com.renvavio.schoolapp.Activity.SchoolClassActivity;
import com.renvavio.schoolapp.Activity.UpdateInfoActivity;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static { new TestHost(); }

    /** Caches a seed user (with the avatar SsoRegist brings) whose own school is current. */
    static void signIn(int userId, int schoolId, String school) {
        UserInfoDt user = TestHost.signedIn(userId, schoolId, school);
        user.Head = "head1.png";
        // The user cache is rewritten after the avatar is set, so screens read a user with a head
        // image.
        Instances.SetUserCache(RuntimeEnvironment.getApplication(), user);
    }

    /** Selects a tab of Home and returns its page once the pager has built it. */
    static View tab(HomeActivity home, int i) {
        home.getActionBar().setSelectedNavigationItem(i);
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and position,
        // so this tag finds the page built for tab i.
        String tag = "android:switcher:" + R.id.pager + ":" + i;
        // The page may not exist yet when the tab is selected, so the wait covers both the
        // fragment and its view.
        TestHost.waitFor("tab " + i, () -> home.getFragmentManager().findFragmentByTag(tag) != null
                && home.getFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment page = home.getFragmentManager().findFragmentByTag(tag);
        return page.getView();
    }

    static Intent started(HomeActivity home, Class<?> screen) {
        // Takes the next intent the activity started and fails unless it targets the given screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tabsFollowPagerTitleIsCurrentSchoolMenuAndUp() {
        signIn(1, 1351, "武汉大学");
        // Another school is made current, so the title must show it rather than the user's own
        // school.
        SchoolClassDt other = new SchoolClassDt();
        other.Id = 1352;
        other.Name = "华中科技大学";
        Instances.SetCurrentSchool(RuntimeEnvironment.getApplication(), other);
        HomeActivity home = TestHost.start(HomeActivity.class);
        ActionBar bar = home.getActionBar();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals("华中科技大学", bar.getTitle());
        assertEquals(4, bar.getTabCount());
        bar.setSelectedNavigationItem(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        // Moving the pager selects the matching tab, the fourth.
        assertEquals(" 我的", bar.getSelectedTab().getText());

        // Up: the user's own school is current again and Home opens anew for it
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up starts a new Home and finishes the old one; the test starts the new intent itself.
        Intent again = started(home, HomeActivity.class);
        assertEquals(1351, Instances.GetCurrentSchool(home).Id);
        assertTrue(home.isFinishing());
        home = TestHost.start(HomeActivity.class, again);
        assertEquals("武汉大学", home.getActionBar().getTitle());

        int[] items = {R.id.menuPublish, R.id.menuSearch, R.id.infoModify, R.id.menuAboutUs};
        Class<?>[] screens = {PublishActivity.class, QueryPopActivity.class, UpdateInfoActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.onOptionsItemSelected(new RoboMenuItem(items[i]));
            started(home, screens[i]);
        }
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuSchool));
        // School change opens the school list with type "change", and Home finishes only after 100
        // ms of the main looper, not at once.
        assertEquals("change", started(home, SchoolClassActivity.class).getStringExtra("type"));
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }
}
