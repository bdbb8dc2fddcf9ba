/*
 * Exercises the whole app under Robolectric against CatalogueStub: each test starts UCVActivity on
 * a tab, drives it through taps and key events, and checks titles, list rows, buttons and started
 * intents. Network calls run on real threads, so helpers poll the main looper until the progress
 * dialog closes or a condition holds. A server is created before and stopped after each test, so
 * every test begins with a fresh one on the api_url address.
 */
package pt.uc.ucv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.CatalogueStub;

@RunWith(RobolectricTestRunner.class)
public class UCVActivityTest {
	/**
	 * The api_url base, also used to build the expected file URLs.
	 */
	String api;
	/**
	 * Reassigned in reloadLoadsTheListAgain, so stopApi stops whichever server is current.
	 */
	CatalogueStub stub;
	UCVActivity app;

	@Before
	public void startApi() throws Exception {
		api = RuntimeEnvironment.getApplication().getString(R.string.api_url);
		stub = new CatalogueStub(api);
	}

	@After
	public void stopApi() {
		stub.stop();
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
	 * round so posted UI runnables run; a condition still false then fails the test.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void loaded() throws InterruptedException {
		// The screens show a progress dialog while loading and dismiss it in their callback, so a
		// closed latest dialog means the load ended, whether it succeeded or failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the app on the given tab and waits for its first screen to load. */
	ActivityStack start(int tab) throws InterruptedException {
		app = Robolectric.buildActivity(UCVActivity.class).setup().get();
		app.getTabHost().setCurrentTab(tab);
		// Tab 2, Info, makes no API call, so there is no dialog to wait for.
		if (tab < 2) loaded();
		return (ActivityStack) app.getCurrentActivity();
	}

	static Activity top(ActivityStack stack) {
		return stack.getCurrentActivity();
	}

	static String text(View view) {
		// Text views give their text; groups join their children's text depth-first with single
		// spaces, so a row with title and date views reads as "O cérebro e a memória 2011-05-20".
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += (text.isEmpty() ? "" : " ") + text(((ViewGroup) view).getChildAt(i));
		}
		return text.trim();
	}

	static List<String> rows(Activity activity) {
		ListView list = ((ListActivity) activity).getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds every row through the adapter rather than the ListView's children, so rows
			// off screen and the more cell are included.
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	static void tap(ActivityStack stack, int position) throws InterruptedException {
		ListView list = ((ListActivity) top(stack)).getListView();
		// With a null view the click reaches the list's item listener by position alone.
		list.performItemClick(null, position, 0);
		// Runs the posted work so a pushed screen is created before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		if (top(stack) instanceof BaseTabActivity) loaded();
	}

	static void backKey(Activity activity) {
		// Both halves of a press are sent, since the framework's back handling tracks the down and
		// acts on the up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsThreeTabsAndTheFeaturedList() throws Exception {
		ActivityStack stack = start(0);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < app.getTabHost().getTabWidget().getTabCount(); i++) {
			tabs.add(text(app.getTabHost().getTabWidget().getChildTabViewAt(i)));
		}
		assertEquals(List.of("Destaques", "Categorias", "Info"), tabs);
		assertTrue(stack instanceof FeaturedStack);
		assertEquals("Destaques", text(stack.titleView));
		assertTrue(top(stack) instanceof MediaListActivity);
		// The featured list is the stack's root, so there is nothing to go back to.
		assertEquals(View.INVISIBLE, stack.backBtn.getVisibility());
	}

	@Test
	public void featuredListsNewestVideosWithMoreCell() throws Exception {
		List<String> rows = rows(top(start(0)));
		// 10 media from the first page plus the "Mais vídeos..." cell, newest publish date first.
		assertEquals(11, rows.size());
		assertEquals("O cérebro e a memória 2011-05-20", rows.get(0));
		assertEquals("Música tradicional 2011-05-19", rows.get(1));
		assertEquals("Mais vídeos...", rows.get(10));
	}

	@Test
	public void moreAppendsTheNextPageUntilAllAreLoaded() throws Exception {
		ActivityStack stack = start(0);
		// Row 10 is the more cell: offset becomes 10 and the next page is appended.
		tap(stack, 10);
		List<String> rows = rows(top(stack));
		// Still 11 rows: one more media was appended and the more cell went away, so the featured
		// set holds 11 media in all.
		assertEquals(11, rows.size());
		assertEquals("O cérebro e a memória 2011-05-20", rows.get(0));
		assertEquals("Reunião interna 2011-04-15", rows.get(10));
	}

	@Test
	public void categoriesInUpperCaseWithoutHiddenOrEmptyOnes() throws Exception {
		ActivityStack stack = start(1);
		assertEquals("Categorias", text(stack.titleView));
		assertEquals(List.of("AULAS ABERTAS", "CIÊNCIA", "CULTURA"), rows(top(stack)));
	}

	@Test
	public void categoryOpensItsVideos() throws Exception {
		ActivityStack stack = start(1);
		// Row 1 is CIÊNCIA; the pushed list takes the category's own name as its title.
		tap(stack, 1);
		assertTrue(top(stack) instanceof MediaListActivity);
		assertEquals("Ciência", text(stack.titleView));
		// The back button appears once a second screen is on the stack.
		assertEquals(View.VISIBLE, stack.backBtn.getVisibility());
		List<String> rows = rows(top(stack));
		assertEquals(11, rows.size());
		assertEquals("Matemática e música 2011-05-10", rows.get(4));
	}

	@Test
	public void videoOpensItsPage() throws Exception {
		ActivityStack stack = start(0);
		tap(stack, 0);
		Activity page = top(stack);
		assertTrue(page instanceof MediaActivity);
		assertEquals("O cérebro e a memória", text(stack.titleView));
		assertEquals("O cérebro e a memória", text(page.findViewById(R.id.title)));
		assertEquals("2011-05-20", text(page.findViewById(R.id.date)));
		WebView description = page.findViewById(R.id.description);
		// Only the tail of the loaded HTML is compared, so whatever the page wraps around the
		// description does not matter.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.endsWith("<p>Uma conversa sobre <b>memória</b>.</p></body></html>"));
		// The media page has no list to reload, so its reload button is hidden.
		assertEquals(View.INVISIBLE, stack.reloadBtn.getVisibility());
	}

	/**
	 * Opens the featured row at position, presses its play button, and returns the intent that
	 * starts PlayActivity.
	 */
	Intent play(int position) throws Exception {
		ActivityStack stack = start(0);
		tap(stack, position);
		View button = top(stack).findViewById(R.id.play_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Nothing starts on touch down; the button acts on release.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The files request runs off the UI thread, so the touch returns before PlayActivity starts
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void playStartsTheLastMpDownload() throws Exception {
		Intent intent = play(0);
		// The extra is the absolute URL the files call returned, and the player hands it to
		// VideoView unchanged.
		assertEquals(api + "files/1-alta.mp4", intent.getStringExtra("url"));
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(api + "files/1-alta.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void playWithoutMpDownloadCloses() throws Exception {
		// Featured row 2 has no MP download, so the extra is null and PlayActivity finishes at
		// once.
		Intent intent = play(2);
		assertNull(intent.getStringExtra("url"));
		assertTrue(Robolectric.buildActivity(PlayActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void backButtonAndKeyPopOneScreenThenFinishAtRoot() throws Exception {
		ActivityStack stack = start(1);
		// CULTURA, then its first video, leaving three screens on the stack: categories, media
		// list and media page.
		tap(stack, 2);
		tap(stack, 0);
		assertTrue(top(stack) instanceof MediaActivity);
		stack.backBtn.performClick();
		loaded();
		assertEquals("Cultura", text(stack.titleView));
		assertEquals(View.VISIBLE, stack.reloadBtn.getVisibility());
		// The back key on the tab activity pops one screen, like the back button.
		backKey(app);
		loaded();
		assertTrue(top(stack) instanceof CategoriesActivity);
		assertEquals("Categorias", text(stack.titleView));
		assertEquals(View.INVISIBLE, stack.backBtn.getVisibility());
		assertFalse(app.isFinishing());
		// At the root the back key finishes the whole app instead of popping.
		backKey(app);
		assertTrue(app.isFinishing());
	}

	@Test
	public void reloadLoadsTheListAgain() throws Exception {
		// With the server down the first load fails and the list stays empty.
		stub.stop();
		ActivityStack stack = start(0);
		assertEquals(0, rows(top(stack)).size());
		// A fresh server on the same address, so the reload can fetch the first page.
		stub = new CatalogueStub(api);
		stack.reloadBtn.performClick();
		loaded();
		assertEquals(11, rows(top(stack)).size());
		// After loading more there are 11 media and no more cell; the reload resets offset to 0,
		// so the first page and its more cell come back.
		tap(stack, 10);
		stack.reloadBtn.performClick();
		loaded();
		assertEquals("Mais vídeos...", rows(top(stack)).get(10));
	}

	@Test
	public void apiDownLeavesCategoriesEmpty() throws Exception {
		stub.stop();
		ActivityStack stack = start(1);
		// The failed load still dismisses the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(top(stack)).size());
	}

	@Test
	public void thumbnailShowsTheServedImage() throws Exception {
		ActivityStack stack = start(0);
		ListView list = ((ListActivity) top(stack)).getListView();
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
		waitFor(() -> icon.getDrawable() != null);
		// 96 matches the width of the image the server returns, so the drawable came from the
		// download and not from a placeholder.
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void infoShowsTheAppsInformation() throws Exception {
		ActivityStack stack = start(2);
		assertTrue(top(stack) instanceof InfoActivity);
		assertEquals("Info", text(stack.titleView));
		assertEquals(View.INVISIBLE, stack.reloadBtn.getVisibility());
		assertEquals(List.of(app.getString(R.string.info)), rows(top(stack)));
	}
}
