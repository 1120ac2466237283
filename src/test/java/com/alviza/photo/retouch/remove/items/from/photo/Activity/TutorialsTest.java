/*
 * Checks each of the three tutorial screens: it must start playing its own raw video clip, and its
 * back button must close it.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import com.alviza.photo.retouch.remove.items.from.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {
    private static void assertPlaysItsClipAndBackCloses(Class<? extends Activity> tutorial, int clip, String name) {
        Activity activity = Robolectric.buildActivity(tutorial).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        // The expected URI is built from the package name and the raw resource id, the form
        // VideoView is given for a bundled clip.
        assertEquals("android.resource://" + activity.getPackageName() + "/" + clip, shadowOf(video).getVideoURIString());
        // Confirms the id really is the named clip, so a screen playing another tutorial's video
        // fails.
        assertEquals(name, activity.getResources().getResourceEntryName(clip));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloneTutorial() {
        assertPlaysItsClipAndBackCloses(ClonetTutorialsActivity.class, R.raw.clone_tool_tutorial, "clone_tool_tutorial");
    }

    @Test
    public void quickRemovalTutorial() {
        assertPlaysItsClipAndBackCloses(RemoveQuickTutorialsActivity.class, R.raw.remove_quick_tutorial, "remove_quick_tutorial");
    }

    @Test
    public void objectRemovalTutorial() {
        assertPlaysItsClipAndBackCloses(RemoveObjectTutorialsActivity.class, R.raw.remove_object_tutorial, "remove_object_tutorial");
    }
}
