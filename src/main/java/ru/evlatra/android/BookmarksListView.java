package ru.evlatra.android;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * ListView displaying the bookmarks; a click opens the bookmarked chapter at its verse.
 */
public class BookmarksListView extends ChaptersListView
{
	public BookmarksListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Each row was added with the index of its bookmark in the bookmarks list.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		int bookmarkIndex = ((Integer) getAdapter().getItem(position)).intValue();
		Intent intent = new Intent(CellBible.cellBible, ChapterActivity.class);
		intent.putExtra(ChapterActivity.EXTRA_TOC_INDEX,
				CellBible.cellBible.getBookmarks().get(bookmarkIndex).getIndex());
		intent.putExtra(ChapterActivity.EXTRA_BOOKMARK_INDEX, bookmarkIndex);
		CellBible.cellBible.startActivity(intent);
	}
}
