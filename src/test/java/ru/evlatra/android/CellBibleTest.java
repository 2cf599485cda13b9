/*
 * Tests the main screen and hosts helpers that other tests share. start and launch resolve and
 * start the launcher activity. rows reads each list row through the adapter, menu fires an options
 * item, and setSizes fills and confirms the options dialog. TITLES and SHORT_TITLES are the four
 * chapters in list order, in full and short form. The restart test in BookmarksTest checks against
 * SHORT_TITLES too. The last test feeds the table-of-content parser a string directly, without an
 * activity.
 */
package ru.evlatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The main screen: launch, title toggle, options and about.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellBibleTest {
	/**
	 * Rows expected while full titles are shown, in adapter order.
	 */
	static final List<String> TITLES = Arrays.asList("Genesis, Chapter 1", "Genesis, Chapter 2",
			"The Gospel of John, Chapter 1", "The Gospel of John, Chapter 2");
	static final List<String> SHORT_TITLES = Arrays.asList("Gen 1", "Gen 2", "John 1", "John 2");

	/**
	 * Starts the activity that the manifest names as launcher, as a phone's launcher does, on a
	 * phone used with the D-pad, so not in touch mode.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<CellBible> start() throws Exception {
		// Touch mode is set before the activity is built, so the activity starts outside touch
		// mode. Tests that need touch mode set it again afterwards.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// setPackage limits resolution to this app, so the manifest's launcher entry is the one
		// found.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The cast to ActivityController<CellBible> holds only while the resolved launcher class
		// is CellBible.
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup runs the activity through create, start and resume and makes it visible.
		return (ActivityController<CellBible>) Robolectric.buildActivity(launcher, intent).setup();
	}

	static CellBible launch() throws Exception {
		return start().get();
	}

	static List<String> rows(ChaptersListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row, so rows that
			// are not laid out are read too. Each row must be a TextView.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	static void menu(Activity activity, int itemId) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Calls the handler directly with the item from the inflated options menu. An id missing
		// from the menu gives a null item.
		activity.onOptionsItemSelected(menu.findItem(itemId));
		// Idling runs work the item posted, such as showing a dialog.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launcherShowsChapterList() throws Exception {
		CellBible main = launch();
		ChaptersListView list = (ChaptersListView) main.findViewById(R.id.listView);
		System.out.println(main.getTitle());
		for (String row : rows(list)) {
			System.out.println("  " + row);
		}
		assertEquals("Holy Bible", main.getTitle().toString());
		assertEquals(TITLES, rows(list));
	}

	@Test
	public void toggleShowsShortTitlesAndBack() throws Exception {
		CellBible main = launch();
		ChaptersListView list = (ChaptersListView) main.findViewById(R.id.listView);
		Menu menu = shadowOf(main).getOptionsMenu();
		// The toggle's label names the mode that the next pick switches to.
		assertEquals("Short titles", menu.findItem(CellBible.MenuToggleTitle).getTitle().toString());
		menu(main, CellBible.MenuToggleTitle);
		assertEquals(SHORT_TITLES, rows(list));
		assertEquals("Original titles", menu.findItem(CellBible.MenuToggleTitle).getTitle().toString());
		menu(main, CellBible.MenuToggleTitle);
		assertEquals(TITLES, rows(list));
		assertEquals("Short titles", menu.findItem(CellBible.MenuToggleTitle).getTitle().toString());
	}

	/** Opens the options from the menu, types both sizes and presses OK. */
	static Dialog setSizes(CellBible main, String listSize, String chapterSize) {
		menu(main, CellBible.MenuOptions);
		// The options dialog is the latest dialog once the menu item has run.
		Dialog options = ShadowDialog.getLatestDialog();
		((EditText) options.findViewById(R.id.list_text_size)).setText(listSize);
		((EditText) options.findViewById(R.id.chapter_text_size)).setText(chapterSize);
		options.findViewById(R.id.optionsOK).performClick();
		ShadowLooper.idleMainLooper();
		// Returned so that callers can check whether OK closed the dialog.
		return options;
	}

	@Test
	public void optionsStoreSizesOnOkAndNothingOnCancel() throws Exception {
		CellBible main = launch();
		ChaptersListView list = (ChaptersListView) main.findViewById(R.id.listView);
		Dialog options = setSizes(main, "24", "30");
		assertFalse(options.isShowing());
		assertEquals(24f, main.getListTextSize(), 0f);
		assertEquals(30f, main.getChapterTextSize(), 0f);
		// The list's text size is in pixels. Dividing by scaledDensity gives back the 24 sp that
		// was stored.
		assertEquals(24f, list.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);

		menu(main, CellBible.MenuOptions);
		// The old reference still finds the fields, because reopening showed the same dialog
		// object.
		EditText listSize = (EditText) options.findViewById(R.id.list_text_size);
		// The field is refilled from the stored float, so 24 reads back as "24.0".
		assertEquals("24.0", listSize.getText().toString());
		assertEquals("30.0", ((EditText) options.findViewById(R.id.chapter_text_size)).getText().toString());
		listSize.setText("10");
		options.findViewById(R.id.optionsCancel).performClick();
		assertFalse(options.isShowing());
		assertEquals(24f, main.getListTextSize(), 0f);
		menu(main, CellBible.MenuOptions);
		// After Cancel, reopening replaces the typed "10" with the stored size.
		assertEquals("24.0", listSize.getText().toString());

		// A size that is no number keeps the dialog open and stores neither size.
		options = setSizes(main, "12", "big");
		// "big" is not a number, so OK leaves the dialog showing. The valid "12" is not stored
		// either.
		assertTrue(options.isShowing());
		assertEquals(24f, main.getListTextSize(), 0f);
	}

	@Test
	public void aboutOpensFromEachScreenAndClosesOnOk() throws Exception {
		CellBible main = launch();
		// Each screen has its own About item id, paired by index in items.
		Activity[] screens = {main, ChapterActivityTest.open(main, 0), BookmarksTest.bookmarks(main)};
		int[] items = {CellBible.MenuAbout, ChapterActivity.MenuAbout, BookmarksActivity.MenuAbout};
		for (int i = 0; i < screens.length; i++) {
			menu(screens[i], items[i]);
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(about instanceof AboutDialog);
			assertTrue(about.isShowing());
			View ok = about.findViewById(R.id.buttonOK);
			// The about text is expected in the first child of the layout that holds the OK
			// button.
			assertEquals(main.getString(R.string.AboutCellBible),
					((TextView) ((ViewGroup) ok.getParent()).getChildAt(0)).getText().toString());
			ok.performClick();
			assertFalse(about.isShowing());
		}
	}

	@Test
	public void tocParsingStopsAtAnEntryWithoutItsAttributes() {
		TOCHandler handler = new TOCHandler();
		// The second entry lacks a short attribute. Parsing stops there, so the complete third
		// entry is dropped too.
		new ContentParser(new StringReader("<content>"
				+ "<file id=\"a.txt\" short=\"A\">Alpha &amp; Omega</file>"
				+ "<file id=\"b.txt\">Beta</file><file id=\"c.txt\" short=\"C\">Gamma</file></content>"),
				handler).parse();
		assertEquals(1, handler.getContent().size());
		// The XML entity in the element text comes back decoded in the title.
		assertEquals("Alpha & Omega", handler.getContent().get(0).getTitle());
	}
}
