/*
 * Drives the first Home tab, a feed of same-school goods under a banner. The tests wait for the
 * first page, sort by price and heat, page on scrolling, and open a detail screen. Paging is
 * checked under a failed request, after an empty page and during a reload. The grid's scroll
 * listener is called directly, and the fragment's service is swapped for an unreachable one to
 * force the failure.
 */
package com.renvavio.schoolapp;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Fragment.StageGridFragment;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    static { new TestHost(); }

    /** Taps a sort column and waits until the grid shows the reloaded first page. */
    static void sortBy(View feed, int column) {
        feed.findViewById(column).performClick();
        // The grid container turning visible is taken as the end of the reload.
        TestHost.waitFor("reload", () -> feed.findViewById(R.id.container).getVisibility() == View.VISIBLE);
    }

    static String arrows(View feed) {
        // Joins the three column labels with their newlines removed, so any sort arrow appears
        // inside one string such as "最新价格↓人气".
        return (TestHost.text(feed.findViewById(R.id.sortNew)) + TestHost.text(feed.findViewById(R.id.sortPrice))
                + TestHost.text(feed.findViewById(R.id.sortHeat))).replace("\n", "");
    }

    /** The user scrolls the grid to its end. */
    static void scrollToEnd(AbsListView grid) {
        int n = grid.getAdapter().getCount();
        // Reports the last three items as visible: with 10 items the listener sees first 7, count
        // 3, total 10; with 2 items it sees first 0, count 2, total 2.
        shadowOf(grid).getOnScrollListener().onScroll(grid, Math.max(0, n - 3), Math.min(3, n), n);
    }

    @Test
    public void feedShowsBannerSortedGoodsPagesAndOpensDetail() throws Exception {
        HomeTest.signIn(1, 1351, "武汉大学");
        HomeActivity home;
        View feed;
        // The test relies on the lock on TestHost.server holding replies back, so the page
        // progress is read before page 1 can arrive.
        synchronized (TestHost.server) {
            home = TestHost.start(HomeActivity.class);
            feed = HomeTest.tab(home, 0);
            // with page 1 held back, the opening feed asks for no other page
            assertEquals(View.GONE, feed.findViewById(R.id.pageProgress).getVisibility());
        }
        AbsListView grid = (AbsListView) feed.findViewById(R.id.stageGrid);
        TestHost.waitFor("banner and goods", () -> feed.findViewById(R.id.banner_page).isShown()
                && grid.getAdapter().getCount() > 0);
        // The banner's circle strip has two children.
        assertEquals(2, ((ViewGroup) feed.findViewById(R.id.layout_circle_images)).getChildCount());

        sortBy(feed, R.id.sortPrice);
        // A reload after sorting yields one page of 10.
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 1; i < 10; i++) {
            GoodsDt before = (GoodsDt) grid.getAdapter().getItem(i - 1), item = (GoodsDt) grid.getAdapter().getItem(i);
            assertEquals(1351, item.SchoolId);
            assertTrue(before.GoodPrice >= item.GoodPrice);
        }
        TextView firstPrice = (TextView) grid.getChildAt(0).findViewById(R.id.price);
        // The price label shows only the integer part, so 12.9 appears as "￥12".
        assertEquals("￥" + (int) ((GoodsDt) grid.getAdapter().getItem(0)).GoodPrice, firstPrice.getText().toString());

        // a page 2 that fails on the way is asked for again by the next scroll
        Fragment page = home.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // replace returns the service it displaced, which is kept to restore it after the failed
        // request.
        Object working = TestHost.replace(page, StageGridFragment.class, "goodsServiceClient",
                TestHost.unreachable().create(GoodsService.class));
        scrollToEnd(grid);
        TestHost.waitFor("the failure", () -> !feed.findViewById(R.id.pageProgress).isShown());
        TestHost.replace(page, StageGridFragment.class, "goodsServiceClient", working);
        scrollToEnd(grid);
        // Progress shown right after the second scroll proves the failure did not stop paging.
        assertTrue(feed.findViewById(R.id.pageProgress).isShown());
        TestHost.waitFor("page 2", () -> grid.getAdapter().getCount() > 10);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        GoodsDt opened = Instances.gson.fromJson(TestHost.follow(home, DetailActivity.class).getIntent().getStringExtra("good"), GoodsDt.class);
        assertEquals(((GoodsDt) grid.getAdapter().getItem(0)).Id, opened.Id);
    }

    @Test
    public void sortArrowsToggleAndPagingStopsAfterAnEmptyPage() {
        HomeTest.signIn(5, 1352, "华中科技大学");
        // with no current school, the feed and its banner are the user's own school's
        Instances.SetCurrentSchool(RuntimeEnvironment.getApplication(), null);
        HomeActivity home = TestHost.start(HomeActivity.class);
        View feed = HomeTest.tab(home, 0);
        AbsListView grid = (AbsListView) feed.findViewById(R.id.stageGrid);
        TestHost.waitFor("goods", () -> grid.getAdapter().getCount() > 0);
        assertEquals(View.GONE, feed.findViewById(R.id.banner_page).getVisibility());
        // No arrows show before any sort column is chosen.
        assertEquals("最新价格人气", arrows(feed));

        // price starts ↓ and toggles, heat starts ↑ and toggles, new shows no arrow
        int[] columns = {R.id.sortPrice, R.id.sortPrice, R.id.sortHeat, R.id.sortHeat, R.id.sortNew, R.id.sortPrice};
        String[] shown = {"最新价格↓人气", "最新价格↑人气", "最新价格人气↑", "最新价格人气↓", "最新价格人气", "最新价格↓人气"};
        for (int i = 0; i < columns.length; i++) {
            sortBy(feed, columns[i]);
            assertEquals(shown[i], arrows(feed));
        }

        int n = grid.getAdapter().getCount();
        // Fewer than 10 goods fit in one page, so page 2 must come back empty.
        assertTrue(n < 10);
        // all goods fit on screen, so the grid itself may already have asked for page 2
        scrollToEnd(grid);
        TestHost.waitFor("empty page 2", () -> !feed.findViewById(R.id.pageProgress).isShown());
        scrollToEnd(grid);
        // After the empty page, a further scroll shows no progress and adds nothing.
        assertEquals(View.GONE, feed.findViewById(R.id.pageProgress).getVisibility());
        assertEquals(n, grid.getAdapter().getCount());

        // a scroll while a reload's page 1 is on its way asks for no other page
        feed.findViewById(R.id.sortNew).performClick();
        scrollToEnd(grid);
        assertEquals(View.GONE, feed.findViewById(R.id.pageProgress).getVisibility());
    }
}
