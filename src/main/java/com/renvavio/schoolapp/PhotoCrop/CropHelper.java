/*
 * Builds the camera, gallery and crop intents, and turns the results for its two request codes
 * into CropHandler callbacks. A camera result is chained into a crop of the same file before
 * onPhotoCropped is called.
 */
package com.renvavio.schoolapp.PhotoCrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/**
 * 拍照、相册剪切的Intent，以及把onActivityResult转成CropHandler回调
 */
public class CropHelper {
    /**
     * The two request codes that handleResult answers; callers must start their intents with them.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    /**
     * 拍照，照片写到uri
     */
    public static Intent buildCaptureIntent(Uri uri) {
        // To chain into a crop, the caller should pass the same uri as its CropParams, since the
        // crop then reads params.uri.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /**
     * 从相册选图并剪切，结果写到params.uri
     */
    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return putCropExtras(intent, params);
    }

    /**
     * 剪切params.uri处的照片，结果写回params.uri
     */
    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
        return putCropExtras(intent, params);
    }

    /**
     * return-data false sends the cropped image to params.uri as JPEG, not back inside the result
     * intent; scale lets the crop enlarge a smaller picture to outputX by outputY.
     */
    private static Intent putCropExtras(Intent intent, CropParams params) {
        return intent.putExtra("crop", "true")
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * 拍照完成后开始剪切；剪切完成后回调onPhotoCropped
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Any other request code is left alone, so the activity can still use its own codes.
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
            return;
        }
        // Cancel is checked first; any other code that is not OK fails with an empty message.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("");
        } else if (requestCode == REQUEST_CAMERA) {
            // A finished photo is cropped in place from the same CropParams, and that crop returns
            // here as REQUEST_CROP.
            handler.getContext().startActivityForResult(buildCropFromUriIntent(handler.getCropParams()), REQUEST_CROP);
        } else {
            // The result comes from the params' uri, not from the intent data.
            handler.onPhotoCropped(handler.getCropParams().uri);
        }
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            // Returns null when the uri cannot be opened.
            return null;
        }
    }
}
