/*
 * Robolectric test of home's "mine" tab for seed user 5, covering own goods, the flip to info
 * posts, the collection, paging and opening details. A cookie handler installed as the JVM default
 * records the path and query of each HTTP request, and lastPage takes the highest page= value seen
 * for an endpoint. pagingStops scrolls until the list stops growing, then scrolls twice more and
 * requires that no higher page was requested. The default handler is reset to null in finally, so
 * later tests record nothing.
 */
package com.renvavio.schoolapp;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Rda.CollService;
import com.renvavio.schoolapp.Rda.Rest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    static { new TestHost(); }

    /** The calls that reached the stand-in: HttpURLConnection asks the cookie handler once a request. */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts successful setup answers; a failed call rethrows instead.
     */
    int answers;

    <T> Callback<T> counted() {
        return new Callback<T>() {
            public void success(T t, Response response) { answers++; }
            public void failure(RetrofitError error) { throw error; }
        };
    }

    int lastPage(String call) {
        int last = 0;
        synchronized (calls) {
            // For each recorded call on that path, the regex keeps only the digits after page=, so
            // a query holding page=2 yields 2, and the maximum over all calls is kept.
            for (String c : calls) if (c.startsWith(call + "?")) last = Math.max(last, Integer.parseInt(c.replaceAll(".*page=(\\d+).*", "$1")));
        }
        return last;
    }

    static void scrollAndSettle(AbsListView list) throws InterruptedException {
        // Ten rounds of a 40 ms sleep plus waitFor give the requests started by the scroll about
        // 400 ms to be answered and delivered before the count is read.
        FeedTest.scrollToEnd(list);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            TestHost.waitFor("idle", () -> true);
        }
    }

    /** Scrolls to the end until no more items come, then twice more: no later page is asked for. */
    void pagingStops(AbsListView list, String call) throws InterruptedException {
        int count;
        // The loop ends at the first scroll that adds no items.
        do {
            count = list.getCount();
            scrollAndSettle(list);
        } while (list.getCount() > count);
        int last = lastPage(call);
        // More than one page must have been requested, or the unchanged page number below would
        // prove nothing.
        assertTrue(last > 1);
        scrollAndSettle(list);
        scrollAndSettle(list);
        assertEquals(last, lastPage(call));
    }

    static void reloaded(View mine) {
        // The tab's container becomes visible again once a reload has its answer.
        TestHost.waitFor("list", () -> mine.findViewById(R.id.container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void profileOwnPostsFlipCollectionPagingAndDetail() throws InterruptedException {
        // seed user 5 has one goods item and one info post: six more goods make two pages of five,
        // and one collected item fills "my collection"
        for (int i = 0; i < 6; i++) {
            AddGoodDt good = new AddGoodDt();
            good.UserId = 5;
            good.GoodName = "mine" + i;
            TestHost.publish(good, false);
        }
        // Adds a collected item for user 5 before any screen opens, so "my collection" has
        // something to show.
        Rest.create(CollService.class).coll(5, 1, 1, counted());
        TestHost.waitFor("set up", () -> answers == 1);
        // The handler is installed after setup, so only requests made by the screen are recorded.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                calls.add(uri.getPath() + "?" + uri.getQuery());
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            TestHost.signedIn(5, 1352, "华中科技大学");    // without a head picture
            HomeActivity home = TestHost.start(HomeActivity.class);
            View mine = HomeTest.tab(home, 3);
            AbsListView list = (AbsListView) mine.findViewById(R.id.mineList);
            reloaded(mine);
            assertTrue(TestHost.text(mine).startsWith("user5\n华中科技大学\n商品\n我的收藏\n"));
            pagingStops(list, "/api/Goods/PageGood");
            assertTrue(list.getCount() > 5);
            // Every loaded item, on all pages, must belong to the signed-in user.
            for (int i = 0; i < list.getCount(); i++) assertEquals(5, ((GoodsDt) list.getItemAtPosition(i)).UserId);
            // Tapping the first own goods item opens the goods detail; after the flip the same tap
            // opens the info detail.
            list.performItemClick(list.getChildAt(0), 0, 0);
            HomeTest.started(home, DetailActivity.class);

            // mineGood toggles between goods and info, and its text names the kind now shown.
            Button flip = (Button) mine.findViewById(R.id.mineGood);
            flip.performClick();
            reloaded(mine);
            assertEquals("资讯", flip.getText().toString());
            assertTrue(TestHost.text(list).contains("周末发传单兼职"));
            list.performItemClick(list.getChildAt(0), 0, 0);
            HomeTest.started(home, InfoDetailActivity.class);
            flip.performClick();
            reloaded(mine);
            assertEquals("商品", flip.getText().toString());

            mine.findViewById(R.id.myCollection).performClick();
            reloaded(mine);
            assertTrue(TestHost.text(list).contains("iPhone 6 九成新"));
            // The collection list pages too, and must stop asking once it is exhausted.
            pagingStops(list, "/api/Goods/PageCollGood");
        } finally {
            CookieHandler.setDefault(null);
        }
    }
}
