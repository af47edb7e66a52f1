/*
 * Plays the video whose address arrives in the mediaURL Intent extra. It shows a single VideoView
 * with a MediaController filling a vertical layout and starts playback at once, with no other
 * handling.
 */
package com.dorretec.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class MultimediaView extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        String strURL = it.getStringExtra("mediaURL");
        // mediaURL is required: a missing extra gives null, and trim then throws before any view
        // is built.
        strURL = strURL.trim();
    	
        LinearLayout linear = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f);
        linear.setLayoutParams(params);
        linear.setOrientation(LinearLayout.VERTICAL);
        VideoView videoview = new VideoView(this);
        MediaController mc = new MediaController(this);
        
        Uri video = Uri.parse(strURL);
        videoview.setMediaController(mc);
        videoview.setVideoURI(video);
        // Calling start before the view is attached is allowed, because VideoView keeps the
        // request and begins once the media is prepared.
        videoview.start();
        
        linear.addView(videoview);	
        setContentView(linear);
        
    	
    	
    }    
}
