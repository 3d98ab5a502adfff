/*
 * Screen-measurement helpers: the width and height of an Activity's default display, the width in
 * pixels read from filled DisplayMetrics, and conversions between dp and pixels using the display
 * density.
 */
package com.renvavio.schoolapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取屏幕宽高工具
 *
 */
public class GetScreen {
    public static double PERCENT = 0.091;

    public static double GetViewWidth(Activity activity) {
        WindowManager vm = activity.getWindowManager();
        Display display = vm.getDefaultDisplay();
        // The int from getWidth is widened to double.
        return display.getWidth();
    }

    public static double GetViewHeight(Activity activity) {
        WindowManager vm = activity.getWindowManager();
        Display display = vm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidthDip(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, so widthPixels is only meaningful after this call.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * dip转pixel
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * pixel转dip
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 7px at density 2.0 gives 3.5 + 0.5 = 4.0, so 4.
        return (int) (pxValue / scale + 0.5f);
    }
}
