/*
 * Robolectric tests of publishing: the photo screen, the category picker, the goods and info
 * forms, the merchant's fixed category and form validation. Photos and categories travel over two
 * EventBuses, which freshBuses replaces before each test, and Posted subscribes to record what
 * arrives. Helpers act as a user would: openPublish goes through home's menu, pick opens the
 * picker and taps a left then a right entry, and addPhoto takes the gallery path and writes a
 * small JPEG beforehand. find and create query or seed posts through TestHost, so tests check what
 * the server stored.
 */
package com.renvavio.schoolapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavio.schoolapp.Activity.GoodsClassActivity;
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Activity.PublishActivity;
import com.renvavio.schoolapp.Activity.PublishInfoActivity;
import com.renvavio.schoolapp.Activity.TakePhotoActivity;
import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.PhotoCrop.CropParams;
import com.renvavio.schoolapp.Utils.Instances;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    static { new TestHost(); }

    /** What the picker and the photo screen post. */
    public static class Posted {
        /**
         * Holds the last value delivered by either handler; the bus picks the handler by the
         * event's type.
         */
        public Object value;
        public void onEvent(GoodsClassDt dt) { value = dt; }
        public void onEvent(String path) { value = path; }
    }

    Posted posted = new Posted();

    @Before
    public void freshBuses() {
        // Screens left open by other test classes must not take this test's photo or category.
        Instances.PHOTO_RESULT = new EventBus();
        Instances.GOODS_CLASS_EB = new EventBus();
    }

    @Test
    public void takePhotoWithCameraPostsCroppedPath() throws Exception {
        // Registering before the screen starts makes sure the path posted after the crop is
        // caught.
        Instances.PHOTO_RESULT.register(posted);
        TakePhotoActivity take = TestHost.start(TakePhotoActivity.class);
        take.findViewById(R.id.bt_capture).performClick();
        Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write, so the test writes a picture to that file itself
        // before returning the result.
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(file.getPath());
        // A RESULT_OK from the camera makes the screen start the crop on the same file.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(file, crop.getData());
        // After the crop returns OK, the screen posts the file path and finishes.
        shadowOf(take).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(file.getPath(), posted.value);
        assertTrue(take.isFinishing());
    }

    @Test
    public void goodsClassPickerShowsCategoriesOnFirstOpenAndPostsThePick() {
        // With the cached list cleared, the picker has to load the categories itself on its first
        // open.
        Instances.goodsClassDtList = null;    // nothing has loaded the categories yet
        Instances.GOODS_CLASS_EB.register(posted);
        GoodsClassActivity classes = TestHost.start(GoodsClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsClassActivity.class).putExtra("type", "publish"));
        pick(classes, "生活用品", "书籍教材");
        assertFalse(TestHost.text(classes).contains("校园信息"));
        // The "书籍教材" entry posts the category with Id 5.
        assertEquals(5, ((GoodsClassDt) posted.value).Id);
        // The picker closes after a delay, so the looper is advanced 200 ms first.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(classes.isFinishing());
    }

    @Test
    public void publishGoodsWithPhotoFromHomeMenu() throws Exception {
        PublishActivity publish = openPublish(1);
        pick(publish, R.id.goodsClassLn, "数码产品", "手机");
        // The row shows the two picked names joined by " - ".
        assertEquals("数码产品 - 手机", text(publish, R.id.goodsClassName));
        addPhoto(publish, R.id.resultA);

        // nanoTime keeps the name unique, so find returns only this run's item.
        String name = "台灯" + System.nanoTime();
        fill(publish, name, "30", "90", "桂园", "三档调光", "13800000001");
        // The n4 button sets the condition, stored as GoodFace 4.
        publish.findViewById(R.id.n4).performClick();
        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        TestHost.waitFor("AddGood", () -> "商品发布成功".equals(ShadowToast.getTextOfLatestToast()));

        GoodsDt good = find(name, 0).get(0);
        assertEquals(2, good.GCId1);
        assertEquals(4, good.GoodFace);
        assertUploaded(good.Image1);
    }

    @Test
    public void publishInfoFromPublishMenu() {
        PublishActivity publish = openPublish(1);
        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublishInfo));
        PublishInfoActivity info = TestHost.follow(publish, PublishInfoActivity.class);
        pick(info, R.id.goodsClassLn, "校园信息", "兼职招聘");
        String title = "家教" + System.nanoTime();
        set(info, R.id.title, title);
        set(info, R.id.detail, "每周两次");
        set(info, R.id.qqNo, "20001");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        TestHost.waitFor("AddInfoGood", () -> "咨讯发布成功".equals(ShadowToast.getTextOfLatestToast()));

        GoodsDt post = find(title, 1).get(0);
        assertEquals("兼职招聘", post.GCName2);
        assertEquals("20001", post.QQ);
    }

    @Test
    public void merchantGetsFixedCategory() {
        PublishActivity publish = openPublish(3);
        // User 3 gets the merchant row instead of the picker row once its category arrives;
        // waitFor polls until that row is shown.
        TestHost.waitFor("C1009", () -> publish.findViewById(R.id.goodsClassLnMer).isShown());
        assertEquals("商家服务 - 餐饮美食", text(publish, R.id.goodsClassNameMer));
        assertEquals(View.GONE, publish.findViewById(R.id.goodsClassLn).getVisibility());
        // Even with the category fixed, publishing with empty fields is refused by the
        // completeness check.
        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));    // no category picked
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formsRefuseIncompleteInput() {
        PublishActivity publish = openPublish(1);
        String name = "不发布" + System.nanoTime();
        // The checks run in order: category, then required fields, then a contact, then an image.
        // Each call fills just enough to reach the next check.
        refuses(publish, "请选择商品分类");
        // Posts a category on the bus as the picker would, without opening the picker.
        Instances.GOODS_CLASS_EB.post(category(2));
        refuses(publish, "请填写完整信息");
        fill(publish, name, "30", "90", "桂园", "三档调光");
        refuses(publish, "至少填写一种联系方式");
        set(publish, R.id.weChat, "wx1");
        refuses(publish, "至少上传一张图片");

        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublishInfo));
        PublishInfoActivity info = TestHost.follow(publish, PublishInfoActivity.class);
        refuses(info, "请选择咨讯分类");
        Instances.GOODS_CLASS_EB.post(category(10));
        refuses(info, "请填写完整信息");
        set(info, R.id.title, name);
        set(info, R.id.detail, "说明");
        refuses(info, "至少填写一种联系方式");
        // No refused form reached the server, checked for both the goods and the info type.
        assertTrue(find(name, 0).isEmpty() && find(name, 1).isEmpty());
    }

    /** A category as the picker posts it. */
    static GoodsClassDt category(int id) {
        // Needs the categories already loaded, which openPublish waits for; get() throws if no
        // category has that id.
        return Instances.goodsClassDtList.stream().filter(c -> c.Id == id).findFirst().get();
    }

    static void refuses(Activity form, String toast) {
        // Every form submits through menuPublish and reports a refusal as a toast.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Home, once the categories are in, then its publish menu item. */
    static PublishActivity openPublish(int userId) {
        TestHost.signedIn(userId, 1351, "武汉大学");
        HomeActivity home = TestHost.start(HomeActivity.class);
        // Waits for the categories before opening the form, so the picker and category() find them
        // loaded.
        TestHost.waitFor("categories", () -> Instances.goodsClassDtList != null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuPublish));
        return TestHost.follow(home, PublishActivity.class);
    }

    /** Opens the category picker from the given row, taps the left then the right entry. */
    static void pick(Activity form, int row, String left, String right) {
        form.findViewById(row).performClick();
        pick(TestHost.follow(form, GoodsClassActivity.class), left, right);
    }

    static void pick(GoodsClassActivity classes, String left, String right) {
        // Waits until the left entry is shown, since the picker may still be loading its list.
        TestHost.waitFor("categories", () -> TestHost.text(classes).contains(left));
        tap(classes.findViewById(R.id.smallClassList), left);
        tap(classes.findViewById(R.id.bigClassList), right);
    }

    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by Name, the first match is clicked, and a missing name fails with
            // the list's visible text.
            if (name.equals(((GoodsClassDt) list.getAdapter().getItem(i)).Name)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " not in " + TestHost.text(list));
    }

    /** Taps a photo slot, picks from the gallery; the crop writes a small picture to its file. */
    static void addPhoto(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        TakePhotoActivity take = TestHost.follow(form, TakePhotoActivity.class);
        take.findViewById(R.id.bt_gallery).performClick();
        Intent gallery = shadowOf(take).getNextStartedActivityForResult().intent;
        // A new CropParams gives the file the screen uses for the crop output, so writing the
        // picture there first lets the flow finish without a crop screen.
        photo(new CropParams().uri.getPath());
        shadowOf(take).receiveResult(gallery, Activity.RESULT_OK, null);
    }

    static void photo(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An 8×8 bitmap compressed as JPEG at quality 80 gives a small but real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    static void assertUploaded(String image) throws Exception {
        try (InputStream in = new URL(Instances.ImageBaseUrl + image).openStream()) {
            // Reading at least one byte shows the server serves the uploaded file.
            assertTrue(image, in.read() >= 0);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void fill(Activity form, String... values) {
        // Values fill these fields in order, and fewer values leave later fields unset; for
        // example, five values skip tel.
        int[] ids = {R.id.goodName, R.id.goodPrice, R.id.goodSubPrice, R.id.address, R.id.detail, R.id.tel};
        for (int i = 0; i < values.length; i++) set(form, ids[i], values[i]);
    }

    /** Items with that name, as PageGood answers. */
    static List<GoodsDt> find(String key, int type) {
        Map<String, Object> m = new HashMap<>();
        m.put("Key", key);
        m.put("GoodsType", type);
        // Filters PageGood by Key and GoodsType; the tests pass 0 for goods and 1 for info posts.
        return TestHost.page(m);
    }

    /** A post of user 1 made through AddGood or AddInfoGood, as PageGood then answers it. */
    static GoodsDt create(int type, String name, String image) {
        AddGoodDt d = new AddGoodDt();
        d.UserId = 1;
        d.GoodName = name;
        d.Detail = "旧的说明";
        d.Tel = "13800000001";
        d.WeChat = "wx-old";
        d.QQ = "10001";
        // Type 0 uses categories 1 and 2 and is published as goods; any other type uses 9 and 10
        // and is published as info.
        d.GCId = type == 0 ? 1 : 9;
        d.GCId1 = type == 0 ? 2 : 10;
        d.GoodFace = 2;
        d.Address = "桂园";
        d.Image1 = image;
        TestHost.publish(d, type != 0);
        // Returns the first match by name, so callers pass a name no other post shares.
        return find(name, type).get(0);
    }
}
