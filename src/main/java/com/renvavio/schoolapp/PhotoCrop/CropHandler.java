package com.renvavio.schoolapp.PhotoCrop;

import android.app.Activity;
import android.net.Uri;

/**
 * 图片剪切回调
 */
public interface CropHandler {
    /**
     * 图片剪切结果回调
     *
     * @param uri
     */
    void onPhotoCropped(Uri uri);

    /**
     * 图片剪切异常回调
     *
     * @param message
     */
    void onCropFailed(String message);

    /**
     * 当用户取消图片剪切时回调
     */
    void onCropCancel();

    /**
     * Retrieve the owner activity
     * 返回该Handler对应的activity
     */
    Activity getContext();

    /**
     * Retrieve the cropping params
     */
    CropParams getCropParams();
}
