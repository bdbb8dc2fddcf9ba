/*
 * Navigation stack whose root child, under the ID "CategoryStackActivity", is CategoriesActivity.
 */
package pt.uc.ucv;

import android.content.Intent;
import android.os.Bundle;

public class CategoryStack extends ActivityStack {
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   push("CategoryStackActivity",new Intent(this,CategoriesActivity.class));
	}
}
