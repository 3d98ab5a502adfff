package com.renvavio.schoolapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Instances;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the backend stand-in on this machine (started once per JVM and
 * pointed at through the server settings), starting screens as Android does, and reading them.
 */
public class TestHost {
    /** The backend stand-in; a test holding its lock holds its answers back. */
    static StubServer server;

    static {
        if (System.getProperty("schoolapp.server") == null) {
            try {
                server = StubServer.start(0, 0);
                System.setProperty("schoolapp.server", "127.0.0.1:" + server.getApiPort());
                System.setProperty("schoolapp.reqUrl", "http://127.0.0.1:" + server.getReqPort() + "/");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), or fails. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Services on a port where nothing listens: every call fails, as with the network down. */
    public static RestAdapter unreachable() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return new RestAdapter.Builder().setEndpoint("http://127.0.0.1:" + port).build();
    }

    /** Sets the named field of owner (null for a static one) and gives back what it held. */
    public static Object replace(Object owner, Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(owner);
        f.set(owner, value);
        return old;
    }

    /** Registers the user through SsoRegist; the server's user. */
    public static UserInfoDt register(UserInfoDt sso) {
        AtomicReference<UserInfoDt> user = new AtomicReference<>();
        Rest.create(UserInfoService.class).sso(sso, new Callback<UserInfoDt>() {
            public void success(UserInfoDt u, Response r) { user.set(u); }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor("SsoRegist", () -> user.get() != null);
        return user.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked Android to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    /** Every piece of text the user can see on the screen. */
    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Caches a signed-in seed user with the given school, as Login does after SsoRegist. */
    public static UserInfoDt signedIn(int userId, int schoolId, String schoolName) {
        UserInfoDt user = new UserInfoDt();
        user.Id = userId;
        user.SchoolId = schoolId;
        user.SchoolName = schoolName;
        user.CityId = 135;
        user.State = "0";
        user.NickName = "user" + userId;
        Instances.SetUserCache(RuntimeEnvironment.getApplication(), user);
        SchoolClassDt school = new SchoolClassDt();
        school.Id = schoolId;
        school.Name = schoolName;
        school.ParentId = 135;
        Instances.SetCurrentSchool(RuntimeEnvironment.getApplication(), school);
        return user;
    }

    /** Publishes a goods item (AddGood) or info post (AddInfoGood) through the backend; its Id. */
    public static int publish(AddGoodDt item, boolean info) {
        AtomicReference<String> id = new AtomicReference<>();
        Callback<String> cb = new Callback<String>() {
            public void success(String s, Response r) { id.set(s); }
            public void failure(RetrofitError e) { throw e; }
        };
        if (info) Rest.create(GoodsService.class).publishInfo(item, cb);
        else Rest.create(GoodsService.class).publish(item, cb);
        waitFor("AddGood", () -> id.get() != null);
        return Integer.parseInt(id.get());
    }

    /** The first page of ten that PageGood answers for the filter. */
    public static List<GoodsDt> page(Map<String, Object> filter) {
        AtomicReference<List<GoodsDt>> out = new AtomicReference<>();
        Rest.create(GoodsService.class).page(1, 10, filter, new Callback<List<GoodsDt>>() {
            public void success(List<GoodsDt> l, Response r) { out.set(l); }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor("PageGood", () -> out.get() != null);
        return out.get();
    }
}
