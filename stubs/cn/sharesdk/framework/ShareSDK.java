// Stand-in for the ShareSDK sign-in service: hands out one Platform per name. Nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /** The same instance for the same name; it keeps its authorisation in the given Context's preferences. */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        platform.context = context.getApplicationContext();
        return platform;
    }
}
