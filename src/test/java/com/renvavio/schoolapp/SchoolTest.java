/*
 * Exercises the school picker in its two modes. For a new sign-in, the province, city and school
 * lists are tapped in turn and a confirm dialog is accepted. The pick is saved to the user cache
 * once the server accepts it, while a network failure keeps the user on the picker with a toast.
 * In change mode the tapped school only becomes current, no confirmation is asked, and the user's
 * saved school stays as it was.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.LoginActivity;
import com.renvavio.schoolapp.Activity.SchoolClassActivity;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
    static { new TestHost(); }

    @After
    public void forgetIdentity() {
        // identity sets this property in the new-user test; clearing it keeps that Wechat identity
        // out of later tests.
        System.clearProperty("sharesdk.Wechat.userId");
    }

    /** Taps the row of the list that shows the name. */
    static void tap(Activity activity, int listId, String name) {
        ListView list = (ListView) activity.findViewById(listId);
        // Lists fill from server answers, so this waits until the name shows in the list's visible
        // text before looking for its row.
        TestHost.waitFor(name + " in the list", () -> TestHost.text(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestHost.text(row).contains(name)) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached only when the list's text holds the name but no child row does.
        fail(name + " not shown");
    }

    @Test
    public void newUserPicksSchoolOnceAndItIsSaved() throws Exception {
        // A fresh id from nanoTime gives an account with no school yet, which the SchoolId 0 check
        // below relies on.
        SignInTest.identity(Wechat.NAME, "WX" + System.nanoTime());
        LoginActivity login = TestHost.start(LoginActivity.class);
        login.findViewById(R.id.sinaLoginLn).performClick();
        SignInTest.waitForNext(login);
        SchoolClassActivity picker = TestHost.follow(login, SchoolClassActivity.class);
        assertEquals("选择所属院校(无法修改)", picker.getActionBar().getTitle());
        assertEquals(0, Instances.GetUserCache(picker).SchoolId);

        tap(picker, R.id.smallClassList, "湖北省");
        tap(picker, R.id.smallClassListB, "宜昌市");
        tap(picker, R.id.bigClassList, "三峡大学");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前选择的学校是：三峡大学，选择后无法修改!", shadowOf(confirm).getMessage().toString());
        // with the network down nothing is saved and the user is told; confirming again saves
        Object working = TestHost.replace(null, Rest.class, "adapter", TestHost.unreachable());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("the failure", () -> "处理失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must not move on to the home screen.
        assertNull(shadowOf(picker).getNextStartedActivity());
        TestHost.replace(null, Rest.class, "adapter", working);
        // A second tap brings up a fresh confirm dialog, whose positive button is clicked next.
        tap(picker, R.id.bigClassList, "三峡大学");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInTest.waitForNext(picker);
        TestHost.follow(picker, HomeActivity.class);
        UserInfoDt user = Instances.GetUserCache(picker);
        // The saved user carries the picked school's id and city, and the current school is the
        // same one.
        assertEquals(1361, user.SchoolId);
        assertEquals("宜昌市", user.CityName);
        assertEquals("三峡大学", Instances.GetCurrentSchool(picker).Name);
    }

    @Test
    public void changeMakesSchoolCurrentWithoutSaving() {
        TestHost.signedIn(1, 1351, "武汉大学");
        // Both selection statics are cleared so the lists start as on a first open.
        Instances.schoolCurrSelected = Instances.schoolCurrSelectedB = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolClassActivity.class);
        intent.putExtra("type", "change");
        SchoolClassActivity picker = TestHost.start(SchoolClassActivity.class, intent);
        assertEquals("切换学校", picker.getActionBar().getTitle());
        // a first open shows the cities of 湖北省 and the schools of 武汉市
        assertEquals("武汉市\n宜昌市\n武汉大学\n华中科技大学\n", lists(picker));
        tap(picker, R.id.smallClassList, "湖北省");
        tap(picker, R.id.smallClassListB, "武汉市");
        tap(picker, R.id.bigClassList, "华中科技大学");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestHost.follow(picker, HomeActivity.class);
        // The picked school becomes current (1352) while the cached user keeps 1351, so nothing
        // was saved.
        assertEquals(1352, Instances.GetCurrentSchool(picker).Id);
        assertEquals(1351, Instances.GetUserCache(picker).SchoolId);

        // reopened after a pick elsewhere, the lists follow the highlighted province and city
        picker = TestHost.start(SchoolClassActivity.class, intent);
        tap(picker, R.id.smallClassList, "北京市");
        tap(picker, R.id.smallClassListB, "北京市");
        tap(picker, R.id.bigClassList, "北京大学");
        picker = TestHost.start(SchoolClassActivity.class, intent);
        // The third open shows only the Beijing city and school picked in the second.
        assertEquals("北京市\n北京大学\n", lists(picker));
    }

    /** The city and school lists as shown, once loaded. */
    static String lists(Activity picker) {
        // Waits until the school list has rows, since both lists load from the server.
        TestHost.waitFor("lists", () -> ((ListView) picker.findViewById(R.id.bigClassList)).getChildCount() > 0);
        // text() ends each visible TextView with a newline, so the result lists city rows and then
        // school rows, one per line.
        return TestHost.text(picker.findViewById(R.id.smallClassListB)) + TestHost.text(picker.findViewById(R.id.bigClassList));
    }
}
