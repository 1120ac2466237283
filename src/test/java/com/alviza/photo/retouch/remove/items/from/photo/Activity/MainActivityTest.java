/*
 * Drives MainActivity under Robolectric from a launcher start through the storage permissions, the
 * floating tool menu, the gallery, camera and editor results, the exit dialog and the cleanup on
 * destroy. Each test starts through launch, which grants permissions first when asked and keeps
 * the controller for later lifecycle steps. Views are found by walking the window's tree for a
 * type or a visible text. openMenu idles the main looper so the menu's items exist before they are
 * looked up. As the assertions show, request codes 301, 302 and 303 go with the gallery chooser,
 * the editor and the camera.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.Glob;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions, granted together in launch and passed together to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so destroyEmptiesTheCacheFolder can drive onDestroy on the launched activity.
     */
    private ActivityController<? extends Activity> controller;

    /** Starts the activity that the manifest's MAIN / LAUNCHER entry names, as the host does. */
    private MainActivity launch(boolean granted) throws Exception {
        // Grants must be in place before setup, because the activity checks them while starting.
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launcher intent makes the test fail when the manifest does not
        // start MainActivity, since the cast below then throws.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through creation, start, resume and becoming visible.
        controller = Robolectric.buildActivity(start, launcher).setup();
        return (MainActivity) controller.get();
    }

    /** The first view, depth first from this one, that matches. */
    private static View find(View view, Predicate<View> match) {
        // The view is checked before its children, so the outermost match wins.
        if (match.test(view)) {
            return view;
        }
        // Only ViewGroups have children; for any other view the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findByText(View root, String text) {
        // getText returns a CharSequence, so contentEquals compares its characters.
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    private static View findFab(MainActivity activity) {
        return find(activity.getWindow().getDecorView(), view -> view instanceof FloatingActionButton);
    }

    /** Taps the floating button, which opens its menu of tools. */
    private static View openMenu(MainActivity activity) {
        findFab(activity).performClick();
        // One second of main-looper time lets posted and delayed work from the click run before
        // the items are searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.getWindow().getDecorView();
    }

    @Test
    public void startsFromLauncherWithAdAndThreeTools() throws Exception {
        MainActivity activity = launch(true);
        ViewGroup ads = activity.findViewById(R.id.native_ad_container2);
        // The ad container's first child must be the ad view, holding the test ad's text.
        assertTrue(ads.getChildAt(0) instanceof UnifiedNativeAdView);
        assertNotNull(findByText(ads, "Test ad"));
        View decor = openMenu(activity);
        for (String tool : new String[]{"Clone Stamp", "Quick Remover", "Object Remover"}) {
            assertNotNull(tool, findByText(decor, tool));
        }
    }

    @Test
    public void permissionsAreRequestedThenEachAnswerIsHandled() throws Exception {
        MainActivity activity = launch(false);
        // Without grants, launching asks for storage with request code 1000 and holds back the
        // floating button.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertNull(findFab(activity));

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial with no rationale expected sends the user to the settings by toast.
        activity.onRequestPermissionsResult(1000, STORAGE, denied);
        ShadowLooper.idleMainLooper();
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        // Once the platform says a rationale should be shown, a denial brings up a dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1000, STORAGE, denied);
        androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findByText(rationale.getWindow().getDecorView(), "Permission required for this app"));
        // Its positive button asks again, so a new request replaces the first one.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        // Another denial opens the dialog again, and its negative button finishes the activity.
        activity.onRequestPermissionsResult(1000, STORAGE, denied);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // A fresh activity shows that a grant in the answer brings up the floating button.
        activity = launch(false);
        activity.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(findFab(activity));
    }

    @Test
    public void eachToolSetsItsPositionAndOpensTheChooser() throws Exception {
        MainActivity activity = launch(true);
        View decor = openMenu(activity);
        String[] tools = {"Object Remover", "Quick Remover", "Clone Stamp"};
        // position runs from 1 to 3 while tools is indexed from 0, so each label is paired with
        // its Glob number.
        for (int position = 1; position <= 3; position++) {
            ((View) findByText(decor, tools[position - 1]).getParent()).performClick();
            assertEquals(position, Glob.position);
            // Each tool starts a chooser for result 301 that wraps a GET_CONTENT intent for any
            // image.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(301, chooser.requestCode);
            Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
        }
    }

    @Test
    public void galleryResultOpensTheEditorAndCancelOpensNothing() throws Exception {
        MainActivity activity = launch(true);
        // A cancelled pick starts nothing.
        activity.onActivityResult(301, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(301, Activity.RESULT_OK, new Intent().setData(picture));
        // A picked image opens TouchRetouchActivity for result 302, with the same URI as its data.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(302, editor.requestCode);
        assertEquals(TouchRetouchActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(picture, editor.intent.getData());
    }

    @Test
    public void cameraResultSavesThePictureOrReportsWhy() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch(true);
        // An intent without a data bitmap gives the picker's no-picture error as a toast and opens
        // no editor.
        activity.onActivityResult(303, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals("The camera returned no picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any bitmap will do, since the picker only compresses and saves it.
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        activity.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(302, editor.requestCode);
        // The saved JPEG lies in the temp directory, is not empty, and is passed as both the
        // picture path and the orientation path.
        File saved = new File(editor.intent.getStringExtra("picpath"));
        assertEquals(MainActivity.GetTempDirectory(), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertEquals(saved.getPath(), editor.intent.getStringExtra("picorient"));

        // With storage unmounted, the same result ends in an alert dialog carrying the SD card
        // error string rather than a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.text_sd_card_error), shadowOf(error).getMessage());
    }

    @Test
    public void editorFirstUserResultClosesMainScreenAndCancelKeepsIt() throws Exception {
        MainActivity activity = launch(true);
        // The editor's cancel keeps the main screen open; RESULT_FIRST_USER finishes it and passes
        // that code on to its own caller.
        activity.onActivityResult(302, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        activity.onActivityResult(302, Activity.RESULT_FIRST_USER, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity activity = launch(true);
        activity.onBackPressed();
        // Back shows an exit dialog instead of leaving at once, and the negative button only
        // dismisses it.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App :", shadowOf(exit).getTitle());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyEmptiesTheCacheFolder() throws Exception {
        launch(true);
        // The same path ImagePicker writes camera pictures to.
        File cache = new File(Environment.getExternalStorageDirectory(), TouchRetouchActivity.TOUCHRETOUCH_FOLDER + "/.temp/.cache");
        // mkdirs returns true only when it creates the folder, so this also checks that the folder
        // did not exist yet.
        assertTrue(cache.mkdirs());
        File leftover = new File(cache, "camera.jpg");
        assertTrue(leftover.createNewFile());
        // Destroying the activity must delete files left in the cache folder.
        controller.destroy();
        assertFalse(leftover.exists());
    }
}
