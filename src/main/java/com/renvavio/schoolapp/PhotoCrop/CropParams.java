/*
 * Output file and size settings for CropHelper's intents. The default is a 1:1 frame with 300 by
 * 300 px output.
 */
package com.renvavio.schoolapp.PhotoCrop;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 图片剪切参数. 拍照和剪切结果都写到uri.
 */
public class CropParams {
    public Uri uri;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams() {
        // Every instance points at this one file in the external storage root, so each crop
        // overwrites the last.
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_cache_file.jpg"));
    }

    /**
     * 输出图片宽高
     */
    public void Size(int x, int y) {
        outputX = x;
        outputY = y;
    }

    /**
     * 剪切框宽高比
     */
    public void Scale(int sx, int sy) {
        aspectX = sx;
        aspectY = sy;
    }
}
