/*
 * Lists media for either the featured tab or one category, ten at a time, building each request in
 * apiRunnable and handing the result back through runOnUiThread into MediaAdapter. The shared
 * offset field decides both which page the request asks for and whether the result replaces or
 * extends the rows. Tapping a media row pushes MediaActivity onto the parent ActivityStack, while
 * tapping the trailing more cell fetches the next page.
 */
package pt.uc.ucv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaListActivity extends BaseTabActivity {
	/**
	 * Page length sent as limit on every request; a first page of 10 media plus the more cell
	 * gives the 11 rows the tests expect.
	 */
	private static final int PAGE_SIZE = 10;
	private MediaAdapter m_adapter;
	private JSONObject category = null;
	/**
	 * Index of the first media to request; written on the UI thread and read by apiRunnable, where
	 * 0 means replace the rows and anything else means append.
	 */
	private int offset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default title for the featured list, replaced below by the category name when a category
		// extra is passed.
		navTitle = "Destaques";
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			try {
				// The category arrives as a JSON string extra; a parse failure leaves category
				// null, so the screen requests featured media under the default title, while a
				// category without a name keeps its filter but not its title.
				category = new JSONObject(b.getString("category"));
				navTitle = category.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.m_adapter = new MediaAdapter(this, R.layout.media_table_cell, serverData);
		setListAdapter(this.m_adapter);
		
		// apiRunnable is assigned before the first super.reloadData() so that call has a request
		// to run.
		createAPIRunnable();
		// Calls super directly, skipping this class's override, since offset is already 0 on
		// creation.
		super.reloadData();
		
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// The last row is the "more videos" cell while not all media are loaded
				if (m_adapter.getItemViewType(position) == 1) {
					// Moves offset past the rows already loaded, subtracting hasMore() so the more
					// cell itself is not counted; after a first page of 10 media plus the cell,
					// the next request starts at 10.
					offset = m_adapter.getCount() - m_adapter.hasMore();
					// super rather than this.reloadData(), because the override would reset offset
					// to 0 and refetch the first page.
					MediaListActivity.super.reloadData();
					return;
				}
				JSONObject media = m_adapter.getMediaItem(position);
				
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("media", media.toString());
				i.putExtras(b);
				
				i.setClass(MediaListActivity.this, MediaActivity.class);
				((ActivityStack)MediaListActivity.this.getParent()).push("media", i);
			}
			
		});
	}
	
	@Override
	public void reloadData() {
		// A full reload restarts at the first page, so the callback takes the setData branch and
		// replaces the rows instead of appending.
		offset = 0;
		super.reloadData();
	}
	
	private void createAPIRunnable() {
		apiRunnable = new Runnable(){
			
			public void run() {
				HashMap<String, String> arguments = new HashMap<String, String>();
				// Numbers go as decimal strings, since callUCVAPIWithController joins arguments
				// into the query text as given.
				arguments.put("limit", ""+PAGE_SIZE);
				arguments.put("offset", ""+offset);
				// A category screen filters by its id; without one the request asks for featured
				// media only.
				if (category != null) {
					arguments.put("category_id", category.optString("id"));
				}
				else {
					arguments.put("featured", "1");
				}
				
				JSONObject page = null;
				try {
					// A null action gives apiUrl + "media" with these arguments as the query; any
					// network or JSON error leaves page null.
					page = UCVActivity.callUCVAPIWithController("media", null, arguments);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Final copy so the UI-thread runnable can read it.
				final JSONObject result = page;
				runOnUiThread(new Runnable() {
					public void run() {
						// A failed load keeps the rows already shown
						if (result != null) {
							// offset 0 replaces the rows, and any other offset appends the new
							// page after them.
							if (offset == 0) {
								m_adapter.setData(result);
							}
							else {
								m_adapter.addData(result);
							}
						}
						// Dismissed on success and failure alike, so a failed call does not leave
						// the progress dialog showing.
						m_ProgressDialog.dismiss();
						m_adapter.notifyDataSetChanged();
					}
				});
			}
		};
	}
}
