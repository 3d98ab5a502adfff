/*
 * Base for screens that take or pick a photo and then crop it. Every activity result goes to
 * CropHelper.handleResult, which calls back into the empty handlers here, so a subclass overrides
 * only the callbacks it needs.
 */
package com.renvavio.schoolapp.PhotoCrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 带图片剪切回调的Activity. 子类覆盖需要的回调; onActivityResult交给CropHelper处理.
 */
public class BasePhotoCropActivity extends Activity implements CropHandler {
    @Override
    public void onPhotoCropped(Uri uri) {
    }

    @Override
    public void onCropFailed(String message) {
    }

    @Override
    public void onCropCancel() {
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * A subclass that starts a capture or crop must return its CropParams here, because
     * handleResult reads their uri when the result comes back.
     */
    @Override
    public CropParams getCropParams() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }
}
