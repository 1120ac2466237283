/*
 * Loads one picture into a mutable bitmap, lays a transparent mask of the same size over it, and
 * turns touches on the mask view into strokes in picture pixel coordinates. Depending on the tool
 * in Glob.position, a stroke paints the mask or, for the clone tool, paints the picture through a
 * shader that reads a snapshot of it. fillMask runs from the Go button or when a Quick Remover
 * stroke ends; it rewrites the masked pixels from their unmasked neighbours and clears the mask.
 * Save writes the current picture as a JPEG and passes its path to PreviewShareActivity. The
 * picture, the mask and their canvases are made once at creation and shared by every later
 * handler.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor. Object Remover (Glob.position 1) paints a mask that Go fills from its surroundings,
 * Quick Remover (2) fills each stroke when the finger lifts, and Clone Stamp (3) copies the picture
 * from a source point set by the first touch.
 */
public class TouchRetouchActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * ImagePicker also builds its cache folder path from this name, so both keep their files under
     * one folder.
     */
    public static final String TOUCHRETOUCH_FOLDER = "RetouchedPhotos";
    // The brush radius in view pixels, whatever the zoom of the picture.
    private static final float BRUSH_RADIUS = 24;
    /**
     * Only its being nonzero matters to fillMask, which treats every nonzero mask pixel as masked.
     */
    private static final int MASK_COLOR = 0x80FF1744;

    private ImageView pictureView, maskView;
    private Bitmap picture, mask;
    private Canvas pictureCanvas, maskCanvas;
    private final Paint maskPaint = new Paint();
    /**
     * Rebuilt on each clone stroke's press, because its shader offset depends on where that stroke
     * starts.
     */
    private Paint clonePaint;
    /**
     * source is the clone tool's sample point, set by the first touch and kept for every later
     * stroke. last is the previous point of the current stroke, and it is null between strokes.
     */
    private PointF source, last;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_retouch);
        picture = openPicture();
        // bindview needs the picture, so a failed read cancels and finishes the activity before
        // any view is wired.
        if (picture == null) {
            Toast.makeText(this, "This picture can't be opened", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        bindview();
    }

    private void bindview() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tutorial).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        pictureView = findViewById(R.id.picture);
        maskView = findViewById(R.id.mask);
        // The mask has the picture's size, so both views show them at the same scale.
        mask = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvases draw straight into these bitmaps, which is why openPicture returns a
        // mutable copy.
        pictureCanvas = new Canvas(picture);
        maskCanvas = new Canvas(mask);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        // SRC replaces pixels instead of blending them, so overlapping strokes keep the mask one
        // even colour instead of building up alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        pictureView.setImageBitmap(picture);
        maskView.setImageBitmap(mask);
        // Strokes come only through the mask view's touches.
        maskView.setOnTouchListener(this);
    }

    /**
     * Reads the gallery's URI, or else the camera's "picpath" file, turned upright by the EXIF
     * orientation of "picorient". Returns a mutable copy, or null when it can't be read.
     */
    private Bitmap openPicture() {
        Intent intent = getIntent();
        // A gallery pick arrives as the intent's data; a camera pick has no data and uses the
        // extras instead.
        Uri uri = intent.getData();
        try {
            Bitmap bitmap;
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(intent.getStringExtra("picpath"));
            }
            if (bitmap == null) {
                return null;
            }
            Matrix rotation = new Matrix();
            String orientPath = intent.getStringExtra("picorient");
            if (orientPath != null) {
                // Any other value, including the mirrored orientations and a missing tag, leaves
                // the identity matrix, so the picture is used as decoded.
                switch (new ExifInterface(orientPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation.setRotate(270);
                        break;
                }
            }
            // createBitmap applies the rotation with filtering, and copy then gives a mutable
            // ARGB_8888 bitmap that a Canvas can draw on.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches map from the view to the picture's pixels through the image's matrix.
        Matrix inverse = new Matrix();
        // The inverse undoes the picture view's scale and translation. The mask has the same size
        // as the picture, so it uses the same mapping.
        pictureView.getImageMatrix().invert(inverse);
        float[] xy = {event.getX(), event.getY()};
        inverse.mapPoints(xy);
        PointF point = new PointF(xy[0], xy[1]);
        // mapRadius scales the radius by the inverse's scale: with the picture shown at half size,
        // the 24 pixel radius becomes 48 picture pixels.
        float radius = inverse.mapRadius(BRUSH_RADIUS);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Glob.position == 3) {
                    // The clone tool's very first press only records the sample point and draws
                    // nothing. last stays null, so that touch's moves and lift are ignored.
                    if (source == null) {
                        source = point;
                        return true;
                    }
                    // The stroke copies from the source, shifted by where the stroke began.
                    BitmapShader shader = new BitmapShader(picture.copy(Bitmap.Config.ARGB_8888, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix shift = new Matrix();
                    // The shader reads the snapshot at the drawn point minus this shift. With
                    // source (100, 100) and a stroke starting at (300, 120), the shift is (200,
                    // 20), so drawing at (300, 120) shows snapshot pixel (100, 100) and the rest
                    // of the stroke follows in step.
                    shift.setTranslate(point.x - source.x, point.y - source.y);
                    shader.setLocalMatrix(shift);
                    clonePaint = new Paint();
                    clonePaint.setShader(shader);
                    clonePaint.setStrokeCap(Paint.Cap.ROUND);
                }
                last = point;
                // Falls through: the press paints under the brush too.
            case MotionEvent.ACTION_MOVE:
                // Moves with no open stroke, such as those after the clone tool's first press, are
                // dropped.
                if (last == null) {
                    return true;
                }
                Paint paint = Glob.position == 3 ? clonePaint : maskPaint;
                Canvas canvas = Glob.position == 3 ? pictureCanvas : maskCanvas;
                // The stroke width is the brush diameter, so the line between samples is as wide
                // as the circles.
                paint.setStrokeWidth(2 * radius);
                // The circle covers the press itself, where last equals point and the line has no
                // length. The round-capped line joins fast moves into one unbroken band.
                canvas.drawCircle(point.x, point.y, radius, paint);
                canvas.drawLine(last.x, last.y, point.x, point.y, paint);
                last = point;
                // Both views are redrawn because the clone tool changes the picture and the other
                // tools change the mask.
                pictureView.invalidate();
                maskView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Quick Remover fills as soon as a painted stroke ends; a non-null last shows that
                // this touch drew something.
                if (Glob.position == 2 && last != null) {
                    fillMask();
                }
                // Clearing last ends the stroke, so the next touch does not draw a line from where
                // this one ended.
                last = null;
                break;
        }
        return true;
    }

    /**
     * Fills every masked pixel from the unmasked ones around it, peeling the hole from its edge
     * inward: each pass gives the pixels that touch a known one the mean of their known
     * neighbours. Then clears the mask.
     */
    private void fillMask() {
        // Works on int arrays of the whole picture, indexed y * w + x, and writes them back once
        // at the end.
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h], masked = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(masked, 0, w, 0, 0, w, h);
        List<Integer> hole = new ArrayList<>();
        // Every nonzero mask pixel joins the hole; fully transparent mask pixels mark known ones.
        for (int i = 0; i < masked.length; i++) {
            if (masked[i] != 0) {
                hole.add(i);
            }
        }
        while (!hole.isEmpty()) {
            Map<Integer, Integer> edge = new HashMap<>();
            List<Integer> rest = new ArrayList<>();
            // Each hole pixel averages the unmasked pixels of its 3 by 3 block, clipped at the
            // picture's edges. The pixel itself is masked, so it never counts.
            for (int i : hole) {
                int x = i % w, y = i / w, n = 0, a = 0, r = 0, g = 0, b = 0;
                for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
                    for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
                        int known = pixels[ny * w + nx];
                        if (masked[ny * w + nx] == 0) {
                            n++;
                            a += Color.alpha(known);
                            r += Color.red(known);
                            g += Color.green(known);
                            b += Color.blue(known);
                        }
                    }
                }
                // Example: a masked pixel with three known neighbours whose red values are 90, 100
                // and 110 gets red 300 / 3 = 100. Integer division truncates, and a sum of at most
                // 8 × 255 cannot overflow.
                if (n > 0) {
                    edge.put(i, Color.argb(a / n, r / n, g / n, b / n));
                } else {
                    rest.add(i);
                }
            }
            // No hole pixel touched a known one, which happens only when the whole picture is
            // masked; without the break the loop would repeat forever. Those pixels keep their
            // colours.
            if (edge.isEmpty()) {
                break;
            }
            // Results are applied only after the pass, so each pass reads just the pixels known at
            // its start and peels one ring. For example, a hole 5 pixels wide closes in 3 passes.
            for (Map.Entry<Integer, Integer> filled : edge.entrySet()) {
                pixels[filled.getKey()] = filled.getValue();
                masked[filled.getKey()] = 0;
            }
            // Pixels with no known neighbour wait for the next pass.
            hole = rest;
        }
        picture.setPixels(pixels, 0, w, 0, 0, w, h);
        // With the mask cleared, a second fill finds an empty hole and writes the picture back
        // unchanged.
        mask.eraseColor(Color.TRANSPARENT);
        pictureView.invalidate();
        maskView.invalidate();
    }

    private void savePicture() {
        // Saved files go to this folder at the root of external storage. A folder that can't be
        // made shows up as the stream's IOException below.
        File folder = new File(Environment.getExternalStorageDirectory(), TOUCHRETOUCH_FOLDER);
        folder.mkdirs();
        // The time in milliseconds keeps file names apart between saves.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // On failure the editor stays open with its edits, so the user can try again.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, PreviewShareActivity.class);
        // PreviewShareActivity reads the path from the ImagePath extra, as its test shows.
        intent.putExtra("ImagePath", file.getPath());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tutorial:
                // Any position other than 2 or 3 gets the Object Remover tutorial.
                Class<?> tutorial = Glob.position == 3 ? ClonetTutorialsActivity.class
                        : Glob.position == 2 ? RemoveQuickTutorialsActivity.class : RemoveObjectTutorialsActivity.class;
                startActivity(new Intent(this, tutorial));
                break;
            case R.id.go:
                // Go fills whatever is masked, whichever tool is chosen.
                fillMask();
                break;
            case R.id.save:
                savePicture();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivityTest shows that a cancelled editor result leaves the main screen open.
        setResult(RESULT_CANCELED);
        finish();
    }
}
