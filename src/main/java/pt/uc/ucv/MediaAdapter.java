/*
 * Backs a paged media list with one JSON object whose "media" array holds the items loaded so far
 * and whose "count" gives the total. It has one row per item, plus a trailing "more videos" row
 * while fewer than count are loaded. setData replaces the object, and addData appends a page's
 * items into the existing array. Two view types let recycled rows match the kind of row they are
 * reused for.
 */
package pt.uc.ucv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaAdapter extends ArrayAdapter<String> {
	
	/**
	 * Expected to hold a "media" array and an integer "count"; it may be null until setData is
	 * called.
	 */
	private JSONObject items;
	Context context;
	
	public MediaAdapter(Context context, int textViewResourceId, JSONObject items) {
		super(context, textViewResourceId);
		this.context = context;
		this.items = items;
	}
	
	public void setData(JSONObject data) {
		this.items = data;
	}
	
	public void addData(JSONObject data) {
		try {
			// Needs setData to have been called first; the new items are appended in place to the
			// stored array.
			JSONArray dataMedia = data.getJSONArray("media");
			JSONArray items_media = items.getJSONArray("media");
			for (int i=0; i < dataMedia.length(); i++) {
				items_media.put(dataMedia.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// One extra row for the "more videos" cell while not all media are loaded
	public int getCount() {
		try {
			int count = items.getJSONArray("media").length();
			int max = items.getInt("count");
			// For example, 20 loaded of 57 gives 21 rows, with the more row at index 20, while 57
			// of 57 gives 57 rows.
			if (count < max) count++;
			return count;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
		return 0;
	}
	
	/**
	 * Returns 1 when more items remain on the server and 0 otherwise, including when the data is
	 * missing or malformed.
	 */
	public int hasMore() {
		try {
			int count = items.getJSONArray("media").length();
			int max = items.getInt("count");
			int more = 0;
			if (count < max) more++;
			return more;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
		return 0;
	}
	
	/**
	 * Returns null for the more row, for an out-of-range position, or when there is no data.
	 */
	public JSONObject getMediaItem(int position) {
		JSONObject item = null;
		try {
			JSONArray itemArray = items.getJSONArray("media");
			item = itemArray.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public int getItemViewType(int position) {
		try {
			int count = items.getJSONArray("media").length();
			// Index 0 is an item row; 1 is the more row, which is also used whenever the data
			// can't be read.
			if (position < count) return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try
		{
			// A recycled convertView already has the matching layout because the row types differ,
			// so inflation happens only for new views.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count = items.getJSONArray("media").length();
				if (position >= count) {
					v = vi.inflate(R.layout.more_videos_cell, null);
					return v;
				}
				else {
					v = vi.inflate(R.layout.media_table_cell, null);
				}
			}
			
			JSONArray medias = items.getJSONArray("media");
	
			// For a recycled more row this throws, the exception is caught below, and the view is
			// returned unchanged.
			JSONObject o = medias.getJSONObject(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				ImageView iv = (ImageView) v.findViewById(R.id.icon);
				if (tt != null) {
					tt.setText(o.getString("title"));
					tt.setTypeface( UCVActivity.getTypeface(this.context));
				}
				if (bt != null) {
					bt.setText(o.getString("publish_on"));
				}
				if(iv != null) {
					// Uses the url of the "s" entry under "thumbs" and downloads it into the row's
					// icon.
					String url = o.getJSONObject("thumbs").getJSONObject("s").getString("url");
					UCVActivity.downloadFile(url, iv);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
