package ru.evlatra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Main activity is basically displays chapters list
 * <p>
 * To return into this activity, when current activity is on the top back key should be pressed
 *
 * @see ChaptersListView
 */
public class CellBible extends Activity implements DialogInterface.OnCancelListener {
	private final String TAG = this.getClass().getName();
	
	public static final int MenuToggleTitle = Menu.FIRST + 1;
	public static final int MenuBookmarks = Menu.FIRST + 2;
	public static final int MenuOptions = Menu.FIRST + 3;
	public static final int MenuAbout = Menu.FIRST + 4;
	
	// Preferences constants
	public static final String PREFS_NAME = "cellbible";
	public static final String LIST_TEXT_SIZE = "List_Text_Size";
	public static final String CHAPTER_TEXT_SIZE = "Chapter_Text_Size";
	public static final String CONTENT_POSITION = "ContentPosition";
	public static final String CONTENT_SELECTION = "ContentSelection";
	public static final String ORIGINAL_TOC = "OriginalTOC";
	
	// Reference to self
	public static CellBible cellBible;
	
	// Content of the program
	private ChaptersListView slv;
	private ArrayList<ContentElement> toc;
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	
	// Text sizes
	private float listTextSize;
	/**
	 * Static, so the value is shared across instances of this activity within the process.
	 */
	private static float chapterTextSize;

