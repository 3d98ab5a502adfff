/*
 * Robolectric tests of the info-post detail screen, each opened through open(), which serialises a
 * published post to JSON in the "good" extra. The first test checks the rendered text, the hidden
 * WeChat and phone rows, the QQ copy to the clipboard and the share chooser. The second checks the
 * menu for each viewer. A non-owner gets only the report item. The owner's deal-state items hide
 * the container until the server answers and change DealState, and edit hands the post to the edit
 * screen and then closes the detail screen. Each test publishes and signs in before open, so the
 * screen loads with that post and user.
 */
package com.renvavio.schoolapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Activity.InfoGoodEditActivity;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailTest {
    static { new TestHost(); }

    /** Opens the post as the info lists do: the item as JSON in the "good" extra. */
    static InfoDetailActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class);
        // DetailTest.server looks the post up by name, so the post must already be published, as
        // both tests ensure with DetailTest.publish.
        intent.putExtra("good", Instances.gson.toJson(DetailTest.server(1, 1, name)));
        return TestHost.start(InfoDetailActivity.class, intent);
    }

    @Test
    public void infoDetailShowsThePostItsContactsAndShares() {
        DetailTest.publish(true, 1, 9, 11, "资讯校园卡");
        TestHost.signedIn(2, 1351, "武汉大学");
        InfoDetailActivity d = open("资讯校园卡");
        String text = TestHost.text(d);
        // Each string must occur in the screen's collected text, and the failure message carries
        // the whole text so a miss shows what was rendered.
        for (String s : new String[]{" 咨讯详情", "资讯校园卡", "发布时间：", "详情资讯校园卡", "小明", "武汉大学", "101"})
            assertTrue(s + " in " + text, text.contains(s));
        // Empty WeChat and phone hide their rows.
        assertEquals(View.GONE, d.findViewById(R.id.weChatLn).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.telLn).getVisibility());
        // Tapping the QQ number copies it and shows a toast; the clipboard is read back through
        // the system service to prove the copy.
        d.findViewById(R.id.qq).performClick();
        assertEquals("QQ号码已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("101", ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Without Image1 the share carries no image.
        d.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the real send intent sits in its EXTRA_INTENT, so subject
        // and text are read from that inner intent.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("同校卖,资讯校园卡", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("来自同校卖的分享(http://www.schoolapp.example/app/)：资讯校园卡\nhttp://www.schoolapp.example/app/",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownerMenuSetsDealStatesAndEditsOthersGetReport() {
        int id = DetailTest.publish(true, 1, 9, 11, "资讯状态");
        TestHost.signedIn(2, 1351, "武汉大学");
        // User 2 is not the poster, so the menu holds only dealAgainst.
        assertEquals(Arrays.asList(R.id.dealAgainst), DetailTest.menuIds(open("资讯状态")));

        TestHost.signedIn(1, 1351, "武汉大学");
        InfoDetailActivity own = open("资讯状态");
        // User 1 published the post, so the owner items appear instead of report.
        assertEquals(Arrays.asList(R.id.dealNormal, R.id.dealState1, R.id.edit), DetailTest.menuIds(own));
        View container = own.findViewById(R.id.container);
        // Each pair is a menu item and the DealState the server must then hold: dealState1 gives
        // 2, and dealNormal brings it back to 1.
        int[][] steps = {{R.id.dealState1, 2}, {R.id.dealNormal, 1}};
        for (int[] step : steps) {
            own.onOptionsItemSelected(new RoboMenuItem(step[0]));
            // The container hides while the request runs, and waitFor polls until it shows again,
            // so the server is read only after the answer arrived.
            assertFalse(container.isShown());
            TestHost.waitFor("the answer", container::isShown);
            assertEquals(step[1], DetailTest.server(1, 1, "资讯状态").DealState);
        }

        own.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(InfoGoodEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, Instances.gson.fromJson(edit.getStringExtra("good"), GoodsDt.class).Id);
        // The screen closes after a delay, so the main looper is advanced 200 ms before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(own.isFinishing());
    }
}
