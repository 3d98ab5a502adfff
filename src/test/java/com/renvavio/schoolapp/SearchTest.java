/*
 * Drives the search and browse screens end to end against the backend. It covers keyword search
 * scoped to the school or the city, category results narrowed through the filter menu, and a
 * seller's page with its header, price sort and paging. It also pages info posts by pulling the
 * list up and down. Items are published through TestHost before the screens open and screen text
 * is read through TestHost.text; drag and settle feed touch gestures and let the main looper run
 * so server answers land.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.FilterPopActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.QueryPopActivity;
import com.renvavio.schoolapp.Activity.SearchInfoResultActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    static { new TestHost(); }

    @Test
    public void searchKeyInSchoolOrCity() {
        TestHost.signedIn(1, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuSearch));
        QueryPopActivity pop = TestHost.follow(home, QueryPopActivity.class);
        // With no key entered, confirm opens nothing.
        pop.findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(pop).getNextStartedActivity());
        SearchResultActivity school = search(pop, "数学", false);
        TestHost.waitFor("school results", () -> TestHost.text(school).contains("高等数学教材"));
        // The school scope leaves out an item that the city scope finds below.
        assertFalse(TestHost.text(school).contains("考研数学资料"));
        SearchResultActivity city = search(pop, "数学", true);
        // The trailing newline matches a text view holding exactly this name.
        TestHost.waitFor("city results", () -> TestHost.text(city).contains("考研数学资料\n"));
        assertTrue(TestHost.text(city).contains("高等数学教材"));
        // A new key given to the open results must drop the textbook item while the exam item
        // stays.
        city.queryData("考研");
        TestHost.waitFor("narrowed", () -> !TestHost.text(city).contains("高等数学教材")
                && TestHost.text(city).contains("考研数学资料"));
    }

    @Test
    public void categoryResultsFilteredBySubCategories() {
        SearchResultActivity results = openCategory("生活用品", SearchResultActivity.class);
        TestHost.waitFor("category results", () -> TestHost.text(results).contains("羽绒服 M码"));
        FilterPopActivity filter = filter(results, "书籍教材");
        // Read after confirm: the filter screen is finishing but its views still hold the offered
        // sub-categories.
        String offered = TestHost.text(filter);
        // Passing offered as the message shows the whole offered text when the check fails.
        assertTrue(offered, offered.contains("日用百货") && !offered.contains("手机"));
        TestHost.waitFor("filtered", () -> !TestHost.text(results).contains("羽绒服 M码")
                && TestHost.text(results).contains("考研数学资料"));
        assertTrue(TestHost.text(results).contains("高等数学教材"));
        // opened with no extras, the filter offers the top categories
        assertTrue(TestHost.start(FilterPopActivity.class).findViewById(R.id.filterGrid).isShown());
    }

    @Test
    public void sellerResultsHeaderSortAndPaging() {
        TestHost.signedIn(2, 1351, "武汉大学");
        // Eleven more goods by user 1, priced 0 to 10 and named 翻页书0 to 翻页书10.
        publish(false, 11, 1, 4, 5, "翻页书");
        SearchResultActivity found = search(TestHost.start(QueryPopActivity.class), "护眼台灯", false);
        AdapterView<?> hit = found.findViewById(R.id.stageGrid);
        // Exactly one search hit is expected, and tapping it opens its detail.
        TestHost.waitFor("search results", () -> hit.getChildCount() == 1);
        hit.performItemClick(hit.getChildAt(0), 0, 0);
        DetailActivity detail = TestHost.follow(found, DetailActivity.class);
        detail.findViewById(R.id.userLn).performClick();
        SearchResultActivity seller = TestHost.follow(detail, SearchResultActivity.class);
        // The header shows the seller's name, school and item count, one text view per line.
        TestHost.waitFor("seller header", () -> TestHost.text(seller).contains("小明\n武汉大学\n全部数量："));
        assertEquals("分享：2", ((TextView) seller.findViewById(R.id.shareNum)).getText().toString());

        AdapterView<?> grid = seller.findViewById(R.id.stageGrid);
        TestHost.waitFor("first page", () -> grid.getAdapter().getCount() == 10);
        // Each of the five drags runs from the bottom edge to the top of the grid, scrolling
        // towards the end so the next page loads.
        for (int i = 0; i < 5; i++) drag(grid, grid.getHeight() - 1, 1 - grid.getHeight());
        View loading = seller.findViewById(R.id.pageProgress);
        TestHost.waitFor("next page", () -> loading.getVisibility() == View.GONE);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((GoodsDt) grid.getAdapter().getItem(i)).Id);
        // At least 15 items means a second page was appended to the first ten.
        assertTrue(ids.size() >= 15);
        // With the count equal to the set size, no item arrived twice across pages.
        assertEquals(grid.getAdapter().getCount(), ids.size());

        TextView arrow = seller.findViewById(R.id.sortPriceArr);
        // The first click sorts by price descending and shows ↓; the second flips to ascending
        // with ↑.
        for (String dir : new String[]{"↓", "↑"}) {
            // (a page still loading when the sort changes would be added to the new order)
            TestHost.waitFor("no page loading", () -> loading.getVisibility() == View.GONE);
            seller.findViewById(R.id.sortPrice).performClick();
            assertEquals(dir, arrow.getText().toString());
            // A visible container is taken as the new order having loaded.
            TestHost.waitFor("sorted", () -> seller.findViewById(R.id.container).getVisibility() == View.VISIBLE);
            for (int i = 1; i < grid.getAdapter().getCount(); i++) {
                double d = ((GoodsDt) grid.getAdapter().getItem(i)).GoodPrice - ((GoodsDt) grid.getAdapter().getItem(i - 1)).GoodPrice;
                // Each neighbouring pair is checked: for ↓ the price may not rise, for ↑ it may
                // not fall.
                assertTrue(dir.equals("↓") ? d <= 0 : d >= 0);
            }
            settle();
        }
    }

    @Test
    public void infoResultsPullDownPullUpAndFilter() {
        // Eleven info posts by user 2, one more than the first page of ten.
        publish(true, 11, 2, 9, 11, "寻物启事");
        SearchInfoResultActivity results = openCategory("校园信息", SearchInfoResultActivity.class);
        PullToRefreshListView pull = results.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        TestHost.waitFor("first page", () -> items(list) == 10);
        // Selecting the last row of the first page puts the list at its end, so the upward drag
        // pulls up for more.
        list.setSelection(9);
        // From y 360 up by 320 pixels, in moves of 20.
        drag(pull, 360, -320);
        TestHost.waitFor("next page", () -> items(list) > 10);
        list.setSelection(0);
        // A downward drag at the top pulls to refresh, which reloads only the first ten.
        drag(pull, 20, 320);
        TestHost.waitFor("reloaded", () -> items(list) == 10);
        filter(results, "兼职招聘");
        TestHost.waitFor("filtered", () -> TestHost.text(results).contains("周末发传单兼职"));
        String shown = TestHost.text(results);
        // Only posts of the chosen sub-category remain; the 寻物启事 posts are gone.
        assertTrue(shown, shown.contains("招聘初中数学家教") && !shown.contains("寻物启事"));
    }

    /**
     * The header for a seller the server does not know (404) stays hidden; the list says nothing
     * found. A seller who signed up without a head picture gets the header.
     */
    @Test
    public void unknownOrHeadlessSeller() {
        TestHost.signedIn(1, 1351, "武汉大学");
        // Seller id 9999 is expected to be unknown to the server; type user asks for a seller's
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", " 无名")
                .putExtra("type", "user").putExtra("condition", "{\"State\":1,\"userId\":9999}");
        SearchResultActivity seller = TestHost.start(SearchResultActivity.class, intent);
        // The count reads 0 once the server has answered.
        TestHost.waitFor("answers", () -> TestHost.text(seller).contains("全部数量：0"));
        settle();
        assertEquals(View.GONE, seller.findViewById(R.id.userHolder).getVisibility());
        assertTrue(TestHost.text(seller).contains("暂无内容"));

        UserInfoDt headless = new UserInfoDt();
        // A unique QQ id makes register create a new account, with no head picture set.
        headless.QQLogin = "QQ" + System.nanoTime();
        headless.NickName = "无头像";
        int id = TestHost.register(headless).Id;
        // A copy of the first intent, with only the condition switched to the new user's id.
        SearchResultActivity plain = TestHost.start(SearchResultActivity.class,
                new Intent(intent).putExtra("condition", "{\"State\":1,\"userId\":" + id + "}"));
        TestHost.waitFor("header", () -> TestHost.text(plain).contains("无头像"));
    }

    /**
     * Types the key, ticks n2 for the city scope or n1 for the school scope, confirms and follows
     * to the results screen.
     */
    static SearchResultActivity search(QueryPopActivity pop, String key, boolean city) {
        ((EditText) pop.findViewById(R.id.searchEdit)).setText(key);
        ((RadioButton) pop.findViewById(city ? R.id.n2 : R.id.n1)).setChecked(true);
        pop.findViewById(R.id.confirm).performClick();
        return TestHost.follow(pop, SearchResultActivity.class);
    }

    /** Home tab 2, a tap on the named top category; returns the results screen it opens. */
    static <T extends Activity> T openCategory(String name, Class<T> type) {
        TestHost.signedIn(1, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        ListView classes = home.findViewById(R.id.initList);
        // Categories load from the server, so the adapter may be null or empty at first.
        TestHost.waitFor("categories", () -> classes.getAdapter() != null && classes.getAdapter().getCount() > 0);
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            // Every row with the name is clicked, passing a null view and the position as id; if
            // none matches, follow fails.
            if (name.equals(((GoodsClassDt) classes.getAdapter().getItem(i)).Name)) classes.performItemClick(null, i, i);
        }
        return TestHost.follow(home, type);
    }

    /** The filter menu: toggles the named sub-category and confirms. */
    static FilterPopActivity filter(Activity results, String name) {
        results.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        FilterPopActivity filter = TestHost.follow(results, FilterPopActivity.class);
        ViewGroup grid = filter.findViewById(R.id.filterGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // startsWith is used because each child's text ends with the newline that text() adds.
            if (TestHost.text(grid.getChildAt(i)).startsWith(name)) grid.getChildAt(i).performClick();
        }
        filter.findViewById(R.id.confirm).performClick();
        // Confirm finishes the filter screen.
        assertTrue(filter.isFinishing());
        Instances.ResetSelected();
        return filter;
    }

    static void publish(boolean info, int n, int user, int gc, int gc1, String name) {
        for (int i = 0; i < n; i++) {
            AddGoodDt dt = new AddGoodDt();
            dt.UserId = user;
            // Names are name plus index and the price equals the index, so n items cost 0 to n -
            // 1.
            dt.GoodName = name + i;
            dt.GoodPrice = i;
            dt.GCId = gc;
            dt.GCId1 = gc1;
            dt.Tel = "13800000000";
            // Each publish waits for the server's id before the next one starts.
            TestHost.publish(dt, info);
        }
    }

    static int items(ListView list) {
        // getCount includes the header and footer views the list holds, so they are taken off to
        // count items.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger dragged from y to y + dy in 16 moves, then lifted. */
    static void drag(View v, int y, int dy) {
        // Runs queued main-looper work for 100 ms before the gesture starts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Move i lands at y + i*dy/16 with integer division, at t + 20i ms; for dy -320 each move
        // is 20 pixels up.
        for (int i = 1; i <= 16; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + i * dy / 16, 0));
        // The lift comes 400 ms after the press, at the full distance even when dy is not a
        // multiple of 16.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y + dy, 0));
        settle();
    }

    /** Lets frames run and server answers arrive. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the server's threads time to answer between looper runs.
            SystemClock.sleep(60);
        }
    }
}
