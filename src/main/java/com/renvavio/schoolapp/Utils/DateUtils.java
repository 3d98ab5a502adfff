/*
 * Formats a date with a new SimpleDateFormat for each call.
 */
package com.renvavio.schoolapp.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {
    public static String date2string(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
