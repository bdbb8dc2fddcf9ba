/*
 * Drives one full start-up under native graphics mode, since drawing the decor view must produce
 * real pixels for the PNG. It reuses the UCVActivityTest helpers to wait on the main looper
 * between steps, then reads tab labels, title and rows from the live views.
 */
package pt.uc.ucv;

import static pt.uc.ucv.UCVActivityTest.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.CatalogueStub;

/**
 * The README's start: runs UCVActivity under Robolectric against the stub API, prints what the
 * screen shows and saves it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Started before the activity so the first featured request finds a server, and stopped in
		// finally so its port is freed even when a wait fails.
		CatalogueStub api = new CatalogueStub(RuntimeEnvironment.getApplication().getString(R.string.api_url));
		try {
			UCVActivity app = Robolectric.buildActivity(UCVActivity.class).setup().get();
			loaded();
			TabWidget tabs = app.getTabHost().getTabWidget();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				System.out.println("tab: " + text(tabs.getChildTabViewAt(i)));
			}
			// The tab host's current activity is the selected tab's stack, whose top is the
			// featured list.
			ActivityStack stack = (ActivityStack) app.getCurrentActivity();
			System.out.println("title: " + text(stack.titleView));
			for (String row : rows(top(stack))) {
				System.out.println("row: " + row);
			}
			ListView list = top(stack).findViewById(android.R.id.list);
			// Thumbnails arrive from downloadFile's own thread, so the screenshot waits until the
			// first row's icon has a drawable.
			waitFor(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
			View screen = app.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, so the PNG matches the whole
			// window.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: target/screen.png");
		} finally {
			api.stop();
		}
	}
}
