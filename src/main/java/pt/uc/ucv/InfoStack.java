/*
 * Navigation stack whose root child, under the ID "InfoStackActivity", is InfoActivity, with the
 * reload button hidden after the push.
 */
package pt.uc.ucv;

import android.content.Intent;
import android.os.Bundle;

public class InfoStack extends ActivityStack {
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   push("InfoStackActivity",new Intent(this,InfoActivity.class));
	   setReloadButtonVisibile(false);
	}
}
