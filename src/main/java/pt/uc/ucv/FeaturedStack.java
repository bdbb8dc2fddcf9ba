/*
 * Navigation stack whose root child, under the ID "FeaturedStackActivity", is MediaListActivity,
 * started with no extras.
 */
package pt.uc.ucv;

import android.content.Intent;
import android.os.Bundle;

public class FeaturedStack extends ActivityStack {
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   push("FeaturedStackActivity",new Intent(this,MediaListActivity.class));
	}
}
