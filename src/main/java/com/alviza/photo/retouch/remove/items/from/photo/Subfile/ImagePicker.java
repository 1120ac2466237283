/*
 * Takes the camera's result intent, writes its picture as a JPEG into the hidden cache folder
 * under the retouch folder, and reports the file's path or an error through the listener.
 * SetImagePickerListener must be called first, since every outcome goes through m_listener.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Subfile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alviza.photo.retouch.remove.items.from.photo.Activity.TouchRetouchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the camera's picture into the cache folder that MainActivity.GetTempDirectory() reads.
 */
public class ImagePicker {
    public static final int PICTURE_SOURCE_CAMERA = 2;
    private ImagePickerInterface m_listener;

    public void SetImagePickerListener(ImagePickerInterface listener) {
        m_listener = listener;
    }

    public void PickImageFromCamera(Intent data) {
        // Storage is checked before the intent, so an unmounted card is reported even when the
        // camera returned nothing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            m_listener.onStartPickFromCameraError("External storage is not mounted");
            return;
        }
        // A capture without an output file returns its picture as the "data" extra.
        Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (picture == null) {
            m_listener.onErrorWhilePick("The camera returned no picture");
            return;
        }
        // This is the folder that MainActivity.GetTempDirectory returns and that MainActivity
        // empties on destroy, as MainActivityTest checks.
        File cache = new File(Environment.getExternalStorageDirectory().toString() + File.separator + TouchRetouchActivity.TOUCHRETOUCH_FOLDER + File.separator + ".temp" + File.separator + ".cache");
        cache.mkdirs();
        File file = new File(cache, "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the saved copy as close to the bitmap as JPEG allows.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            m_listener.onErrorWhilePick(e.getMessage());
            return;
        }
        // The one file serves as both the picture and the orientation path; the editor reads its
        // EXIF orientation.
        m_listener.onPicturePicked(file.getPath(), file.getPath(), PICTURE_SOURCE_CAMERA);
    }
}
