/*
 * Base list screen for the tabs that load data from the server, holding the progress dialog, the
 * fetch runnable, the fetched JSON and the bar title, which defaults to "Info". Subclasses assign
 * apiRunnable, and their callback dismisses the dialog.
 */
package pt.uc.ucv;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

public class BaseTabActivity extends ListActivity implements TitleActivity {
	protected ProgressDialog m_ProgressDialog = null; 
	protected Runnable apiRunnable = null;
	protected JSONObject serverData = null;
	protected String navTitle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navTitle = "Info";
    }
	
	public void reloadData() {
		if (apiRunnable != null) {
			Thread thread =  new Thread(null, apiRunnable, "MediaThrd");
			thread.start();
			// The dialog is shown over the parent when this runs inside a stack, and over this
			// activity otherwise.
			m_ProgressDialog = ProgressDialog.show(this.getParent() == null ? this : this.getParent(),  "Aguarde...", "A carregar...", true);
		}
	}
	
	public String getNavTitle() {
		return navTitle;
	}
}
