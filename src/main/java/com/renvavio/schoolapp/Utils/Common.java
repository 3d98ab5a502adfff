/*
 * Helpers for the app's storage folder, blank-text checks and whole-day differences. buildUri
 * relies on initDirectory having set fileSavePath first.
 */
package com.renvavio.schoolapp.Utils;

import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

/**
 * 公共方法
 */
public class Common {
    public static String fileSavePath;    //应用文件目录，以"/"结尾

    /**
     * 在外部存储下创建应用目录，并设置fileSavePath
     */
    public static void initDirectory(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileSavePath = dir.getAbsolutePath() + "/";
    }

    public static boolean NullOrEmpty(String str) {
        // Text made only of whitespace counts as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean NullOrEmpty(TextView textView) {
        return NullOrEmpty(textView.getText().toString());
    }

    /**
     * fileSavePath下文件的Uri
     */
    public static Uri buildUri(String name) {
        return Uri.fromFile(new File(fileSavePath + name));
    }

    /**
     * 两个日期相差的天数
     */
    public static int daysBetween(Date start, Date end) {
        // Integer division truncates, so 36 hours gives 1. The result is negative when end comes
        // before start.
        return (int) ((end.getTime() - start.getTime()) / (1000L * 60 * 60 * 24));
    }
}
