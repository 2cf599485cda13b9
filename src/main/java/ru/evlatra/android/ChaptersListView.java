/*
 * A list whose rows are TextViews built by the caller and added through addTextView. Each row has
 * a TOC index and an enabled flag, kept at the same position in three parallel collections. The
 * inner adapter hands back those stored views rather than inflating rows, and onItemClick starts
 * ChapterActivity with the clicked row's TOC index. clear empties all three collections together,
 * so positions stay aligned.
 */
package ru.evlatra.android;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * ListView displaying a list of the chapters as TextView instances.
 * 
 */
public class ChaptersListView extends ListView implements
		AdapterView.OnItemClickListener {
	private final String TAG = getClass().getName();
	
    private ArrayList<TextView> mViews = new ArrayList<TextView>();
    private ArrayList<Integer> mIndices = new ArrayList<Integer>();
    /**
     * Bit i set means row i is enabled; unset bits read as false.
     */
    private BitSet mEnabled = new BitSet();
    
    private int selected = 0;

    private final SimpleAdapter mAdapter = new SimpleAdapter();

    public ChaptersListView(Context context) {
        super(context);
    }

    public ChaptersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChaptersListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Intent intent =  new Intent (CellBible.cellBible,
				ChapterActivity.class);
		// The row's stored TOC index is passed, not the row position, and the two can differ.
		intent.putExtra(ChapterActivity.EXTRA_TOC_INDEX,
				mIndices.get(position).intValue());
		CellBible.cellBible.startActivity(intent);
	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	class SimpleAdapter extends BaseAdapter {

		public int getCount() {
			return mViews.size();
		}

		public Object getItem(int position) {
			return mIndices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Just returns the views were created during
		// initialization/polling
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each position always gets the same stored view.
			return mViews.get(position);
		}

		// Rows are added after the list takes this adapter, so the list is told to ask isEnabled
		// for each row.
		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			return mEnabled.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			// The ignore type keeps the recycler from holding these views for reuse.
			return IGNORE_ITEM_VIEW_TYPE;
		}

	}
	
	public void addTextView(TextView textview, int index, boolean enabled) {
		mViews.add(textview);
		mIndices.add(index);

		if (enabled) {
			// The new row's position is size minus one, since its view was just appended.
			mEnabled.set(mViews.size() - 1);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void clear() {
		mViews.clear();
		mIndices.clear();
		mEnabled.clear();
		mAdapter.notifyDataSetChanged();
	}

	public float getTextSize() {
		if (mViews.size() > 0) {
			// Takes the first row's size; an empty list falls back to the default size of a fresh
			// TextView.
			return mViews.get(0).getTextSize();
		} else {
			TextView temp = new TextView(getContext());
			return temp.getTextSize();
		}
	}
}
