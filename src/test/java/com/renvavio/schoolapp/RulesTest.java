/*
 * Checks the category lookups and condition names kept as statics on Instances and Enums, using a
 * hand-built category list. The shared category list and user type are saved when each test
 * instance is built and put back after every test, so the edits here stay inside the test.
 */
package com.renvavio.schoolapp;

import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Utils.Enums;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static { new TestHost(); }

    /**
     * JUnit builds a fresh instance for each test, so these hold the values that stood just before
     * that test.
     */
    private final List<GoodsClassDt> saved = Instances.goodsClassDtList;
    private final String savedType = Instances.USER_TYPE;

    @After
    public void restore() {
        Instances.goodsClassDtList = saved;
        Instances.USER_TYPE = savedType;
    }

    static GoodsClassDt gc(int id, String name, int parent, int state) {
        GoodsClassDt dt = new GoodsClassDt();
        dt.Id = id;
        dt.Name = name;
        dt.ParentId = parent;
        dt.State = state;
        return dt;
    }

    static List<Integer> ids(List<GoodsClassDt> list) {
        List<Integer> ids = new ArrayList<>();
        for (GoodsClassDt dt : list) ids.add(dt.Id);
        return ids;
    }

    @Test
    public void categoryLookups() {
        Instances.goodsClassDtList = null;
        assertEquals(null, Instances.getGoodsClassDtParent(0, 1000));
        assertEquals(null, Instances.getLimitClassDtParentPub(0));
        assertEquals("", Instances.getSelectedTitle());
        Instances.goodsClassDtList = Arrays.asList(gc(1, "数码", 0, 1), gc(2, "手机", 1, 1), gc(3, "电脑", 1, 1),
                gc(7, "市场", 0, 2), gc(9, "信息", 0, 3), gc(999, "服务", 0, 1), gc(1000, "商家", 0, 1),
                gc(1001, "餐饮", 1, 1));

        // Top-level rows of any State come back except id 1000, giving 1, 7, 9 and 999; under
        // parent 1 the row 1001 is kept.
        assertEquals(Arrays.asList(1, 7, 9, 999), ids(Instances.getGoodsClassDtParent(0, 1000)));
        assertEquals(Arrays.asList(2, 3, 1001), ids(Instances.getGoodsClassDtParent(1, 1000)));

        Instances.USER_TYPE = "2";
        // With USER_TYPE "2" only State 1 parents other than 1000 are offered; with "1" the id
        // 1000 joins them.
        assertEquals(Arrays.asList(1, 999), ids(Instances.getLimitClassDtParentPub(0)));
        assertEquals(Arrays.asList(2, 3), ids(Instances.getLimitClassDtParentPub(1)));
        Instances.USER_TYPE = "1";
        assertEquals(Arrays.asList(1, 999, 1000), ids(Instances.getLimitClassDtParentPub(0)));

        assertEquals("", Instances.getSelectedTitle());
        Instances.goodsClassDtList.get(1).isChecked = true;
        assertEquals("手机", Instances.getSelectedTitle());
        Instances.goodsClassDtList.get(2).isChecked = true;
        // Checked names are joined with a slash in list order.
        assertEquals("手机/电脑", Instances.getSelectedTitle());

        // getSubTitle joins every child of the parent whether checked or not; parent 2 has none,
        // which gives an empty string.
        assertEquals("手机/电脑/餐饮", Instances.getSubTitle(1));
        assertEquals("", Instances.getSubTitle(2));
    }

    @Test
    public void conditionNames() {
        String[] names = {"适用", "全新", "很新", "完好", "适用", "能用"};
        // Indexes 0 and 4 are expected to give the same name.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], Enums.getNewName(i));
    }
}
