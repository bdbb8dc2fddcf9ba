/*
 * Turns the "categories" array of a server reply into list rows, keeping only the categories whose
 * name does not start with "|" or a space and whose media_count is above 0. Each row shows the
 * name in upper case. The constructor and setData apply the same filter and should be kept in
 * step.
 */
package pt.uc.ucv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends ArrayAdapter<String> {
	
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	Context context;
	
	public CategoryAdapter(Context context, int textViewResourceId, JSONObject items) {
		super(context, textViewResourceId);
		this.context = context;
		
		try {
			// For a null reply this throws a NullPointerException before items is reassigned, so
			// the empty list from the field initializer stays in place.
			JSONArray categories = items.getJSONArray("categories");
			this.items = new ArrayList<JSONObject>();
			for (int i=0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				String name = category.getString("name");
				int count = category.getInt("media_count");
				// For example, {"name":"|x","media_count":3} and {"name":"Music","media_count":0}
				// are dropped, and {"name":"Music","media_count":4} is kept.
				if (!name.startsWith("|") && !name.startsWith(" ") && count > 0) {
					this.items.add(category);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
	}
	
	public void setData(JSONObject data) {
		try {
			// A JSONException here leaves the old list; a later one leaves the part that was
			// already built.
			JSONArray categories = data.getJSONArray("categories");
			this.items = new ArrayList<JSONObject>();
			for (int i=0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				String name = category.getString("name");
				int count = category.getInt("media_count");
				if (!name.startsWith("|") && !name.startsWith(" ") && count > 0) {
					this.items.add(category);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Invalid data
			this.items = null;
		}
	}
	
	
	public int getCount() {
		try {
			return items.size();
		} catch (NullPointerException e) {
			return 0;
		}
	}
	
	/**
	 * Returns null when the position is out of range or items is null.
	 */
	public JSONObject getCategoryItem(int position) {
		JSONObject item = null;
		try {
			item = items.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.category_table_cell, null);
		}
		try {
			// A failed lookup is caught, and the inflated view is returned without text.
			JSONObject o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.name);
				if (tt != null) {
	                  tt.setText(o.getString("name").toUpperCase());
	                  tt.setTypeface( UCVActivity.getTypeface(this.context));
	            }
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	
}