	private boolean original = true;
	private int currentSelection = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cellbible);

		slv = (ChaptersListView)findViewById(R.id.listView);
		// Static self-reference assigned before any other work. BookmarksActivity and the dialogs
		// reach bookmarks and text sizes through it.
		cellBible = this;
		
		// Read table of content of the resource
		InputStream is = getResources().openRawResource(R.raw.content);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		TOCHandler th = new TOCHandler();
		ContentParser cp = new ContentParser(br,th);
		cp.parse();
		toc = th.getContent();

		// Retrieve all persistent data from preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		// Each chapter's offset is stored under its file name in the same preferences file.
		// Chapters never opened default to 0.
		for(int i = 0; i < toc.size(); i++) {
			int offset = settings.getInt(toc.get(i).getFile(),0);
			ChapterActivity.getPositions().put(toc.get(i).getFile(), offset);
		}
		
		// Defaults of 16 and 20 apply until sizes have been saved once.
		listTextSize = settings.getFloat(LIST_TEXT_SIZE, 16.0f);
		chapterTextSize = settings.getFloat(CHAPTER_TEXT_SIZE, 20.0f);
		
		// Retrieve all bookmarks from previous instance of this application
		for(int i = 1;; i++) {
			Bookmark bookmark = Bookmark.read(settings, i);
			if(bookmark == null) {
				break;
			}
			bookmarks.add(bookmark);
			Log.i(TAG,"Added bookmark=" + bookmark.toString());
		}
		
		// Setup original TOC list
		original = settings.getBoolean(ORIGINAL_TOC, true);
		populateContent(original);
		
		// Will use our custom array adapter
		slv.setOnItemClickListener(slv);
		slv.setAdapter(slv.getAdapter());
		
		// Get current selection and scroll position in the TOC
		currentSelection = settings.getInt(CONTENT_SELECTION, 0);
		// Posted, so it applies once the list is attached and knows it is not in touch mode.
		slv.post(new PostSelector(slv, currentSelection));
		int pos = settings.getInt(CONTENT_POSITION,0);
		slv.scrollTo(0,pos);
		
		setTitle(R.string.HolyBible);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Store persistent data into preferences
	 */
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Save position of all chapters in TOC
		Hashtable<String,Integer> positions = ChapterActivity.getPositions();
		Enumeration<String> keys = positions.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			Integer value = positions.get(key);
			editor.putInt(key, value.intValue());
		}
		
		// Remember type of the TOC list and last selection and scroll position 
		editor.putBoolean(ORIGINAL_TOC, original);
		// Restored in onCreate on the next launch.
		editor.putInt(CONTENT_POSITION, slv.getScrollY());
		editor.putInt(CONTENT_SELECTION, slv.getSelectedItemPosition());
		editor.putFloat(LIST_TEXT_SIZE, listTextSize);
		editor.putFloat(CHAPTER_TEXT_SIZE, chapterTextSize);
		
		// Save all bookmarks of the current user
		for(int i = 0; i < bookmarks.size(); i++) {
			Bookmark bookmark = bookmarks.get(i);
			bookmark.save(editor,i + 1 );
		}
		// Terminate the stored list so removed bookmarks are not read back
		editor.remove(Bookmark.PREF_KEY_INDEX + (bookmarks.size() + 1));
		
		// Commit and save changes made by putXXX methods above
		editor.commit();
	}
	
	/**
	 * Populates chapter content with elements (title or short title) 
	 * from table of content
	 */
	public void populateContent() {
		populateContent(original);
	}
	
	/**
	 * Populates content of the chapter list depending on mode
	 *   
	 * @param original Use original title for this chapter if true
	 */
	private void populateContent(boolean original) {
		// Cleared first so that repeated calls, such as the title toggle, replace rows instead of
		// appending them.
		slv.clear();
		if (original) {
			for (int i = 0; i < toc.size(); i++) {
				TextView tv = new TextView(this);
				tv.setTextSize(listTextSize);
				tv.setText(toc.get(i).getTitle());
				slv.addTextView(tv, i, true);
			}
		} else {
			for (int i = 0; i < toc.size(); i++) {
				TextView tv = new TextView(this);
				tv.setText(toc.get(i).getShortTitle());
				tv.setTextSize(listTextSize);
				slv.addTextView(tv, i, true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem item;
		if(original) {
			item = menu.add(Menu.NONE,MenuToggleTitle,Menu.NONE,R.string.ShortTitles);
		} else {
			item = menu.add(Menu.NONE,MenuToggleTitle,Menu.NONE,R.string.OriginalTitles);
		}
		item.setIcon(R.drawable.verses);
		menu.add(Menu.NONE,MenuBookmarks,Menu.NONE,R.string.Bookmarks).setIcon(R.drawable.bookmark);
		menu.add(Menu.NONE,MenuOptions,Menu.NONE,R.string.Options).setIcon(R.drawable.options);
		menu.add(Menu.NONE,MenuAbout,Menu.NONE,R.string.About).setIcon(R.drawable.about);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent intent;
		
		switch(item.getItemId()) {
		case MenuToggleTitle:
			original = !original;
			
			// Selection and scroll are taken before populateContent clears the list. They are
			// re-applied through posted runnables, so they run on the UI thread after this handler
			// returns and the list has been refilled.
			currentSelection = slv.getSelectedItemPosition();
			int pos = slv.getScrollY();
			
			if(original) {
				item.setTitle(R.string.ShortTitles);
			} else {
				item.setTitle(R.string.OriginalTitles);
			}
			populateContent(original);
			
			PostScroller ps = new PostScroller(slv, 0, pos);
			slv.post(ps);
			
			PostSelector psl = new PostSelector(slv, currentSelection);
			slv.post(psl);
			break;
		case MenuBookmarks:
			intent = new Intent(cellBible, BookmarksActivity.class);
			cellBible.startActivity(intent);
			break;
		case MenuOptions:
			showDialog(R.layout.optionsdialog);
			break;
		case MenuAbout:
			showDialog(R.layout.aboutdialog);
			break;
		}
		
		return true;
	}
	
	/**
	 * When dialog is needed, this method will be called only once
	 * For subsequent calls onPrepareDialog method will be called
	 * 
	 * @param id. resource id of the dialogs layout
	 * 
	 * @return dialog to be created
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Records the selection so onCancel can restore it. The platform calls this only on the
		// first showing of each dialog id, so later showings keep the value recorded then.
		currentSelection = slv.getSelectedItemPosition();
		
		Dialog retval = null;
		switch(id) {
		case R.layout.aboutdialog:
			AboutDialog about = new AboutDialog(this);
			about.setOnCancelListener(this);
			retval = about;
			break;
		case R.layout.optionsdialog:
			Dialog options = new OptionsDialog(this);
			options.setOnCancelListener(this);
			retval = options;
			break;
		}
		return retval;
	}
	
	/**
	 * Shows an alert with a single button that just closes it.
	 */
	public static void messageDialog(Activity a, String title, String message) {
	       AlertDialog alertDialog;
	         
	       alertDialog = new AlertDialog.Builder(a).create();
	       alertDialog.setTitle(title);
	       alertDialog.setMessage(message);
	       alertDialog.setButton(a.getText(R.string.OK), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	         
	        return;
	           }
	       });
	 
	       alertDialog.show();
	 }
	
	/**
	 * Cancelling a dialog re-applies the selection recorded when it was created.
	 */
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Back from dialog");
		PostSelector psl = new PostSelector(slv, currentSelection);
		slv.post(psl);
	}	

	/**
	 * Add bookmark to the persistent storage
	 *   
	 * @param bookmark.
	 */
	public void addBookmark(Bookmark bookmark) {
		// Stored at once, so it is kept even if the process ends without onDestroy.
		bookmarks.add(bookmark);
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		for(int i = 0; i < bookmarks.size(); i++) {
			bookmarks.get(i).save(editor, i + 1);
		}
		editor.remove(Bookmark.PREF_KEY_INDEX + (bookmarks.size() + 1));
		editor.commit();
	}
	
	/**
	 * @return collection of bookmarks
	 */
	public ArrayList<Bookmark> getBookmarks() {
		return bookmarks;
	}
	
	/**
	 * @return the toc
	 */
	public ArrayList<ContentElement> getTOC() {
		return toc;
	}

	/**
	 * @return the listTextSize
	 */
	public float getListTextSize() {
		return listTextSize;
	}

	/**
	 * @param listTextSize the listTextSize to set
	 */
	public void setListTextSize(float listTextSize) {
		this.listTextSize = listTextSize;
	}

	/**
	 * @return the chapterTextSize
	 */
	public float getChapterTextSize() {
		return chapterTextSize;
	}

	/**
	 * @param chapterTextSize the chapterTextSize to set
	 */
	public void setChapterTextSize(float chapterTextSize) {
		CellBible.chapterTextSize = chapterTextSize;
	}

	protected String getPhoneDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}
	
}
