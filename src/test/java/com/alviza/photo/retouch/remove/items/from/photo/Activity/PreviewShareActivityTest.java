/*
 * Opens PreviewShareActivity on a freshly written 30 by 20 PNG and checks its display, pinch zoom
 * and drag, sharing, deletion and back button. open writes the file and launches the activity with
 * the ImagePath extra. touch builds multi-pointer MotionEvents so the zoom view can be driven
 * without a screen. Native graphics mode makes decoding, bitmap sizes and matrix math behave as
 * they do on a device.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.ZoomableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewShareActivityTest {
    /**
     * The file the current test opened, checked later for existence.
     */
    private File picture;

    private PreviewShareActivity open() throws Exception {
        // A unique file in the app's cache folder, for tests that need no MediaStore row.
        return open(File.createTempFile("saved", ".png", RuntimeEnvironment.getApplication().getCacheDir()));
    }

    private PreviewShareActivity open(File file) throws Exception {
        picture = file;
        // mkdirs covers paths, such as a MediaStore DATA path, whose folder does not exist yet.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("ImagePath", picture.getPath());
        PreviewShareActivity preview = Robolectric.buildActivity(PreviewShareActivity.class, intent).setup().get();
        // Runs work posted during startup before the assertions.
        ShadowLooper.idleMainLooper();
        return preview;
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        // getValues fills the nine entries in row order, read with the Matrix.M* indices.
        matrix.getValues(values);
        return values;
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments give no meta state or
        // buttons, precision 1 on both axes, and zero for device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsTheSavedPictureFittedAndZoomsAndDrags() throws Exception {
        PreviewShareActivity preview = open();
        ZoomableImageView image = preview.findViewById(R.id.iv_main_image);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The fitted scale times the bitmap width matches the view width to within a pixel.
        assertEquals(image.getWidth(), 30 * values(image.getImageMatrix())[Matrix.MSCALE_X], 1);
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.native_ad_container3)).getChildCount());

        // The platform starts scaling only once the fingers are about 27 mm apart.
        float fitted = values(image.getImageMatrix())[Matrix.MSCALE_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        // The pointer index shifted into the action says that pointer 1 is the one going down.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 60, 260, 260));
        for (int step = 1; step <= 10; step++) {
            // Each step moves both fingers 5 pixels outward along the diagonal. After 10 steps
            // they sit at (10, 10) and (310, 310), so the span grows from 200 to 300 on each axis,
            // 1.5 times. The assertion asks only for more than 1.2 to allow for the start
            // threshold.
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60 - 5 * step, 60 - 5 * step, 260 + 5 * step, 260 + 5 * step));
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 310, 310));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertTrue(values(image.getImageMatrix())[Matrix.MSCALE_X] > 1.2 * fitted);

        // After the pinch, a one-finger drag of 40 pixels must add exactly 40 to the x
        // translation, whatever the zoom.
        float left = values(image.getImageMatrix())[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 100));
        assertEquals(left + 40, values(image.getImageMatrix())[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void shareOpensTheChooserWithThePicturesMediaStoreUri() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "saved.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting a row gives both a content URI and its DATA path, so the test can check that
        // the activity finds the URI for the file it shows.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        PreviewShareActivity preview = open(new File(path));
        // Sharing must start a chooser titled Share via, around a SEND of any image type that
        // carries the MediaStore URI.
        preview.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenOkDeletesAndCloseKeeps() throws Exception {
        PreviewShareActivity preview = open();
        preview.findViewById(R.id.iv_delete).performClick();
        // popUpWin, imgclose and imgok are read directly, since the test shares the activity's
        // package.
        assertTrue(preview.popUpWin.isShowing());
        // Close dismisses the popup and keeps both the file and the activity.
        preview.imgclose.performClick();
        assertFalse(preview.popUpWin.isShowing());
        assertTrue(picture.exists());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.iv_delete).performClick();
        // OK deletes the file, confirms by toast, dismisses the popup and finishes the activity.
        preview.imgok.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picture.exists());
        assertEquals("Delete Successfully..", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.popUpWin.isShowing());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backClosesThePreview() throws Exception {
        PreviewShareActivity preview = open();
        // The back button finishes the preview.
        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }
}
