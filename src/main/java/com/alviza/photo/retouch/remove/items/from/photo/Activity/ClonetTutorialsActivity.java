/*
 * Plays a video bundled as a raw resource in a continuous loop on the tutorial screen, and closes
 * the screen when the back image is tapped; onCreate inflates the layout before bindview looks up
 * its views, because findViewById finds nothing until the layout is set.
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

public class ClonetTutorialsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView back;
    VideoView videoView;

    /**
     * Turns on looping once the media player is prepared, so the video restarts from the beginning
     * each time it ends.
     */
    class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
        }
    }

    private void bindview() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        // Builds an android.resource URI from this package name and the raw resource id, a form
        // VideoView can open directly.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.clone_tool_tutorial);
        videoView.setVideoURI(video);
        videoView.start();
        videoView.setOnPreparedListener(new LoopingPreparedListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clonet_tutorials);
        bindview();
    }

    @Override
    public void onClick(View view) {
        // Only the back view closes the screen; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                return;
        }

    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
