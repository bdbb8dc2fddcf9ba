/*
 * Shows a single list row holding the info string resource, using the shared tab list-screen base.
 */
package pt.uc.ucv;

import android.os.Bundle;
import android.widget.ArrayAdapter;

public class InfoActivity extends BaseTabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.category_table_cell, new String[] { getString(R.string.info) }));
	}
}
