package ru.evlatra.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Bookmarks activity is basically displays bookmarks list
 * <p>
 * To return from this activity, back key should be pressed
 *
 */
public class BookmarksActivity extends Activity {
	private final String TAG = this.getClass().getName();

	public static final int MenuRemove = Menu.FIRST + 1;
	public static final int MenuAbout = Menu.FIRST + 2;

	BookmarksListView blv;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarkslist);
		blv = (BookmarksListView)findViewById(R.id.listView);
		// The list view handles its own item clicks.
		blv.setOnItemClickListener(blv);
		// Will return our custom array adapter
		blv.setAdapter(blv.getAdapter());
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		populateContent();
	}
    
	/**
	 * Refresh content of the bookmarks activity
	 */
	private void populateContent() {
		// Cleared first because onStart runs every time the activity comes back to the front, and
		// would otherwise add the rows again.
		blv.clear();
		if (CellBible.cellBible.getBookmarks().size() == 0) { // No bookmarks
			TextView tv = new TextView(this);
			tv.setText("No bookmarks, to add bookmark just tap on desired text");
			tv.setTextSize(CellBible.cellBible.getListTextSize());
			// The placeholder row gets -1 as its index so it maps to no bookmark.
			blv.addTextView(tv, -1, false);
		} else {
			for (int i = 0; i < CellBible.cellBible.getBookmarks().size(); i++) {
				TextView tv = new TextView(this);
				tv.setText(CellBible.cellBible.getBookmarks().get(i)
						.getDescription());
				tv.setTextSize(CellBible.cellBible.getListTextSize());
				blv.addTextView(tv, i, true);
			}
		}
	}
    
	/**
	 * Create Menu for this activity
	 * 
	 * @param menu
	 * 
	 * @return true if menu created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Create menu depending on state of the application
		if (CellBible.cellBible.getBookmarks().size() > 0) {
			menu.add(Menu.NONE, MenuRemove, Menu.NONE, R.string.RemoveBookmark).setIcon(
					R.drawable.removebookmark);
		}
		menu.add(Menu.NONE, MenuAbout, Menu.NONE, R.string.About).setIcon(R.drawable.about);

		return true;
	}
	
	/**
	 * Handle options and sub menus selections
	 * 
	 * @param item
	 * 
	 * @return true if successful
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MenuRemove:
			// The selected row position is used directly as the index into the bookmark list,
			// which holds because rows are added in list order. With no selection the position is
			// negative and nothing is removed. The list is shared with CellBible, which stores it
			// on its onDestroy.
			if (blv.getSelectedItemPosition() >= 0) {
				CellBible.cellBible.getBookmarks().remove(
						blv.getSelectedItemPosition());
				populateContent();
			}
			break;
		case MenuAbout:
			showDialog(R.layout.aboutdialog);
			break;
		}

		return true;
	}

	/**
	 * When dialog is needed, this method will be called only once For
	 * subsequent calls onPrepareDialog method will be called
	 * 
	 * @param id.
	 *            resource id of the dialogs layout
	 * 
	 * @return dialog to be created
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id produces an about dialog; only the about menu entry calls showDialog here.
		return new AboutDialog(this);
	}

}
