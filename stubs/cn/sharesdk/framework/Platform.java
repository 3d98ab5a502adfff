// Stand-in for the ShareSDK sign-in service: one sign-in platform (QQ, Wechat, SinaWeibo).
// showUser authorises at once with the identity named by the system properties
// sharesdk.<name>.userId / .userName / .userIcon / .userGender (defaults per platform below),
// keeps it in the app's SharedPreferences "sharesdk" across restarts, and reports onComplete.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    Context context;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
    }

    String read(String field) {
        return prefs().getString(name + "." + field, null);
    }

    public boolean isValid() {
        return read("userId") != null;
    }

    public PlatformDb getDb() {
        return new PlatformDb(this);
    }

    public void removeAccount() {
        prefs().edit()
                .remove(name + ".userId").remove(name + ".userName")
                .remove(name + ".userIcon").remove(name + ".userGender")
                .commit();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        String[] def = defaults();
        prefs().edit()
                .putString(name + ".userId", System.getProperty("sharesdk." + name + ".userId", def[0]))
                .putString(name + ".userName", System.getProperty("sharesdk." + name + ".userName", def[1]))
                .putString(name + ".userIcon", System.getProperty("sharesdk." + name + ".userIcon", def[2]))
                .putString(name + ".userGender", System.getProperty("sharesdk." + name + ".userGender", def[3]))
                .commit();
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    /** id, name, icon, gender */
    private String[] defaults() {
        if ("QQ".equals(name)) {
            return new String[]{"QQ10001", "QQ用户", "head_qq.png", "m"};
        } else if ("Wechat".equals(name)) {
            return new String[]{"WX10001", "微信用户", "head_wechat.png", "f"};
        }
        return new String[]{"WB10001", "微博用户", "head_weibo.png", "m"};
    }
}
