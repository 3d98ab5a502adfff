/*
 * Lets the user take a photo or choose one from the gallery, has it cropped with the settings in
 * mCropParams, then posts the cropped file path on Instances.PHOTO_RESULT and closes. The base
 * crop activity reads the settings through getCropParams and reports the outcome through
 * onPhotoCropped or onCropFailed.
 */
package com.renvavio.schoolapp.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvavio.schoolapp.PhotoCrop.BasePhotoCropActivity;
import com.renvavio.schoolapp.PhotoCrop.CropHelper;
import com.renvavio.schoolapp.PhotoCrop.CropParams;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Instances;

public class TakePhotoActivity extends BasePhotoCropActivity implements View.OnClickListener {
    CropParams mCropParams = new CropParams();
    int x = 0, y = 0, sx = 0, sy = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        findViewById(R.id.bt_capture).setOnClickListener(this);
        findViewById(R.id.bt_gallery).setOnClickListener(this);
        // Output size (x, y) and scale (sx, sy) are optional extras. Each pair is applied only
        // when both values are non-zero, so a missing pair keeps the CropParams defaults.
        if (getIntent().getExtras() != null) {
            x = getIntent().getExtras().getInt("x");
            y = getIntent().getExtras().getInt("y");
            sx = getIntent().getExtras().getInt("sx");
            sy = getIntent().getExtras().getInt("sy");
            if (x != 0 && y != 0) {
                mCropParams.Size(x, y);
            }
            if (sx != 0 && sy != 0) {
                mCropParams.Scale(sx, sy);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_capture:
                // The camera writes to mCropParams.uri, so the crop that follows can read the
                // picture from there.
                Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
            case R.id.bt_gallery:
                startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams),
                        CropHelper.REQUEST_CROP);
                break;
        }
    }

    @Override
    public CropParams getCropParams() {
        // Returns the same object the intents were built with, so the crop uses the same uri and
        // sizes.
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Instances.PHOTO_RESULT.post(uri.getPath());
        finish();
    }

    @Override
    public void onCropFailed(String message) {
        // The activity stays open after a failure, so the user can try either button again.
        Toast.makeText(this, "图片处理失败了,重试一下" + message, Toast.LENGTH_SHORT).show();
    }
}
