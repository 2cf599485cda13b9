/*
 * Holds one bookmark: a table-of-contents index, a description and a start and end verse. It is
 * stored in SharedPreferences under the PREF_KEY names plus a numeric suffix, so several bookmarks
 * can be kept side by side. save writes into the caller's editor without committing, and read
 * rebuilds the bookmark from the same suffix.
 */
package ru.evlatra.android;

import android.content.SharedPreferences;

public class Bookmark {
	public static final String PREF_KEY_INDEX = "BookmarkTOCIndex";
	public static final String PREF_KEY_DESCRIPTION = "BookmarkDescription";
	public static final String PREF_KEY_POSITION = "BookmarkPosition";
	public static final String PREF_KEY_OFFSET = "BookmarkOffset";
	public static final String PREF_KEY_VERSE_START = "BookmarkVerseStart";
	public static final String PREF_KEY_VERSE_END = "BookmarkVerseEnd";
	
	private String description;
	private int index;
	private int verseStart;
	private int verseEnd;
	
	public Bookmark(int index, String description, int vs, int ve) {
		this.description = description;
		this.index = index;
		verseStart = vs;
		verseEnd = ve;
		
	}
	
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the verseStart
	 */
	public int getVerseStart() {
		return verseStart;
	}

	/**
	 * @return the verseEnd
	 */
	public int getVerseEnd() {
		return verseEnd;
	}

	public void save(SharedPreferences.Editor editor, int i) {
		// The suffix is appended to each key; for example, i = 3 gives "BookmarkTOCIndex3". The
		// caller must commit the editor.
		editor.putInt(PREF_KEY_INDEX + i, index);
		editor.putString(PREF_KEY_DESCRIPTION + i, description);
		editor.putInt(PREF_KEY_VERSE_START + i, verseStart);
		editor.putInt(PREF_KEY_VERSE_END + i, verseEnd);
	}
	
	public static Bookmark read(SharedPreferences settings, int i) {
		int index = settings.getInt(PREF_KEY_INDEX + i, -1);
		String description = settings.getString(PREF_KEY_DESCRIPTION + i, null);
		int verseStart = settings.getInt(PREF_KEY_VERSE_START + i, -1);
		int verseEnd = settings.getInt(PREF_KEY_VERSE_END + i, -1);
		
		// The defaults of -1 and null mark a missing key, so read returns null when any value is
		// absent or negative. A caller scanning suffixes 1, 2, 3 … can stop at the first null.
		if(index >= 0 && description != null && verseStart >=0 && verseEnd >=0) {
			return new Bookmark(index,description,verseStart,verseEnd);
		}
		
		return null;
	}
}
