/*
 * Lets an activity expose its navigation title string to callers.
 */
package pt.uc.ucv;

public interface TitleActivity {
	public String getNavTitle();
}
