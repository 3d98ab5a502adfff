/*
 * Checks that the Home menu's about item starts the about screen, whose text must begin with the
 * app name and tagline, and that Up then finishes it.
 */
package com.renvavio.schoolapp;

import com.renvavio.schoolapp.Activity.AboutUsActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    static { new TestHost(); }

    @Test
    public void aboutOpensFromTheHomeMenuAndUpClosesIt() {
        TestHost.signedIn(1, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuAboutUs));
        AboutUsActivity about = TestHost.follow(home, AboutUsActivity.class);
        assertTrue(TestHost.text(about).startsWith("同校卖\n校园二手交易平台\n"));
        // android.R.id.home is the item the action bar's Up button sends, and the screen must be
        // finishing afterwards.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
