/*
 * Hosts the app's three tabs, each running its own activity stack, and provides static helpers the
 * screens share: a blocking JSON call to the catalogue API and a background image download into an
 * ImageView. onCreate stores the API base URL in a static field, so the API helper works only
 * after this activity has been created.
 */
package pt.uc.ucv;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UCVActivity extends TabActivity {
	private static String apiUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiUrl = getString(R.string.api_url);
		
		addTab("Destaques", FeaturedStack.class);
		addTab("Categorias", CategoryStack.class);
		addTab("Info", InfoStack.class);
	}
	
	/**
	 * Each tab's tag and indicator are both the label, and its content is the stack activity the
	 * intent launches.
	 */
	private void addTab(String label, Class<?> stack) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(new Intent(this, stack)));
	}
	
	/**
	 * The context argument is ignored; every caller gets the built-in bold face.
	 */
	public static Typeface getTypeface(Context context) {
		return Typeface.DEFAULT_BOLD;
	}
	
	/**
	 * Blocks the calling thread on the network and JSON parse, and lets every failure propagate as
	 * an exception, so callers run it off the UI thread and treat an exception as no data.
	 */
	public static JSONObject callUCVAPIWithController(String controller, String action, HashMap<String, String> arguments) throws Exception {
		// With controller "media", action "files" and {id=1} the URL becomes apiUrl +
		// "media/files?id=1"; keys and values are inserted without encoding, in HashMap iteration
		// order.
		String url = apiUrl + controller;
		if (action != null) url += "/" + action;
		String separator = "?";
		for (String key : arguments.keySet()) {
			url += separator + key + "=" + arguments.get(key);
			separator = "&";
		}
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read reports end of stream, so the whole body is buffered before parsing.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8, and the body must be a JSON object, not an array, or the
		// constructor throws.
		return new JSONObject(out.toString("UTF-8"));
	}
	
	public static void downloadFile(final String url, final ImageView view) {
		// One new thread per image; the download and decode happen there, and only setImageBitmap
		// is posted to the main looper, since views are touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A body that BitmapFactory cannot decode yields null, and the view keeps its
					// current image.
					if (bitmap != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "ImgThrd").start();
	}
}
