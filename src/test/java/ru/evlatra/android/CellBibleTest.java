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
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen: launch, title toggle, options and about.
 */
@RunWith(RobolectricTestRunner.class)
public class CellBibleTest {
	static final String[] TITLES = {"Genesis, Chapter 1", "Genesis, Chapter 2",
			"The Gospel of John, Chapter 1", "The Gospel of John, Chapter 2"};
	static final String[] SHORT_TITLES = {"Gen 1", "Gen 2", "John 1", "John 2"};

	/** Starts the activity that the manifest names as launcher, as a phone's launcher does. */
	static CellBible launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return (CellBible) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	static String[] rows(ChaptersListView list) {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
		}
		return rows;
	}

	static void menu(Activity activity, int itemId) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onOptionsItemSelected(menu.findItem(itemId));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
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
		assertEquals(java.util.Arrays.asList(TITLES), java.util.Arrays.asList(rows(list)));
	}
}
