/*
 * Shows one media item passed as JSON in the "media" extra: its title, its date, its HTML
 * description in a WebView and a downloaded thumbnail. It also hides the host stack's reload
 * button. The play button, when released, fetches the item's file list on a background thread,
 * picks a download URL and starts PlayActivity with it from the UI thread. navTitle comes from the
 * item's title and is what the stack shows in its bar.
 */
package pt.uc.ucv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends Activity implements TitleActivity {
  
  /**
   * Set from the extra in onCreate, which replaces anything setMedia stored before; it is read
   * later by the play thread for the item's id.
   */
  private JSONObject media;
  protected String navTitle;
  
  public String getNavTitle() {
	  return navTitle;
  }
  
  public void setMedia(JSONObject media) {
	  this.media = media;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
	  super.onCreate(savedInstanceState);
	  
	  // The intent must carry a "media" extra with a JSON object string; only JSONException is
	  // caught, so a missing bundle is not handled here.
	  Bundle b= getIntent().getExtras();
	  try {
		  media = new JSONObject(b.getString("media"));
		  navTitle = media.getString("title");
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
	  
	  // Assumes the host is an ActivityStack. The reload button would do nothing for this
	  // activity, since it is not a BaseTabActivity, and pop shows it again on the way back.
	  ActivityStack stack = (ActivityStack) getParent();
	  stack.setReloadButtonVisibile(false);
	  
	  setContentView(R.layout.media_view);
	  try {
		  TextView title = (TextView) findViewById(R.id.title);
		  TextView date = (TextView) findViewById(R.id.date);
		  WebView description = (WebView) findViewById(R.id.description);
		  ImageView img = (ImageView) findViewById(R.id.img);
		  ImageView play_btn = (ImageView) findViewById(R.id.play_btn);
		  if (title != null) {
			  title.setText(media.getString("title"));
			  title.setTypeface(UCVActivity.getTypeface(this));
		  }
		  if (date != null) {
			  date.setText(media.getString("publish_on"));
		  }
		  if (description != null) {
			  // A transparent background lets the layout show through the web view.
			  description.setBackgroundColor(Color.TRANSPARENT);
			  String data = "<html><head>" +
			  		"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			  		"<style type=\"text/css\">body{font-family: helvetica, sans serif; font-size: 13px; color: #637084} a {color:#637084}</style>" +
			  		"</head><body>";
			  // The description is put into the page as raw HTML, inside the styled body.
			  data += media.getString("description");
			  data += "</body></html>";
			  description.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		  }
		  if ( img != null) {
			  // Uses the url of the "l" entry under "thumbs"; if any key is missing, the
			  // JSONException skips the rest of the setup, including the play button.
			  String url = media.getJSONObject("thumbs").getJSONObject("l").getString("url");
			  UCVActivity.downloadFile(url, img);
		  }
		  if (play_btn != null) {
			  play_btn.setOnTouchListener(new View.OnTouchListener() {
				
				  @Override
				  public boolean onTouch(View view, MotionEvent motion) {
					  try {
						  switch (motion.getAction()) {
							  // Only the release of a touch starts playback; the files request
							  // runs off the UI thread, and PlayActivity is started back on it.
							  case MotionEvent.ACTION_UP: {
								  new Thread(null, new Runnable() {
									  public void run() {
										  try {
											  // If this or the request fails, the exception is
											  // printed and PlayActivity is not started.
											  int media_id = media.getInt("id");
											  HashMap<String, String> arguments = new HashMap<String, String>();
											  arguments.put("id", ""+media_id);
											  JSONObject result = UCVActivity.callUCVAPIWithController("media", "files", arguments);
											  JSONArray files = result.getJSONArray("files");
											  // Use the download URI of the last mp* file
											  String videoUrl = null;
											  // Example: files [mp4 with a download uri A, webm
											  // with a download uri W, mp3 with a download uri B]
											  // give B; W is skipped because its container does
											  // not start with "mp".
											  for (int i=0; i < files.length(); i++) {
												  if (files.getJSONObject(i).getString("container").startsWith("mp")) {
													  JSONArray uris = files.getJSONObject(i).getJSONArray("uris");
													  for (int j=0; j < uris.length(); j++) {
														  System.out.println("xxx: "+uris.getJSONObject(j).getString("scheme"));
														  if (uris.getJSONObject(j).getString("scheme").equals("download")) {
															  videoUrl = uris.getJSONObject(j).getString("file");
														  }
													  }
												  }
											  }
											  // If nothing matched, the "url" extra is null.
											  final Intent i = new Intent();
											  Bundle b = new Bundle();
								  		      b.putString("url", videoUrl);
								  		      i.putExtras(b);
											  i.setClass(MediaActivity.this, PlayActivity.class);
											  runOnUiThread(new Runnable() {
												  public void run() {
													  MediaActivity.this.startActivity(i);
												  }
											  });
										  } catch (Exception e) {
											  e.printStackTrace();
										  }
									  }
								  }, "PlayThrd").start();
								  break;
							  }
						  }
					  } catch (Exception e) {
						e.printStackTrace();
					  }
					  // Returning true consumes every touch event on the button, not only the
					  // release.
					  return true;
				  }
			  });
		  }
	  } catch (JSONException e) {
			e.printStackTrace();
      }
  }

}
