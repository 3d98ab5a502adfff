/*
 * Drives the category tab of Home: waits for the category list to load, checks its names, and
 * checks that tapping a row starts the goods or info results screen with a JSON condition. A
 * second test destroys Home before the list arrives and still expects the cached list to fill.
 */
package com.renvavio.schoolapp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.SearchInfoResultActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassTest {
    static { new TestHost(); }

    @Test
    public void topLevelCategoriesWithSubTitlesOpenGoodsOrInfoResults() {
        HomeTest.signIn(1, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        ListView list = (ListView) HomeTest.tab(home, 1).findViewById(R.id.initList);
        TestHost.waitFor("categories", () -> list.getChildCount() > 0);
        // The text check covers only the rows drawn so far, while the loop below reads every
        // adapter item, so both the visible subtitles and the full order are pinned.
        assertTrue(TestHost.text(list).startsWith("数码产品\n手机/电脑\n生活用品\n书籍教材/衣物鞋帽/日用百货\n"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) names.append(((GoodsClassDt) list.getItemAtPosition(i)).Name).append(' ');
        assertEquals("数码产品 生活用品 跳蚤市场 校园信息 通知公告 ", names.toString());

        Intent goods = open(home, list, 0, SearchResultActivity.class);
        assertEquals("数码产品", goods.getStringExtra("name"));
        GoodsCondition condition = Instances.gson.fromJson(goods.getStringExtra("condition"), GoodsCondition.class);
        assertEquals(1, condition.getGcid());
        assertEquals(0, condition.GoodsType);

        // Row 3 differs from row 0 in target screen and in condition: category 9 with GoodsType 1
        // goes to info results, category 1 with GoodsType 0 to goods results.
        Intent info = open(home, list, 3, SearchInfoResultActivity.class);
        condition = Instances.gson.fromJson(info.getStringExtra("condition"), GoodsCondition.class);
        assertEquals(9, condition.getGcid());
        assertEquals(1, condition.GoodsType);
    }

    /** Home closed before the category list comes: the list is kept and nothing breaks. */
    @Test
    public void leavingBeforeTheCategoriesCome() {
        HomeTest.signIn(1, 1351, "武汉大学");
        // Clearing the cached list makes Home fetch it again, and the wait below ends only once
        // that fetch has stored it.
        Instances.goodsClassDtList = null;
        synchronized (TestHost.server) {
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        }
        TestHost.waitFor("the categories", () -> Instances.goodsClassDtList != null);
        SearchTest.settle();
    }

    /**
     * Clicks the visible child at that position, so the row must already be drawn, then returns
     * the intent Home started after checking its target class.
     */
    static Intent open(HomeActivity home, ListView list, int position, Class<?> screen) {
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return HomeTest.started(home, screen);
    }
}
