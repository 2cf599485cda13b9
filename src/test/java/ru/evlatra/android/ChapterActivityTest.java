/*
 * Tests the chapter screen and provides helpers that BookmarksTest uses. started builds the
 * activity from the last queued intent, open and openRow click a chapter row, and text and spans
 * reach the ChapterTextView. key and tap send input, and search and alert drive the search dialog
 * and read the message shown. Highlights are counted by BackgroundColorSpan colour: yellow for
 * search hits, green for bookmarks. Scroll positions are checked against Layout line tops and
 * bottoms.
 */
package ru.evlatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chapter screen: opening, paging and search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterActivityTest {

	/** Starts the activity that the last click asked for. */
	static ActivityController<ChapterActivity> started() {
		// The next started intent is consumed, so each call needs a click that queued a new one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ChapterActivity.class, intent).setup();
	}

	/** Clicks a row of the chapter list and starts the chapter it opens. */
	static ActivityController<ChapterActivity> openRow(CellBible main, int row) {
		// performItemClick goes through the list's item click listener, as a real selection would.
		shadowOf((ChaptersListView) main.findViewById(R.id.listView)).performItemClick(row);
		return started();
	}

	static ChapterActivity open(CellBible main, int row) {
		return openRow(main, row).get();
	}

	static ChapterTextView text(ChapterActivity chapter) {
		return (ChapterTextView) chapter.findViewById(R.id.chapterTextView);
	}

	static int spans(ChapterActivity chapter, int color) {
		Spanned text = (Spanned) text(chapter).getText();
		int count = 0;
		// Counts background spans across the whole text whose colour equals the argument exactly.
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
			if (span.getBackgroundColor() == color) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void rowOpensChapterText() throws Exception {
		CellBible main = CellBibleTest.launch();
		// Row 3 is the fourth chapter, John 2.
		ChapterActivity chapter = open(main, 3);
		assertEquals("The Gospel of John, Chapter 2", chapter.getTitle().toString());
		// Each verse is preceded by two newlines and its marker, and ends with a space.
		assertEquals("\n\n{1} On the third day there was a wedding feast in a small town, and the mother"
				+ " of the teacher was there. \n\n{2} The teacher and his followers had been asked to"
				+ " the feast too. \n\n{3} When the wine ran short, his mother told him that they had"
				+ " none left. ", text(chapter).getText().toString());
		// Without stored options the chapter text is 20 sp, compared here in pixels.
		assertEquals(20f * chapter.getResources().getDisplayMetrics().scaledDensity,
				text(chapter).getTextSize(), 0.01f);

		chapter = open(main, 1);
		assertEquals("Genesis, Chapter 2", chapter.getTitle().toString());
		assertTrue(text(chapter).getText().toString()
				.startsWith("\n\n{1} So the sky and the land were finished, with all that fills them. \n\n{2} "));
	}

	static void key(ChapterActivity chapter, int keyCode) {
		// The activity gets both the down and the up event before the looper is idled.
		chapter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		chapter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	static void tap(ChapterActivity chapter, float y) {
		long t = SystemClock.uptimeMillis();
		// The taps use x = 50, y is in text-view coordinates, and the up follows 10 ms after the
		// down.
		text(chapter).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		text(chapter).dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dpadAndTapsScroll() throws Exception {
		ChapterActivity chapter = open(CellBibleTest.launch(), 0);
		ScrollView sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		// One line height is the step that DPAD_DOWN and DPAD_UP are expected to scroll.
		int line = text(chapter).getLineHeight();

		key(chapter, KeyEvent.KEYCODE_DPAD_RIGHT);
		int page = sv.getScrollY();
		// A page scroll covers more than half of the visible height but less than all of it.
		assertTrue(page > sv.getHeight() / 2 && page < sv.getHeight());
		key(chapter, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(page + line, sv.getScrollY());
		key(chapter, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(page, sv.getScrollY());
		key(chapter, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, sv.getScrollY());

		// Adding scrollY turns a point 10 px above the visible bottom into text coordinates. A tap
		// there pages down.
		tap(chapter, sv.getScrollY() + sv.getHeight() - 10);
		assertEquals(page, sv.getScrollY());
		// A tap 10 px below the visible top pages back up to 0.
		tap(chapter, sv.getScrollY() + 10);
		assertEquals(0, sv.getScrollY());
	}

	/** Fills the search dialog as a user does and presses Search. */
	static void search(ChapterActivity chapter, String s, int direction, boolean caseSensitive) {
		// The direction argument is the id of the radio button to check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txt2Search)).setText(s);
		((RadioButton) dialog.findViewById(direction)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.chkCaseSensitive)).setChecked(caseSensitive);
		dialog.findViewById(R.id.buttonSearch).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String alert() {
		// Reads the message of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void searchHighlightsHitsAndClearKeepsBookmarks() throws Exception {
		CellBible main = CellBibleTest.launch();
		// The bookmark is added before the chapter opens, so its green span is drawn at load. It
		// must survive Clear later.
		main.addBookmark(new Bookmark(0, "Gen 1 {2} - The ground...", 100, 104));
		ChapterActivity chapter = open(main, 0);
		ScrollView sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		String text = text(chapter).getText().toString();

		CellBibleTest.menu(chapter, ChapterActivity.MenuSearchText);
		search(chapter, "Light", R.id.searchAll, true);
		assertEquals(1, spans(chapter, Color.YELLOW));
		Layout layout = text(chapter).getLayout();
		// The first hit's line is scrolled to the top of the view.
		assertEquals(layout.getLineTop(layout.getLineForOffset(text.indexOf("Light"))), sv.getScrollY());

		// The search key reopens the search dialog.
		key(chapter, KeyEvent.KEYCODE_SEARCH);
		search(chapter, "light", R.id.searchAll, false);
		// Without case sensitivity, "light" also matches "Light" and gives 8 hits.
		assertEquals(8, spans(chapter, Color.YELLOW));

		key(chapter, KeyEvent.KEYCODE_SEARCH);
		search(chapter, "xyz", R.id.searchAll, false);
		assertEquals("'xyz' not found", alert());
		// A search with no hits also removes the earlier highlights.
		assertEquals(0, spans(chapter, Color.YELLOW));

		key(chapter, KeyEvent.KEYCODE_SEARCH);
		search(chapter, "the", R.id.searchAll, false);
		assertEquals("Too many search results, showing only first 100", alert());
		// The count of yellow spans checked here is MAX_HITS + 1.
		assertEquals(ChapterActivity.MAX_HITS + 1, spans(chapter, Color.YELLOW));

		key(chapter, KeyEvent.KEYCODE_SEARCH);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reopened dialog still holds the last search text.
		assertEquals("the", ((EditText) dialog.findViewById(R.id.txt2Search)).getText().toString());
		dialog.findViewById(R.id.buttonClear).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, spans(chapter, Color.YELLOW));
		// Clear removes only the search highlights and leaves the bookmark span.
		assertEquals(1, spans(chapter, Color.GREEN));
	}

	@Test
	public void searchDirectionsKeepToTheVisibleText() throws Exception {
		ChapterActivity chapter = open(CellBibleTest.launch(), 0);
		ScrollView sv = (ScrollView) chapter.findViewById(R.id.chapterScrollView);
		Layout layout = text(chapter).getLayout();
		String text = text(chapter).getText().toString();
		int start = text.indexOf("{14}");
		// This is the pixel top of the line that holds {14}.
		int top = layout.getLineTop(layout.getLineForOffset(start));

		// Forward, with {14} on the top line: only hits from there on, the first scrolled to the top.
		sv.scrollTo(0, top);
		// Direction 1 searches forward.
		assertEquals(3, chapter.hiliteSearchResults("light", false, 1));
		// Idling runs the scroll that the search posts.
		ShadowLooper.idleMainLooper();
		assertEquals(layout.getLineTop(layout.getLineForOffset(text.indexOf("light", start))),
				sv.getScrollY());

		// Backward, with {14} on the bottom line: only hits above it, the last one's line
		// scrolled to the bottom edge.
		sv.scrollTo(0, top + 1 - sv.getHeight());
		// scrollY = top + 1 - height puts the visible bottom at top + 1, so only the first pixel
		// row of {14}'s line shows and it is the bottom line. Direction -1 searches backward.
		assertEquals(5, chapter.hiliteSearchResults("light", false, -1));
		ShadowLooper.idleMainLooper();
		int last = text.lastIndexOf("light", start);
		// The scroll puts the bottom of the last hit's line exactly at the bottom edge.
		assertEquals(layout.getLineBottom(layout.getLineForOffset(last)) - sv.getHeight(),
				sv.getScrollY());
	}
}
