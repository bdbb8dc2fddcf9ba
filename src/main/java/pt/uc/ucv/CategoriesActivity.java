/*
 * Lists the server's categories. onCreate builds the adapter while serverData is still null, then
 * creates the fetch runnable, runs it on a new thread and shows a progress dialog. The runnable
 * asks the API for the categories and posts callbackMethod to the UI thread, which gives the
 * result to the adapter, dismisses the dialog and refreshes the list. Tapping a row pushes
 * MediaListActivity onto the parent stack, with that category's JSON in the "category" extra.
 */
package pt.uc.ucv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

import org.json.JSONObject;

public class CategoriesActivity extends BaseTabActivity {
    private CategoryAdapter m_adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navTitle = "Categorias";
        
        // serverData is null here, so the adapter starts empty until callbackMethod fills it.
        this.m_adapter = new CategoryAdapter(this, R.layout.category_table_cell, serverData);
        setListAdapter(this.m_adapter);
        
        createAPIRunnable();
        
        Thread thread =  new Thread(null, apiRunnable, "CatThrd");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(this.getParent() == null ? this : this.getParent(),  "Aguarde...", "A carregar...", true);
    	
        ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
				JSONObject category = m_adapter.getCategoryItem(position);
				
				Intent i = new Intent();
				Bundle b = new Bundle();
	  		    b.putString("category",category.toString() );
	  		    i.putExtras(b);
				
	  		    i.setClass(CategoriesActivity.this,MediaListActivity.class);
	  		    ((ActivityStack)CategoriesActivity.this.getParent()).push("song", i);
  		      		    
			}
            
		});

    }
    
    private void createAPIRunnable() {
    	apiRunnable = new Runnable(){

			public void run() {
				HashMap<String, String> arguments = new HashMap<String, String>();
				arguments.put("limit", "50");
				// The space in the sort value is already percent-encoded.
				arguments.put("order", "name%20asc");
				
				try {
					serverData = UCVActivity.callUCVAPIWithController("categories", null, arguments);
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(callbackMethod);
			}
		};
    }
    
    private Runnable callbackMethod = new Runnable()
	{
		public void run()
		{
			m_adapter.setData(serverData);
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};  
}
