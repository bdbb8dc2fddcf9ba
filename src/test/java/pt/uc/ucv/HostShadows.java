/*
 * Collects Robolectric shadows and a test Application that the app's tests run under. Each shadow
 * class is matched to its Android class by its Implements annotation, and the empty ones add no
 * methods, so the framework's own code runs for those classes. The Application's lifecycle
 * callback copies each child's framework parent into its shadow before onCreate, which
 * MediaListActivity relies on when it casts getParent() to ActivityStack.
 */
package pt.uc.ucv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adjustments of Robolectric, the app's host here, so that it runs TabActivity and ActivityGroup
 * as Android does. The app's own code is left as it is.
 */
public class HostShadows {
	/** Lets LocalActivityManager start children on sdk 34+. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SandboxAuthority {
		/**
		 * Answering false for every intent makes LocalActivityManager start tab and stack children
		 * as ordinary activities.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The real ActivityGroup, TabActivity and TabHost in place of Robolectric's fakes. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group because TabActivity is a subclass of ActivityGroup, so the shadow hierarchy
	 * follows the Android one.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/**
	 * TabHost is a ViewGroup, so its shadow extends ShadowViewGroup and keeps the view-group
	 * behaviour.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Gives child activities the parent that Android sets. */
	public static class HostApplication extends Application {
		@Override
		public void onCreate() {
			super.onCreate();
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				public void onActivityPreCreated(Activity activity, Bundle state) {
					// The framework field is read by reflection before onCreate runs, so
					// getParent() already returns the group when the child's onCreate or its click
					// listeners ask for it; top-level activities have no parent and are left as
					// they are.
					Activity parent = ReflectionHelpers.getField(activity, "mParent");
					if (parent != null) shadowOf(activity).setParent(parent);
				}
				public void onActivityCreated(Activity activity, Bundle state) {}
				public void onActivityStarted(Activity activity) {}
				public void onActivityResumed(Activity activity) {}
				public void onActivityPaused(Activity activity) {}
				public void onActivityStopped(Activity activity) {}
				public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
				public void onActivityDestroyed(Activity activity) {}
			});
		}
	}
}
