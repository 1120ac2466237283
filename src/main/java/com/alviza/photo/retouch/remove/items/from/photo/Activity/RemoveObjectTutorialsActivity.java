/*
 * Plays a bundled tutorial video on a loop and closes when the back image is tapped. bindview
 * routes the back button to this activity's onClick, points the VideoView at a raw resource and
 * starts it, and the prepared listener turns on looping once the player is ready.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.alviza.photo.retouch.remove.items.from.photo.R;

public class RemoveObjectTutorialsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    VideoView videoView;

    class LoopOnPreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_object_tutorials);
        bindview();
    }

    private void bindview() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        // The android.resource scheme with the package name and the raw resource id addresses the
        // video shipped inside the app.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.remove_object_tutorial));
        videoView.start();
        videoView.setOnPreparedListener(new LoopOnPreparedListener());
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
