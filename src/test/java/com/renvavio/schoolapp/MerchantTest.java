/*
 * Robolectric test of the merchant goods screen and its paging. newSeller registers a seller, sets
 * school 1401 through UserInfoService and blocks until the callback stores the user. The test
 * publishes twelve items for that seller, then opens MerGoodsActivity with a GoodsCondition for
 * that category and school. It drags the grid until every name has been loaded. Tapping an item
 * must then open a search result for the seller's own goods.
 */
package com.renvavio.schoolapp;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.renvavio.schoolapp.Activity.MerGoodsActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    static { new TestHost(); }

    /** A new seller at a school no other test uses (北京大学), through SsoRegist and School. */
    static int newSeller() {
        UserInfoDt sso = new UserInfoDt();
        sso.QQLogin = "QQ-merchant-test";
        sso.NickName = "北大商家";
        sso.Head = Instances.ImageBaseUrl + "head3.png";
        // The Id of the registered user is what the School call and the published items refer to.
        int id = TestHost.register(sso).Id;
        AtomicReference<UserInfoDt> user = new AtomicReference<>();
        Rest.create(UserInfoService.class).school(id, 1401, new Callback<UserInfoDt>() {
            public void success(UserInfoDt u, Response r) { user.set(u); }
            // A failed School call rethrows the RetrofitError, so the test fails at once instead
            // of running into waitFor's limit.
            public void failure(RetrofitError e) { throw e; }
        });
        // The callback arrives on another thread; the AtomicReference carries the user across, and
        // waitFor polls until it is set.
        TestHost.waitFor("School", () -> user.get() != null);
        return id;
    }

    /** A finger dragged up the grid. */
    static void drag(AdapterView<?> grid) {
        long t = SystemClock.uptimeMillis();
        // The swipe goes down at y=400, then moves every 20 px from 380 to 0 at time t+400−y
        // (y=380 at t+20, y=0 at t+400), then lifts at t+500, giving a steady upward drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20)
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    @Test
    public void merchantGoodsPageByScrollingAndOpenTheSellersGoods() {
        int seller = newSeller();
        Set<String> expected = new TreeSet<>();
        // With ten items to a page, twelve items put the last two on a second page.
        for (int i = 1; i <= 12; i++) {
            DetailTest.publish(false, seller, 1000, 1001, "套餐" + i);
            expected.add("套餐" + i);
        }
        GoodsCondition condition = new GoodsCondition();
        condition.setGcid(1001);
        condition.setSchoolId(1401);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerGoodsActivity.class);
        intent.putExtra("name", " 餐饮美食");
        intent.putExtra("condition", Instances.gson.toJson(condition));
        MerGoodsActivity m;
        // Holding TestHost.server's monitor during start keeps the first page from being answered
        // until the block ends.
        synchronized (TestHost.server) {
            m = TestHost.start(MerGoodsActivity.class, intent);
            // with page 1 held back, the opening grid asks for no other page
            assertEquals(View.GONE, m.findViewById(R.id.pageProgress).getVisibility());
        }
        assertEquals(" 餐饮美食", m.getActionBar().getTitle());
        AdapterView<?> grid = m.findViewById(R.id.stageGrid);

        // Ten a page: scrolling to the end brings the second page.
        Set<String> shown = new TreeSet<>();
        // Each poll drags once more and adds every loaded name. Because the TreeSet ignores order
        // and duplicates, the loop ends once all twelve names have appeared.
        TestHost.waitFor("both pages", () -> {
            drag(grid);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) shown.add(((GoodsDt) grid.getAdapter().getItem(i)).GoodName);
            return shown.equals(expected);
        });
        String text = TestHost.text(m);
        // The seller's items are new, so the header shows the nickname with zero views,
        // collections and shares.
        assertTrue(text, text.contains("北大商家\n围观 0\n收藏：0\n分享：0"));

        // Any item opens the seller's goods as a search result: type "user", the nickname with a
        // leading space, and a condition whose UserId is the seller.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user", next.getStringExtra("type"));
        assertEquals(" 北大商家", next.getStringExtra("name"));
        assertEquals(seller, Instances.gson.fromJson(next.getStringExtra("condition"), GoodsCondition.class).getUserId());
    }
}
