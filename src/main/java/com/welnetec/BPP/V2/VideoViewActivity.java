/*
 * onCreate wires a MediaController to the VideoView and starts playback of the URI parsed from the
 * intent extra. No other state is kept.
 */
package com.welnetec.BPP.V2;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the drill video of the "VideoURL" extra with playback controls.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VideoURL")));
        // This runs before the media is prepared; VideoView holds the request and plays once
        // loading ends.
        videoView.start();
    }
}
