/*
 * Shows the quick-removal tutorial video on repeat until the user taps back. bindview hooks the
 * back button to onClick, which finishes the activity only for that id, then loads the raw video
 * into the VideoView and starts it; looping is switched on in the prepared callback.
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

public class RemoveQuickTutorialsActivity extends AppCompatActivity implements View.OnClickListener {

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
        setContentView(R.layout.activity_remove_quick_tutorials);
        bindview();
    }

    private void bindview() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        // The URI combines the app's package name with the raw resource id, so the video plays
        // from the installed app.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.remove_quick_tutorial));
        videoView.start();
        videoView.setOnPreparedListener(new LoopOnPreparedListener());
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
