/*
 * The save goes ahead at once when the storage permission is held. Otherwise the bitmap is parked
 * in pendingBitmap and the permission is requested through CURRENT_ACTIVITY. The activity's
 * permission result has to be handed to onRequestPermissionsResult, which retries the save with
 * the application context when the permission is granted. Only one bitmap can wait at a time, so a
 * second call before the answer replaces the first.
 */
package com.bb.cssdk.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bb.cssdk.R;
import com.bb.cssdk.utils.CUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves images into the public Pictures folder, asking for the storage permission first.
 */
public class ImageManager {
    /**
     * onRequestPermissionsResult ignores answers that carry any other request code.
     */
    private static final int REQUEST_CODE_STORAGE = 0x6373;
    private static final ImageManager INSTANCE = new ImageManager();
    // the image that waits for the permission
    private Bitmap pendingBitmap;

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public void saveImageToGalleryLegacy(Bitmap bitmap, Context context) {
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingBitmap = bitmap;
            ContextManager.CURRENT_ACTIVITY.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result of mkdirs is not checked; if the folder is missing, opening the stream
            // throws and the failure toast is shown.
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Lets the media scanner index the new file so that gallery apps can list it.
            MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            CUtil.getInstance().showToast(appContext.getString(R.string.image_saved_to_gallery));
        } catch (Exception e) {
            CUtil.getInstance().showToast(appContext.getString(R.string.save_failed));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE) {
            return;
        }
        Bitmap bitmap = pendingBitmap;
        // Cleared before the grant is checked, so a denied request drops the bitmap.
        pendingBitmap = null;
        // An empty result array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (bitmap != null) {
                saveImageToGalleryLegacy(bitmap, ContextManager.getContext());
            }
        } else {
            Context context = ContextManager.getContext();
            CUtil.getInstance().showToast(context.getString(R.string.storage_permission_required));
        }
    }
}
