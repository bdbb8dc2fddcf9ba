/*
 * Plays the video named by the "url" extra in a full-window VideoView with a MediaController for
 * pause and seek, or closes at once when the extra is missing.
 */
package pt.uc.ucv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra("url");
		// No playable file was found for this media
		if (url == null) {
			finish();
			return;
		}
		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(url));
		setContentView(video);
		video.start();
	}
}
