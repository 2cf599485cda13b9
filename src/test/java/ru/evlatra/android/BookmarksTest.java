/*
 * Drives the real activities under Robolectric with synthetic touches, key events and menu picks,
 * and checks bookmarks in three places: CellBible's bookmark list, the green background spans in
 * the chapter text, and the shared preferences. The static helpers are also called from
 * CellBibleTest. longPress and addBookmark act on an open ChapterActivity, bookmarks starts the
 * screen that the main menu asked for, and tapRow taps a list row. Each test starts from a launch
 * through CellBibleTest. The restart test builds new activities and reads back only what the
 * destroyed ones left behind.
 */
package ru.evlatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bookmarks: adding, listing, opening, removing, and what comes back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksTest {

	/** Presses long on the middle of the line that starts with the verse marker. */
	static Dialog longPress(ChapterActivity chapter, String marker) {
		ChapterTextView tv = ChapterActivityTest.text(chapter);
		Layout layout = tv.getLayout();
		// The marker must occur in the chapter text, and the line holding its first occurrence is
		// the one pressed.
		int line = layout.getLineForOffset(tv.getText().toString().indexOf(marker));
		// The y value is in view coordinates: the extended top padding plus the middle of the
		// line. The sum is halved in integer arithmetic before widening, so a line from 40 to 61
		// gives 50.
		float y = tv.getExtendedPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
		long t = SystemClock.uptimeMillis();
		// The gesture starts at x = 100, and both events share the down time t, so the view treats
		// them as one gesture.
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Advancing the main looper by twice the long-press timeout lets the view's pending
		// long-press callback fire before the UP. Without this the gesture would count as a tap.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		tv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
		// The latest dialog is expected to be the bookmark dialog that the long press opened.
		return ShadowDialog.getLatestDialog();
	}

	static void addBookmark(ChapterActivity chapter, String marker) {
		// Pressing OK in the offered dialog is what stores the bookmark.
		longPress(chapter, marker).findViewById(R.id.buttonOK).performClick();
	}

	static BookmarksActivity bookmarks(CellBible main) {
		// getNextStartedActivity consumes the queued intent, so every call must come after a fresh
		// menu pick.
		CellBibleTest.menu(main, CellBible.MenuBookmarks);
		return Robolectric.buildActivity(BookmarksActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Taps a row of a list, as a finger does. */
	static void tapRow(ChaptersListView list, int row) {
		// getChildAt counts laid-out children, so row equals the adapter position only while the
		// list is scrolled to its top.
		View view = list.getChildAt(row);
		float y = (view.getTop() + view.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Lifting 10 ms after the down is far short of the long-press timeout, so the list sees a
		// click.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling one second runs the click that the list posts instead of handling it during the
		// UP.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void longPressOffersTheVerseAndOkAddsIt() throws Exception {
		CellBible main = CellBibleTest.launch();
		ChapterActivity chapter = ChapterActivityTest.open(main, 0);
		Dialog dialog = longPress(chapter, "{3}");
		// The expected excerpt joins the short title, the verse marker and the start of the verse,
		// cut off with an ellipsis.
		assertEquals("Gen 1 {3} -  Then the Maker spoke: let there...",
				((TextView) dialog.findViewById(R.id.bookmark)).getText().toString());
		dialog.findViewById(R.id.buttonCancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel must leave both the bookmark list and the text highlighting untouched.
		assertEquals(0, main.getBookmarks().size());
		assertEquals(0, ChapterActivityTest.spans(chapter, Color.GREEN));

		addBookmark(chapter, "{3}");
		assertEquals(1, main.getBookmarks().size());
		assertEquals(1, ChapterActivityTest.spans(chapter, Color.GREEN));
		String text = ChapterActivityTest.text(chapter).getText().toString();
		Bookmark bookmark = main.getBookmarks().get(0);
		// The stored range covers exactly the marker, braces included.
		assertEquals("{3}", text.substring(bookmark.getVerseStart(), bookmark.getVerseEnd()));
		// Stored at once, so it outlives a process that is killed without onDestroy.
		assertEquals(bookmark.getDescription(), Bookmark.read(RuntimeEnvironment.getApplication()
				.getSharedPreferences(CellBible.PREFS_NAME, 0), 1).getDescription());

		// A last verse shorter than the excerpt gives the rest of the text.
		dialog = longPress(ChapterActivityTest.open(main, 2), "{6}");
		assertEquals("John 1 {6} -  A man was sent. ...",
				((TextView) dialog.findViewById(R.id.bookmark)).getText().toString());
	}

	@Test
	public void bookmarksScreenListsBookmarksAndOpensTheVerse() throws Exception {
		CellBible main = CellBibleTest.launch();
		ChaptersListView list = (ChaptersListView) bookmarks(main).findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// With no bookmarks, the adapter still holds one placeholder row.
		assertTrue(CellBibleTest.rows(list).get(0).startsWith("No bookmarks"));
		// The disabled row opens nothing, from the D-pad or by a tap.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		tapRow(list, 0);
		// Neither the D-pad centre nor the tap queued an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// {20} is far enough down the chapter that its line top is above zero.
		addBookmark(ChapterActivityTest.open(main, 0), "{20}");
		list = (ChaptersListView) bookmarks(main).findViewById(R.id.listView);
		assertEquals(main.getBookmarks().get(0).getDescription(), CellBibleTest.rows(list).get(0));
		tapRow(list, 0);
		// Builds the chapter from the intent that the tap on the bookmark row queued.
		ChapterActivity chapter = ChapterActivityTest.started().get();
		// Idling runs the scroll that was posted while the chapter was being set up.
		ShadowLooper.idleMainLooper();
		assertEquals("Genesis, Chapter 1", chapter.getTitle().toString());
		ScrollView sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		Layout layout = ChapterActivityTest.text(chapter).getLayout();
		int verseTop = layout.getLineTop(layout.getLineForOffset(main.getBookmarks().get(0).getVerseStart()));
		// A nonzero top keeps the next check from passing on the default scroll of 0.
		assertTrue(verseTop > 0);
		assertEquals(verseTop, sv.getScrollY());
	}

	@Test
	public void removeDropsTheSelectedBookmarkOnly() throws Exception {
		CellBible main = CellBibleTest.launch();
		ChapterActivity chapter = ChapterActivityTest.open(main, 0);
		addBookmark(chapter, "{3}");
		// Adding in text order makes {3} the first bookmark and {20} the second.
		addBookmark(chapter, "{20}");

		String first = main.getBookmarks().get(0).getDescription();

		// In touch mode no row is selected.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		BookmarksActivity screen = bookmarks(main);
		// Without a selection, Remove has nothing to drop, so both bookmarks stay.
		CellBibleTest.menu(screen, BookmarksActivity.MenuRemove);
		assertEquals(2, main.getBookmarks().size());

		// With the D-pad the selection moves down to the second row.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		screen = bookmarks(main);
		ChaptersListView list = (ChaptersListView) screen.findViewById(R.id.listView);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		CellBibleTest.menu(screen, BookmarksActivity.MenuRemove);
		assertEquals(1, main.getBookmarks().size());
		assertEquals(first, main.getBookmarks().get(0).getDescription());
		// The list of the still-open screen was refreshed in place, leaving only the first row.
		assertEquals(Arrays.asList(first), CellBibleTest.rows(list));
	}

	@Test
	public void everythingComesBackAfterRestart() throws Exception {
		// The controller is kept so the test can drive pause, stop and destroy itself.
		ActivityController<CellBible> run = CellBibleTest.start();
		CellBible main = run.get();
		ActivityController<ChapterActivity> chapterRun = ChapterActivityTest.openRow(main, 0);
		ChapterActivity chapter = chapterRun.get();
		addBookmark(chapter, "{3}");
		addBookmark(chapter, "{20}");
		// Two page-downs leave the chapter scrolled away from its top, so the restored position
		// means something.
		ChapterActivityTest.key(chapter, KeyEvent.KEYCODE_DPAD_RIGHT);
		ChapterActivityTest.key(chapter, KeyEvent.KEYCODE_DPAD_RIGHT);
		ScrollView sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		Layout layout = ChapterActivityTest.text(chapter).getLayout();
		// This is the offset of the first character on the line at the top of the visible area.
		int topOffset = layout.getLineStart(layout.getLineForVertical(sv.getScrollY()));
		// The offset kept for a scroll is that of the line at the top, down to its last pixel.
		assertEquals(layout.getLineStart(5),
				ChapterActivityTest.text(chapter).getOffset(layout.getLineTop(6) - 1));
		// Runs the chapter through its full lifecycle, so whatever it stores on the way out is
		// written before the main screen changes settings.
		chapterRun.pause().stop().destroy();
		CellBibleTest.menu(main, CellBible.MenuToggleTitle);
		CellBibleTest.setSizes(main, "18", "24");
		ChaptersListView list = (ChaptersListView) main.findViewById(R.id.listView);
		list.setSelection(2);
		// Destroys the first run with short titles, sizes 18 and 24, and row 2 selected.
		run.pause().stop().destroy();

		// The second run finds its state only in what the first one left in the application's
		// preferences.
		run = CellBibleTest.start();
		main = run.get();
		list = (ChaptersListView) main.findViewById(R.id.listView);
		assertEquals(CellBibleTest.SHORT_TITLES, CellBibleTest.rows(list));
		assertEquals(2, list.getSelectedItemPosition());
		assertEquals(18f, main.getListTextSize(), 0f);
		assertEquals(24f, main.getChapterTextSize(), 0f);
		assertEquals(2, main.getBookmarks().size());
		chapter = ChapterActivityTest.open(main, 0);
		ShadowLooper.idleMainLooper();
		sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		layout = ChapterActivityTest.text(chapter).getLayout();
		// Lines are compared rather than pixels, because the kept value is a character offset.
		assertEquals(layout.getLineForOffset(topOffset), layout.getLineForVertical(sv.getScrollY()));
		// Both stored bookmarks are highlighted again in the reopened chapter.
		assertEquals(2, ChapterActivityTest.spans(chapter, Color.GREEN));

		// A bookmark removed in the second run stays removed in the third.
		String kept = main.getBookmarks().get(1).getDescription();
		// Remove with the initial selection drops the first bookmark and leaves the one that was
		// at index 1.
		CellBibleTest.menu(bookmarks(main), BookmarksActivity.MenuRemove);
		run.pause().stop().destroy();
		// A fresh launch is the third run.
		main = CellBibleTest.launch();
		assertEquals(1, main.getBookmarks().size());
		assertEquals(kept, main.getBookmarks().get(0).getDescription());
	}

	@Test
	public void storedBookmarksEndAtTheFirstIncompleteSlot() throws Exception {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(CellBible.PREFS_NAME, 0).edit();
		// Slots are numbered from 1, as the read of slot 1 earlier shows.
		new Bookmark(0, "one", 1, 4).save(editor, 1);
		new Bookmark(2, "two", 1, 4).save(editor, 2);
		new Bookmark(1, "three", 1, 4).save(editor, 3);
		new Bookmark(1, "four", 1, 4).save(editor, 4);
		// Removing only the description of slot 3 leaves that slot incomplete.
		editor.remove(Bookmark.PREF_KEY_DESCRIPTION + 3).commit();
		CellBible main = CellBibleTest.launch();
		// Loading stops at slot 3, so slot 4 is ignored even though it is complete.
		assertEquals(2, main.getBookmarks().size());
		assertEquals("two", main.getBookmarks().get(1).getDescription());
	}
}
