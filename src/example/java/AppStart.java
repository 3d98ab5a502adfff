import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvavio.schoolapp.Activity.WelcomeActivity;
import com.renvavio.schoolapp.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: TestHost starts the backend stand-in on this machine and
 * points the server settings at it, then WelcomeActivity (the launcher) runs under Robolectric.
 * Lets the clock run and prints each screen the app opens, with its visible text.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static { new TestHost(); }

    @Test
    public void start() throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) continue;
            screen = TestHost.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            print(screen);
        }
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + TestHost.text(screen));
    }
}
