/*
 * Exercises the goods detail screen against the test backend. Items are published directly, and a
 * second user opens them by tapping the Home feed. Each test then checks the shown fields, contact
 * actions, sharing, favourites, or the owner's deal-state, edit and delete menu. Helpers publish,
 * read an item back through the page query, open it from the feed, and read menu ids and icon
 * resources.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.GoodEditActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    static { new TestHost(); }

    /** Publishes through the backend: goods with all contacts and two photos, or info with QQ only. */
    static int publish(boolean info, int userId, int gcId, int gcId1, String name) {
        AddGoodDt g = new AddGoodDt();
        g.UserId = userId;
        g.GoodName = name;
        g.Detail = "详情" + name;
        g.GCId = gcId;
        g.GCId1 = gcId1;
        // QQ, WeChat and phone all derive from the user id, so user 1 gets QQ "101", WeChat "wx1"
        // and phone "13900000001", the values the detail test looks for.
        g.QQ = "10" + userId;
        // Info posts skip price, condition, images and the other contacts, which leaves QQ as
        // their only contact.
        if (!info) {
            g.GoodPrice = 12.9;
            g.GoodSubPrice = 8.5;
            g.GoodFace = 2;
            g.WeChat = "wx" + userId;
            g.Tel = "1390000000" + userId;
            g.Image1 = "p1.png";
            g.Image2 = "p2.png";
        }
        return TestHost.publish(g, info);
    }

    /** The item as the backend holds it (PageGood by owner and name); null once deleted. */
    static GoodsDt server(int userId, int goodsType, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("UserId", userId);
        m.put("GoodsType", goodsType);
        m.put("Key", name);
        // The first match is taken, so a name must be unique for its owner and type for the lookup
        // to find the intended item.
        List<GoodsDt> found = TestHost.page(m);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the item in the same-school feed (tab 1), as a user opens it. */
    static DetailActivity openFromFeed(int goodId) {
        HomeActivity home = TestHost.start(HomeActivity.class);
        AdapterView<?> grid = home.findViewById(R.id.stageGrid);
        // A one-element array lets the lambda record the position; the loop keeps the last
        // matching index, and the wait ends as soon as any match appears.
        int[] pos = {-1};
        TestHost.waitFor("the item in the feed", () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if (((GoodsDt) grid.getAdapter().getItem(i)).Id == goodId) pos[0] = i;
            return pos[0] >= 0;
        });
        // The click passes no view and id 0; only the position picks the item.
        grid.performItemClick(null, pos[0], 0);
        return TestHost.follow(home, DetailActivity.class);
    }

    static List<Integer> menuIds(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // The activity fills the fake menu itself, so the ids come out in inflation order, which
        // the owner test compares as an ordered list.
        activity.onCreateOptionsMenu(menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    static int icon(ImageView view) {
        // Returns the resource id the shown drawable was built from, so icon states compare
        // directly against R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goodsDetailShowsTheItemAndItsContacts() {
        // User 1 publishes and user 2 views, so the screen shows the non-owner view with every
        // contact.
        int id = publish(false, 1, 1, 2, "详情台灯");
        TestHost.signedIn(2, 1351, "武汉大学");
        DetailActivity d = openFromFeed(id);
        String text = TestHost.text(d);
        for (String s : new String[]{" 物品详情", "详情台灯", "￥12", "8元", "很新", "Sales", "手机", "1 天", "围观 0",
                "详情详情台灯", "小明", "武汉大学", "wx1", "101", "13900000001"})
            assertTrue(s + " in " + text, text.contains(s));
        ViewPagerEx slides = d.findViewById(R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter repeats its pages endlessly; getRealCount gives the two published
        // images.
        assertEquals(2, ((InfinitePagerAdapter) slides.getAdapter()).getRealCount());

        ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        d.findViewById(R.id.weChat).performClick();
        assertEquals("微信号码已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("wx1", clipboard.getText().toString());
        d.findViewById(R.id.qq).performClick();
        assertEquals("QQ号码已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("101", clipboard.getText().toString());
        d.findViewById(R.id.tel).performClick();
        // The phone contact starts an ACTION_CALL intent on a tel: URI, which the shadow records
        // instead of dialling.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getDataString());

        d.findViewById(R.id.userLn).performClick();
        SearchResultActivity seller = TestHost.follow(d, SearchResultActivity.class);
        TestHost.waitFor("the seller's goods", () -> TestHost.text(seller).contains("详情台灯"));
        // The first visit counted one view (Around).
        assertTrue(TestHost.text(openFromFeed(id)).contains("围观 1"));
    }

    @Test
    public void shareOpensTheShareSheetWithTitleTextLinkAndImage() {
        int id = publish(false, 2, 1, 2, "分享耳机");
        TestHost.signedIn(1, 1351, "武汉大学");
        DetailActivity d = openFromFeed(id);
        d.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("同校卖,分享耳机", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("来自同校卖的分享(http://www.schoolmarket.example/app/)：分享耳机\n"
                        + "http://www.schoolmarket.example/app/\n" + Instances.ImageBaseUrl + "p1.png",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteTogglesBetweenCollectedAndNot() {
        int id = publish(false, 1, 1, 2, "收藏台灯");
        TestHost.signedIn(2, 1351, "武汉大学");
        ImageView fav = openFromFeed(id).findViewById(R.id.favourite);
        // The test treats an attached click listener as the sign that the IsColl answer has
        // arrived, so the first icon check is meaningful.
        TestHost.waitFor("IsColl", fav::hasOnClickListeners);
        assertEquals(R.drawable.school_nofav, icon(fav));
        fav.performClick();
        TestHost.waitFor("collected", () -> icon(fav) == R.drawable.school_fav);

        // A fresh screen shows the collected icon, so the state comes from the backend rather than
        // from the first screen.
        ImageView again = openFromFeed(id).findViewById(R.id.favourite);
        TestHost.waitFor("IsColl 1 on opening", () -> icon(again) == R.drawable.school_fav);
        again.performClick();
        TestHost.waitFor("no longer collected", () -> icon(again) == R.drawable.school_nofav);
    }

    @Test
    public void ownerMenuSetsDealStatesEditsAndDeletesOthersGetReport() {
        int id = publish(false, 1, 1, 2, "状态台灯");
        TestHost.signedIn(2, 1351, "武汉大学");
        // A non-owner's menu holds only the report item.
        assertEquals(Arrays.asList(R.id.dealAgainst), menuIds(openFromFeed(id)));

        TestHost.signedIn(1, 1351, "武汉大学");
        DetailActivity own = openFromFeed(id);
        assertEquals(Arrays.asList(R.id.dealNormal, R.id.dealState1, R.id.dealState2, R.id.dealStateDelete, R.id.edit),
                menuIds(own));
        TextView label = own.findViewById(R.id.dealStateTv);
        // Each row holds a menu id, the label text to wait for, and the DealState the backend must
        // then store: 2 for reserved, 3 for sold, 1 for back on sale.
        Object[][] steps = {{R.id.dealState1, "已预约", 2}, {R.id.dealState2, "已售", 3}, {R.id.dealNormal, "Sales", 1}};
        for (Object[] step : steps) {
            own.onOptionsItemSelected(new RoboMenuItem((Integer) step[0]));
            TestHost.waitFor((String) step[1], () -> step[1].equals(label.getText().toString()));
            assertEquals(step[2], server(1, 0, "状态台灯").DealState);
        }

        own.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(GoodEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, Instances.gson.fromJson(edit.getStringExtra("good"), GoodsDt.class).Id);
        // Finishing is checked only after the main looper has run 200 ms of posted work.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(own.isFinishing());

        DetailActivity del = openFromFeed(id);
        del.onOptionsItemSelected(new RoboMenuItem(R.id.dealStateDelete));
        TestHost.waitFor("刪除成功", () -> "刪除成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(del.isFinishing());
        // After deletion the page query finds nothing, so server returns null.
        assertNull(server(1, 0, "状态台灯"));
    }
}
