/*
 * Drives the third Home tab: a category strip, a header with the category name and the seller and
 * goods totals, a seller grid for goods categories, and a list for info categories. Tapping a grid
 * row opens that seller's goods search, and an info row opens its detail. Paging is checked for an
 * empty second page and for a full one, and a failed summary after Home closes must not break
 * anything.
 */
package com.renvavio.schoolapp;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Fragment.FindGridFragment;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindTest {
    static { new TestHost(); }

    @Test
    public void stripHeaderSellerGridAndInfoList() {
        HomeTest.signIn(1, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        View find = HomeTest.tab(home, 2);
        AdapterView<?> strip = (AdapterView<?>) find.findViewById(R.id.gridview);
        AbsListView grid = (AbsListView) find.findViewById(R.id.stageGrid);
        TextView className = (TextView) find.findViewById(R.id.className);
        TestHost.waitFor("first category", () -> className.length() > 0 && grid.getAdapter().getCount() > 0);
        // The strip has three entries, and the first one's name heads the grid on opening.
        assertEquals(3, strip.getChildCount());
        assertEquals("餐饮美食", className.getText().toString());
        Set<Integer> sellers = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) sellers.add(((GoodsDt) grid.getAdapter().getItem(i)).UserId);
        // The seller total counts distinct UserIds among the loaded items, and the goods total
        // counts all items.
        assertEquals(sellers.size() + "家", TestHost.text(find.findViewById(R.id.total)).trim());
        assertEquals(grid.getAdapter().getCount() + "个商品", TestHost.text(find.findViewById(R.id.goodsNum)).trim());
        GoodsDt first = (GoodsDt) grid.getAdapter().getItem(0);
        // The grid text begins with the first item's seller name, so rows are drawn per seller.
        assertTrue(TestHost.text(grid).startsWith(first.UserName + "\n"));

        // fewer goods than a page: one more page comes back empty, after which scrolling asks for none
        View pageProgress = find.findViewById(R.id.pageProgress);
        FeedTest.scrollToEnd(grid);
        TestHost.waitFor("empty page 2", () -> !pageProgress.isShown());
        FeedTest.scrollToEnd(grid);
        assertEquals(View.GONE, pageProgress.getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent seller = HomeTest.started(home, SearchResultActivity.class);
        assertEquals("user", seller.getStringExtra("type"));
        // The search title is the seller name with a leading space, and the condition carries the
        // seller's id.
        assertEquals(" " + first.UserName, seller.getStringExtra("name"));
        assertEquals(first.UserId, Instances.gson.fromJson(seller.getStringExtra("condition"), GoodsCondition.class).getUserId());

        // Strip entry 2 is an info category: its list replaces the grid, and its rows open
        // InfoDetailActivity with GoodsType 1 and subcategory 10.
        strip.performItemClick(strip.getChildAt(2), 2, 0);
        AbsListView info = (AbsListView) find.findViewById(R.id.infoList);
        TestHost.waitFor("info list", () -> info.isShown() && info.getCount() > 0 && "兼职招聘".contentEquals(className.getText()));
        assertEquals(View.GONE, grid.getVisibility());
        info.performItemClick(info.getChildAt(0), 0, 0);
        GoodsDt post = Instances.gson.fromJson(HomeTest.started(home, InfoDetailActivity.class).getStringExtra("good"), GoodsDt.class);
        assertEquals(1, post.GoodsType);
        assertEquals(10, post.GCId1);

        // back to goods, now more than a page: none is asked for beside page 1, and the page
        // progress goes once page 2 has come
        SearchTest.publish(false, 20, 3, 1000, 1001, "套餐");
        // Inside the server lock, the switch back to the first entry is made and settled before
        // page 1 can arrive, so the progress must still be hidden.
        synchronized (TestHost.server) {
            strip.performItemClick(strip.getChildAt(0), 0, 0);
            SearchTest.settle();
            assertEquals(View.GONE, pageProgress.getVisibility());
        }
        TestHost.waitFor("page 1", () -> grid.getAdapter().getCount() == 10);
        FeedTest.scrollToEnd(grid);
        // Exactly 20 items after page 2, and the progress is hidden again once it has come.
        TestHost.waitFor("page 2", () -> grid.getAdapter().getCount() == 20);
        assertEquals(View.GONE, pageProgress.getVisibility());
    }

    /** Home closed before a failed category summary comes back: nothing breaks. */
    @Test
    public void leavingBeforeAFailedSummary() throws Exception {
        HomeTest.signIn(1, 1351, "武汉大学");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AdapterView<?> strip = (AdapterView<?>) HomeTest.tab(home.get(), 2).findViewById(R.id.gridview);
        TestHost.waitFor("the strip", () -> strip.getChildCount() == 3);
        TestHost.replace(home.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2"),
                FindGridFragment.class, "goodsService", TestHost.unreachable().create(GoodsService.class));
        strip.performItemClick(strip.getChildAt(1), 1, 0);
        // The sleep gives the failing call time to start before Home is torn down.
        Thread.sleep(300);
        home.pause().stop().destroy();
        SearchTest.settle();
    }
}
