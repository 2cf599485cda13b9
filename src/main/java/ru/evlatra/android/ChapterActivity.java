package ru.evlatra.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Activity for displaying Bible chapter.
 *
 */
public class ChapterActivity extends Activity implements View.OnTouchListener,
        View.OnKeyListener,
        GestureDetector.OnGestureListener
{
    private final String TAG = getClass().getName();

    /**
     * Additional intent parameter. This is the index of the list entry in the TOC
     * ArrayList.
     */
    public static final String EXTRA_TOC_INDEX = "TOCIndex";

    /**
     * Additional intent parameter. This is the index of the bookmark in the bookmarks
     * ArrayList.
     */
    public static final String EXTRA_BOOKMARK_INDEX = "BookmarkIndex";


    /**
     * Maximum number of search hits.
     */
    public static final int MAX_HITS = 100;

    public static final int MenuSearchText = Menu.NONE + 2;

    public static final int MenuAbout = Menu.NONE + 3;

    // Scroll view containing the TextView.
    private ScrollView sv;
    // The TextView containing chapter text.
    private ChapterTextView tv;
    // The filename containing chapter text.
    private String fileName;
    // The index of the entry in the TOC ArrayList.
    private int index;
    // The short title of the book/chapter, used for the annotation.
    private String shortTitle;
    // Gesture detector
    private GestureDetector gestureScanner;
    // Keeping temp bookmark structures
    private static Bookmark bookmark;
    // Title bar height
    private int titleBarHeight;

    // Search string
    private String searchString = "";
    // Is search case sensitive?
    private boolean isCaseSensitive;
    // Search direction 1 if forward, -1 if backward, 0 if whole chapter
    private int searchDirection = 1;

    // Keeping track of the positions in the files
    private static Hashtable<String, Integer> positions = new Hashtable<String, Integer>();

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chapteractivity);

        // Resolve the theme's window title size into pixels; paging and tap-zone math below
        // subtract this height from the visible frame.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowTitleSize, value, true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        titleBarHeight = (int) value.getDimension(metrics);

        // -1 means no bookmark was passed, so the last saved position for the file is used
        // instead.
        int bookmarkIndex = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            index = extras.getInt(EXTRA_TOC_INDEX, -1);
            if (index < 0)
            {
                Log.e(TAG, "ChapterListView started w/o chapter index");
                return;
            }
            bookmarkIndex = extras.getInt(EXTRA_BOOKMARK_INDEX, -1);
            // The TOC entry supplies the file, the window title and the short title used to label
            // new bookmarks.
            fileName = CellBible.cellBible.getTOC().get(index).getFile();
            setTitle(CellBible.cellBible.getTOC().get(index).getTitle());
            shortTitle = CellBible.cellBible.getTOC().get(index).
            getShortTitle();
        }

        tv = (ChapterTextView)findViewById(R.id.chapterTextView);
        tv.setTextSize(CellBible.cellBible.getChapterTextSize());

        sv = (ScrollView) findViewById(R.id.chapterScrollView);

        tv.setOnTouchListener(this);
        sv.setOnKeyListener(this);

        gestureScanner = new GestureDetector(getBaseContext(), this);

        if (fileName != null)
        {
            BibleResource br = null;
            try
            {
                br = new BibleResource(this, fileName);
                // SPANNABLE is required: search, bookmark and clear code all cast getText() to
                // Spannable to add or remove highlight spans.
                tv.setText(br.getAll().toString(), TextView.BufferType.SPANNABLE);
            } catch (IOException e)
            {
                Log.e(TAG, "I/O exception", e);
                tv.setText("Error reading resource file!");
                return;
            }

            // Scroll to the bookmarked position
            int offset = 0;
            if (bookmarkIndex >= 0)
            {
                // A bookmark from a different chapter is ignored and the chapter opens at offset
                // 0.
                if (CellBible.cellBible.getBookmarks().get(bookmarkIndex).getIndex() == index)
                {
                    offset = CellBible.cellBible.getBookmarks().get(bookmarkIndex).getVerseStart();
                    // Keep the offset inside the text, e.g. length 500 and verse start 520 gives
                    // offset 498.
                    if (offset >= tv.getText().length())
                    {
                        offset = tv.getText().length() - 2;
                    }
                }
            } else
            {
                // Positions are written by onStop and kept in a static table, so they outlive this
                // activity instance.
                Integer o = positions.get(fileName);
                if (o != null)
                {
                    offset = o.intValue();
                }
            }

            // The view scrolls on its next draw, once it has been laid out.
            tv.setOffset(offset, sv);
        }
    }

    @Override
    public void onStop()
    {
        // getOffset returns -1 while there is no layout; no position is stored then.
        int offset = tv.getOffset(sv.getScrollY());
        if (offset >= 0)
            positions.put(fileName, offset);

        super.onStop();
    }

    /**
     * Key-up goes to the default handler, ACTION_MULTIPLE is not consumed, and on key-down
     * left/right turn a page while up/down move one line.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean retValue;
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            retValue = super.onKeyUp(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            retValue = false;
        } else
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                page(true, 1);
                retValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                page(true, -1);
                retValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                page(false, -1);
                retValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                page(false, 1);
                retValue = true;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                showDialog(R.layout.searchdialog);
                retValue = true;
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return retValue;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureScanner.onTouchEvent(event);
    }

    private void page(boolean page, int direction)
    {
        PostScroller ps;
        Rect rc = new Rect();

        if (page)
        {
            tv.getWindowVisibleDisplayFrame(rc);
            int pageHeight = rc.height() - titleBarHeight - 2 * tv.getLineHeight();
            ps = new PostScroller(sv, 0, sv.getScrollY() + direction * pageHeight);
        }
        else
        {
            ps = new PostScroller(sv, 0, sv.getScrollY() +
                    direction * tv.getLineHeight());
        }

        // Posting runs the scroll from the view's message queue after the current event returns.
        sv.post(ps);
    }

    @Override
    protected void onStart ()
    {
        super.onStart();

        // Drawing bookmarks for the current chapter
        drawBookmarks();
    }

    //Creates the menu items
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.add(Menu.NONE, MenuSearchText, Menu.NONE, R.string.Search);
        item.setIcon(R.drawable.textsearch);
        item = menu.add(Menu.NONE, MenuAbout, Menu.NONE, R.string.About);
        item.setIcon(R.drawable.about);
        return true;
    }

    //Handles item selections
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
        case MenuSearchText:
            showDialog(R.layout.searchdialog);
            break;
        case MenuAbout:
            showDialog(R.layout.aboutdialog);
            break;
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids are layout resource ids, the same values passed to showDialog.
        Dialog dialog = null;

        switch (id)
        {
        case R.layout.searchdialog:
            dialog = new SearchDialog(this, this);
            break;
        case R.layout.aboutdialog:
            dialog = new AboutDialog(this);
            break;
        case R.layout.addbookmarkdialog:
            dialog = new AddBookmarkDialog(this, this);
            break;
        }
        return dialog;
    }

    /**
     * Excavate the provided search string from the chapter and highlight all the results.
     * @param d_searchString The search string.
     * @param d_isCaseSensitive Is search case sensitive?
     * @param d_searchDirection The search direction: 1 forward, 0 whole chapter, -1 backward.
     */
    public int hiliteSearchResults(String d_searchString, boolean d_isCaseSensitive,
            int d_searchDirection)
    {
        // The returned count never exceeds MAX_HITS.
        int hits = 0;

        searchString = d_searchString;
        isCaseSensitive = d_isCaseSensitive;
        searchDirection = d_searchDirection;

        Layout layout = tv.getLayout();
        // Old yellow highlights go first so only the current search stays marked.
        clearSearchResults();

        String ss;
        String buffer = tv.getText().toString();

        // Empty search string if search string is null
        if (getSearchString() == null)
        {
            searchString = "";
        }

        if (!isCaseSensitive())
        {
            buffer = tv.getText().toString().toLowerCase();
            ss = getSearchString().toLowerCase();
        } else
        {
            ss = getSearchString();
        }

        int from, to;

        if (getSearchDirection() > 0)
        {
            // Forward search starts at the beginning of the first visible line, i.e. the end of
            // the line above it.
            int line = layout.getLineForVertical(sv.getScrollY());
            if (line > 0)
            {
                from = layout.getLineEnd(line - 1);
            }
            else from = 0;
            to = buffer.length();
        } else if (getSearchDirection() < 0)
        {
            // Backward search covers text up to the end of the line before the one at the bottom
            // edge of the view.
            int line = layout.getLineForVertical(sv.getScrollY() + sv.getHeight());
            from = 0;
            to = layout.getLineEnd(line - 1);
        }
        else
        {
            from = 0;
            to = buffer.length();
        }

        int length = ss.length();

        // Finding search strings can get pretty complicated if advanced options
        // like case sensitivity are used. To meet the challenge, we choose the
        // simplest solution possible: brute force.
        int start;
        if (getSearchDirection() >= 0)
        {
            start = buffer.indexOf(ss, from);
        } else
        {
            // lastIndexOf finds a match that starts at or before to.
            start = buffer.lastIndexOf(ss, to);
        }

        // Scroll to the first hit
        if (start >= 0 && getSearchDirection() >= 0)
        {
            // A forward hit's line is scrolled to the top of the view.
            int line = layout.getLineForOffset(start);
            int pos = layout.getLineTop(line);
            PostScroller ps = new PostScroller(sv, 0, pos);
            sv.post(ps);
        }

        if (start >= 0 && getSearchDirection() < 0)
        {
            int line = layout.getLineForOffset(start);
            // A backward hit's line bottom is placed at the bottom edge of the view.
            int pos = layout.getLineBottom(line) - sv.getHeight();
            PostScroller ps = new PostScroller(sv, 0, pos);
            sv.post(ps);
        }

        int end = ss.length() + start;

        Spannable sps = (Spannable) tv.getText();
        // A failed indexOf or lastIndexOf returns -1, which is below from and ends the loop.
        while (start >= from && start < to)
        {
            BackgroundColorSpan bcs = new BackgroundColorSpan(Color.YELLOW);
            sps.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The span is set before this check, so the last match found is still highlighted when
            // the limit is reached.
            if (hits >= MAX_HITS)
            {
                break;
            }
            hits++;
            if (getSearchDirection() >= 0)
            {
                // Searching resumes after the previous match, so overlapping matches are not
                // counted.
                start = buffer.indexOf(ss, end);
                end = start + length;
            } else
            {
                start = buffer.lastIndexOf(ss, start - 1);
                end = start + length;
            }
        }
        // Setting the text again makes the view show the new spans.
        tv.setText(sps, TextView.BufferType.SPANNABLE);
        return hits;
    }

    /**
     * Go back to normal display by removing all the highlighted text in the chapter.
     */
    public void clearSearchResults()
    {
        Spannable sps = (Spannable) tv.getText();
        BackgroundColorSpan [] bksps = sps.getSpans(0, tv.getText().length(),
                BackgroundColorSpan.class);
        for (int i = 0; i < bksps.length; i++)
        {
            // Only yellow spans are removed; green bookmark spans stay.
            if (bksps[i].getBackgroundColor() == Color.YELLOW)
            {
                sps.removeSpan(bksps[i]);
            }
        }
    }

    public static Hashtable<String, Integer> getPositions()
    {
        return positions;
    }

    public String getSearchString()
    {
        return searchString;
    }

    public boolean isCaseSensitive()
    {
        return isCaseSensitive;
    }

    public int getSearchDirection()
    {
        return searchDirection;
    }

    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    public void onShowPress(MotionEvent e) {}

    /**
     * A tap in the upper half of the visible area pages back; a tap in the lower half pages
     * forward.
     */
    public boolean onSingleTapUp(MotionEvent e)
    {
        Rect rc = new Rect();
        tv.getWindowVisibleDisplayFrame(rc);

        int y = (int) e.getY() - sv.getScrollY();

        // Don't subtract title bar height because it not counted in tv's
        // coordinates.
        if (y < (rc.height() - titleBarHeight) / 2)
            page (true, -1);
        else
            page (true, 1);

        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    /**
     * Finds the line under a long press, takes the verse whose marker is in braces around that
     * point, and offers a bookmark for it labelled with the short title, the marker and a short
     * excerpt.
     */
    public void onLongPress(MotionEvent e)
    {
        Rect rc = new Rect();

        String text = tv.getText().toString();

        // Y coordinate
        int y = (int) e.getY();
        Layout layout = tv.getLayout();

        int nextDistance = tv.getHeight(), prevLine, median;

        int line = y / (tv.getHeight() / tv.getLineCount());

        // Step one line at a time toward the touch point until it lies inside the line's bounds or
        // the line leaves the valid range.
        for (prevLine = line; line >= 0 && line <= tv.getLineCount() - 1;)
        {
            // Bounds of the current line
            tv.getLineBounds (line, rc);

            // Figure out distance from the middle of the line to the touch point.
            if (y < rc.top || y > rc.bottom)
            {
                median = (rc.bottom - rc.top) / 2;

                int distance;

                if (median > y)
                    distance = median - y;
                else
                    distance = y - median;

                // If distance doesn't exceed the limit, save the line number and
                // move toward the touch point. Otherwise - break and take the line
                // from the previous iteration as winner.
                if (distance <= nextDistance)
                {
                    prevLine = line;
                }
                else
                {
                    line = prevLine;
                    break;
                }
                if (y > rc.bottom)
                    line++;
                if (y < rc.top)
                    line--;
                continue;
            }
            break;
        }

        // No line was found under the touch point
        if (line < 0 || line > tv.getLineCount() - 1)
        {
            return;
        }

        int offset = layout.getOffsetForHorizontal(line, e.getX());

        String lineString = text.substring(0, offset);
        // Use the last '{' before the touch offset; if none exists, take the first one after it.
        int verseStart = lineString.lastIndexOf('{');
        if (verseStart < 0)
        {
            verseStart = text.indexOf('{', offset);
        }
        // verseEnd points just past the closing '}'.
        int verseEnd = text.indexOf('}', verseStart) + 1;

        // The excerpt takes at least 30 characters after the marker, then extends up to the next
        // space or non-letter/digit; it ends at the end of the text at the latest.
        int i = 30;
        char ch;
        StringBuffer sb = new StringBuffer();
        sb.append(shortTitle).append(' ').append(text.substring(verseStart, verseEnd));
        sb.append(" - ");
        for (; i < text.length() - verseEnd - 1; i++)
        {
            ch = text.charAt(verseEnd + i);
            if (Character.isSpaceChar(ch) || !Character.isLetterOrDigit(ch))
            {
                break;
            }
        }
        sb.append(text.substring(verseEnd, Math.min(verseEnd + i, text.length()))).append("...");
        // Kept in a static field so the add-bookmark dialog can read it through
        // getCurrentBookmark.
        bookmark = new Bookmark(index, sb.toString(),
                verseStart, verseEnd);
        
        // Offer to bookmark selected verse
        showDialog(R.layout.addbookmarkdialog);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        return false;
    }

    /**
     * Maps a vertical coordinate to the offset at the start of its line, assuming equal line
     * heights.
     */
    private int getOffsetForPosition(ChapterTextView tv, int y)
    {
        int line = y / (tv.getHeight() / tv.getLineCount());

        return tv.getLayout().getOffsetForHorizontal(line, 0);
    }

    private int getPositionForOffset(ChapterTextView tv, int offset)
    {
        Layout layout = tv.getLayout();

        // Get the line at the specified offset.
        int line = layout.getLineForOffset(offset);

        return tv.getHeight() * line;
    }

    public Bookmark getCurrentBookmark()
    {
        return bookmark;
    }

    /**
     * Marks in green every bookmark that belongs to this chapter.
     */
    private void drawBookmarks()
    {
        ArrayList<Bookmark> bookmarks = CellBible.cellBible.getBookmarks();

        Spannable sps = (Spannable) tv.getText();

        for (int i = 0; i < bookmarks.size(); i++)
        {
            Bookmark bookmark = bookmarks.get(i);
            if (bookmark.getIndex() == index)
            {
                int verseStart = bookmark.getVerseStart();
                int verseEnd = bookmark.getVerseEnd();
                // Just highlighting the last verse for bookmarked chapter
                int length = tv.getText().length();
                // A range past the text end becomes the last two characters, e.g. length 300 gives
                // 298 to 299.
                if (verseEnd >= length)
                {
                    verseEnd = length - 1;
                    verseStart = verseEnd - 1;
                }
                BackgroundColorSpan bcs = new BackgroundColorSpan(Color.GREEN);
                sps.setSpan(bcs, verseStart, verseEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Stores the bookmark and highlights its verse on the screen.
     */
    public void addBookmark(Bookmark bookmark)
    {
        // The highlight is added here so the new bookmark shows without redrawing all bookmarks.
        CellBible.cellBible.addBookmark(bookmark);
        Spannable sps = (Spannable) tv.getText();
        BackgroundColorSpan bcs = new BackgroundColorSpan(Color.GREEN);
        sps.setSpan(bcs, bookmark.getVerseStart(), bookmark.getVerseEnd(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

}
