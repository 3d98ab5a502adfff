/*
 * Checks that a report made from an item's detail screen reaches the server. An item is published,
 * user 2 is signed in, and the item is opened from the feed. The report entry is picked and a
 * reason submitted, then the test expects the success toast, a finishing report screen and one
 * stored report.
 */
package com.renvavio.schoolapp;

import android.widget.EditText;

import com.renvavio.schoolapp.Activity.AgainstActivity;
import com.renvavio.schoolapp.Activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static { new TestHost(); }

    @Test
    public void reportFromTheDetailMenuReachesTheServer() {
        int id = DetailTest.publish(false, 1, 1, 2, "举报台灯");
        TestHost.signedIn(2, 1351, "武汉大学");
        DetailActivity d = DetailTest.openFromFeed(id);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.dealAgainst));
        AgainstActivity against = TestHost.follow(d, AgainstActivity.class);
        ((EditText) against.findViewById(R.id.reason)).setText("虚假信息");
        against.findViewById(R.id.submit).performClick();
        // waitFor runs the main looper until the latest toast matches and fails after 15 seconds,
        // so the server's answer is in before the asserts.
        TestHost.waitFor("举报成功", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(against.isFinishing());
        assertEquals(1, DetailTest.server(1, 0, "举报台灯").AgainstNum);
    }
}
