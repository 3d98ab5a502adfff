/*
 * Opens the goods and info edit forms from their detail screens, as the owner's list would, and
 * checks three things: the fields are prefilled, saving updates the backend item in place, and
 * incomplete input is refused. PublishTest supplies the helpers that create items, set fields, add
 * photos and check refusals; the result is read back by starting a detail screen on the saved
 * item.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.GoodEditActivity;
import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Activity.InfoGoodEditActivity;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static com.renvavio.schoolapp.PublishTest.create;
import static com.renvavio.schoolapp.PublishTest.find;
import static com.renvavio.schoolapp.PublishTest.refuses;
import static com.renvavio.schoolapp.PublishTest.set;
import static com.renvavio.schoolapp.PublishTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    static { new TestHost(); }

    @Before
    public void signedInWithFreshBuses() {
        TestHost.signedIn(1, 1351, "武汉大学");
        Common.initDirectory("schoolbuy");    // as Welcome and Home do on the way to any detail screen
        // Fresh buses replace the shared static ones, so subscribers registered by screens in
        // earlier tests receive nothing here.
        Instances.PHOTO_RESULT = new EventBus();
        Instances.GOODS_CLASS_EB = new EventBus();
    }

    @Test
    public void editGoodsFromDetail() throws Exception {
        // The nanosecond suffix keeps the name unique, so find later returns this item only.
        GoodsDt good = create(0, "旧名" + System.nanoTime(), "p1.png");
        good.GoodPrice = 12.5;
        GoodEditActivity edit = openEdit(DetailActivity.class, GoodEditActivity.class, good);
        assertEquals("12.5", text(edit, R.id.goodPrice));
        assertEquals(good.GoodName, text(edit, R.id.goodName));
        // The class label joins the top category and its subcategory with " - ".
        assertEquals("数码产品 - 手机", text(edit, R.id.goodsClassName));
        // The prefilled condition button is n2; clicking n5 below changes it, and saved.GoodFace
        // must then read 5.
        assertTrue(((RadioButton) edit.findViewById(R.id.n2)).isChecked());

        // Adds a photo to the second slot, so Image1 must stay as published and Image2 must be a
        // new upload.
        PublishTest.addPhoto(edit, R.id.resultB);
        String name = "新名" + System.nanoTime();
        set(edit, R.id.goodName, name);
        set(edit, R.id.weChat, "");
        edit.findViewById(R.id.n5).performClick();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        TestHost.waitFor("UpGood", () -> "商品修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // Looking the item up by its new name and matching the id shows the edit updated the item
        // rather than creating another.
        GoodsDt saved = find(name, 0).get(0);
        assertEquals(good.Id, saved.Id);
        assertEquals(5, saved.GoodFace);
        assertEquals(12.5, saved.GoodPrice, 0);
        assertEquals("p1.png", saved.Image1);
        PublishTest.assertUploaded(saved.Image2);
        // the emptied WeChat is gone from the detail screen; the other contacts stay
        String shown = detail(DetailActivity.class, saved);
        assertFalse(shown, shown.contains("wx-old"));
        assertTrue(shown, shown.contains("10001") && shown.contains("13800000001") && shown.contains("手机"));
    }

    @Test
    public void editInfoFromDetail() {
        GoodsDt info = create(1, "旧标题" + System.nanoTime(), null);
        InfoGoodEditActivity edit = openEdit(InfoDetailActivity.class, InfoGoodEditActivity.class, info);
        assertEquals("旧的说明", text(edit, R.id.detail));
        set(edit, R.id.detail, "新的说明");
        set(edit, R.id.qqNo, "");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        TestHost.waitFor("UpInfoGood", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Info items are looked up with type 1.
        String shown = detail(InfoDetailActivity.class, find(info.GoodName, 1).get(0));
        assertTrue(shown, shown.contains("新的说明") && shown.contains("wx-old") && shown.contains("13800000001"));
        // The QQ emptied in the form must vanish from the shown contacts, while WeChat and phone
        // stay.
        assertFalse(shown, shown.contains("10001"));
    }

    @Test
    public void formsRefuseIncompleteInput() {
        // Created without an image, so once the text and contact checks pass, the form fails on
        // the photo rule; each refusal above it is cleared before the next, reaching missing
        // field, then no contact, then no photo in turn.
        GoodsDt good = create(0, "无图" + System.nanoTime(), null);
        GoodEditActivity edit = openEdit(DetailActivity.class, GoodEditActivity.class, good);
        set(edit, R.id.address, "");
        refuses(edit, "请填写完整信息");
        set(edit, R.id.address, "桂园");
        set(edit, R.id.tel, "");
        set(edit, R.id.weChat, "");
        set(edit, R.id.qq, "");
        refuses(edit, "至少填写一种联系方式");
        set(edit, R.id.qq, "20001");
        refuses(edit, "至少上传一张图片");

        GoodsDt info = create(1, "信息" + System.nanoTime(), null);
        InfoGoodEditActivity infoEdit = openEdit(InfoDetailActivity.class, InfoGoodEditActivity.class, info);
        set(infoEdit, R.id.title, "");
        refuses(infoEdit, "请填写完整信息");
        set(infoEdit, R.id.title, "标题");
        set(infoEdit, R.id.tel, "");
        set(infoEdit, R.id.weChat, "");
        set(infoEdit, R.id.qqNo, "");
        refuses(infoEdit, "至少填写一种联系方式");
    }

    /** The text of the detail screen opened on the item. */
    static String detail(Class<? extends Activity> detailType, GoodsDt good) {
        return TestHost.text(TestHost.start(detailType, new Intent(RuntimeEnvironment.getApplication(), detailType)
                .putExtra("good", Instances.gson.toJson(good))));
    }

    /** The detail screen as the owner's list opens it, then its edit menu item. */
    static <T extends Activity> T openEdit(Class<? extends Activity> detailType, Class<T> editType, GoodsDt good) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), detailType)
                .putExtra("good", Instances.gson.toJson(good));
        Activity detail = TestHost.start(detailType, intent);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        return TestHost.follow(detail, editType);
    }
}
