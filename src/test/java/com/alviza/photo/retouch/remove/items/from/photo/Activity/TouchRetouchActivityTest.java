/*
 * Robolectric tests that open the retouch editor the way MainActivity does: a result goes to
 * MainActivity.onActivityResult or StartPhotoEditorActivity, and the intent it starts is taken
 * from its shadow and used to build TouchRetouchActivity. Test pictures are small bitmaps written
 * to the cache folder. Taps are given in picture pixels, mapped through the ImageView's matrix and
 * sent to the mask view. The tool comes from the static Glob.position: it is set before the editor
 * opens and, in the tutorial test, changed afterwards. Native graphics mode makes bitmaps really
 * drawn, compressed and decoded, so pixel checks mean something.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.Glob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchRetouchActivityTest {
    private MainActivity main;

    @Before
    public void startMainScreen() {
        // The save test expects the picture under external storage, so storage is reported mounted
        // and both storage permissions are granted up front.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, as a real launch would.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A 60 x 60 picture, white with a black 4 x 4 square at (23, 23), saved as a file. */
    private static File squareOnWhite() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Rows and columns 23 to 26 are black, so a tap at (25, 25) lands inside the square and
        // all 16 pixels can be checked afterwards.
        for (int y = 23; y < 27; y++) {
            for (int x = 23; x < 27; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return save(bitmap, Bitmap.CompressFormat.PNG);
    }

    private static File save(Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        // The suffix follows the format: PNG gives ".png", any other format ".jpg".
        File file = File.createTempFile("picture", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pure white, black, red and blue read back exactly; the one JPEG
            // test checks only the picture's size.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Opens the editor as MainActivity does for a gallery pick of the given file. */
    private TouchRetouchActivity openFromGallery(File file, int tool) {
        // Glob.position is static and outlives a test, so each opener sets it before MainActivity
        // starts the editor.
        Glob.position = tool;
        main.onActivityResult(301, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Takes and removes the intent MainActivity started, which carries what the editor needs
        // to load the file.
        Intent editor = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TouchRetouchActivity.class, editor).setup().get();
    }

    private static Bitmap picture(TouchRetouchActivity editor) {
        // Assumes the picture view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.picture)).getDrawable()).getBitmap();
    }

    /** Touches the picture's pixel (x, y): a press and a release there. */
    private static void tap(TouchRetouchActivity editor, float x, float y) {
        float[] point = {x, y};
        ((ImageView) editor.findViewById(R.id.picture)).getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time and go to the mask view, which takes the strokes in these
            // tests.
            editor.findViewById(R.id.mask).dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
        }
    }

    private static void assertSquareIsWhite(Bitmap picture) {
        for (int y = 23; y < 27; y++) {
            for (int x = 23; x < 27; x++) {
                assertEquals("pixel " + x + "," + y, Color.WHITE, picture.getPixel(x, y));
            }
        }
    }

    @Test
    public void opensTheCameraPictureFromItsPath() throws Exception {
        // A 12 x 8 bitmap in the "data" extra; the editor must show a picture of exactly that
        // size.
        Bitmap photo = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        main.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Intent intent = shadowOf(main).getNextStartedActivity();
        TouchRetouchActivity editor = Robolectric.buildActivity(TouchRetouchActivity.class, intent).setup().get();
        assertEquals(12, picture(editor).getWidth());
        assertEquals(8, picture(editor).getHeight());
    }

    @Test
    public void exifOrientationTurnsThePictureUpright() throws Exception {
        // A blank 40 x 20 JPEG, whose EXIF orientation is then set to a 90 degree turn and written
        // back into the file.
        File file = save(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        main.StartPhotoEditorActivity(file.getPath(), file.getPath(), 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Bitmap upright = picture(Robolectric.buildActivity(TouchRetouchActivity.class, intent).setup().get());
        // A quarter turn swaps the sides, so 40 x 20 must come out 20 x 40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void unreadablePictureClosesTheEditor() throws Exception {
        // An empty text file, which cannot be decoded as a picture.
        File text = File.createTempFile("notes", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
        TouchRetouchActivity editor = openFromGallery(text, 1);
        // Runs work posted to the main looper, so the editor has handled the failed load before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void objectRemoverFillsThePaintedSquareOnGo() throws Exception {
        TouchRetouchActivity editor = openFromGallery(squareOnWhite(), 1);
        tap(editor, 25, 25);
        // Painting alone leaves the picture unchanged; the fill waits for Go.
        assertEquals(Color.BLACK, picture(editor).getPixel(25, 25));
        editor.findViewById(R.id.go).performClick();
        assertSquareIsWhite(picture(editor));
        Bitmap mask = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.mask)).getDrawable()).getBitmap();
        // After Go the painted mask pixel is cleared again.
        assertEquals(Color.TRANSPARENT, mask.getPixel(25, 25));
    }

    @Test
    public void quickRemoverFillsWhenTheFingerLifts() throws Exception {
        TouchRetouchActivity editor = openFromGallery(squareOnWhite(), 2);
        tap(editor, 25, 25);
        // With tool 2, lifting the finger alone fills the square, with no Go press.
        assertSquareIsWhite(picture(editor));
    }

    @Test
    public void cloneStampCopiesFromTheSourcePoint() throws Exception {
        Bitmap halves = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        // The left half, x 0 to 29, is red and the right half blue.
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 30; x++) {
                halves.setPixel(x, y, Color.RED);
            }
        }
        TouchRetouchActivity editor = openFromGallery(save(halves, Bitmap.CompressFormat.PNG), 3);
        // The first tap at (10, 30) on the red half picks the source and must not change the
        // picture, so (45, 30) is still blue.
        tap(editor, 10, 30);
        assertEquals(Color.BLUE, picture(editor).getPixel(45, 30));
        // The second tap paints at (45, 30) from the source, turning it red, while (58, 30), 13
        // pixels to the right, stays blue, so the copy covers only the area round the tap.
        tap(editor, 45, 30);
        assertEquals(Color.RED, picture(editor).getPixel(45, 30));
        assertEquals(Color.BLUE, picture(editor).getPixel(58, 30));
    }

    @Test
    public void tutorialOpensTheCurrentToolsScreen() throws Exception {
        // Indexed by tool minus one: tool 1 expects the object removal tutorial, 2 quick removal
        // and 3 the clone tutorial.
        Class<?>[] tutorials = {RemoveObjectTutorialsActivity.class, RemoveQuickTutorialsActivity.class, ClonetTutorialsActivity.class};
        TouchRetouchActivity editor = openFromGallery(squareOnWhite(), 1);
        for (int tool = 1; tool <= 3; tool++) {
            // Changed after the editor is open, so this checks that the tutorial button reads
            // Glob.position at click time.
            Glob.position = tool;
            editor.findViewById(R.id.tutorial).performClick();
            assertEquals(tutorials[tool - 1].getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void saveWritesThePictureAndOpensThePreview() throws Exception {
        TouchRetouchActivity editor = openFromGallery(squareOnWhite(), 1);
        editor.findViewById(R.id.save).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewShareActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the saved file's path in the "ImagePath" extra.
        File saved = new File(preview.getStringExtra("ImagePath"));
        // The file must sit directly inside TOUCHRETOUCH_FOLDER under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), TouchRetouchActivity.TOUCHRETOUCH_FOLDER), saved.getParentFile());
        // Decoding it back at 60 pixels wide shows the whole picture was saved.
        assertEquals(60, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void backClosesTheEditorCanceled() throws Exception {
        TouchRetouchActivity editor = openFromGallery(squareOnWhite(), 1);
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
