// Stand-in for Umeng update: compares the app's versionName with the newest version named by the
// system property umeng.update.latestVersion (unset: no update) and reports on the main thread to
// the listener, status 0 "has update" or 1 "no update". With an update it shows a plain prompt.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(final Context context) {
        final UmengUpdateListener l = listener;
        final UpdateResponse response = new UpdateResponse();
        response.version = System.getProperty("umeng.update.latestVersion");
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            current = null;
        }
        response.hasUpdate = response.version != null && compare(response.version, current) > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.hasUpdate) {
                    new AlertDialog.Builder(context).setTitle("发现新版本")
                            .setMessage("最新版本：" + response.version)
                            .setPositiveButton("确定", null).show();
                }
                if (l != null) {
                    l.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                }
            }
        });
    }

    /** Dotted versions, part by part; non-digits are ignored. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
