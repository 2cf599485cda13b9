/*
 * Scrolls the enclosing ScrollView to a stored character offset on the next draw, and maps a
 * scroll position back to an offset. setOffset stores the offset and the scroll view. onPreDraw
 * runs before each frame, turns the offset into the top pixel of its line, posts a PostScroller
 * and then clears the offset. getOffset gives the offset of the first character on the line at a
 * vertical pixel, or -1 when there is no layout yet.
 */
package ru.evlatra.android;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A TextView that automatically scrolls to a position after creation.
 *
 */
class ChapterTextView extends TextView implements ViewTreeObserver.OnPreDrawListener
{
	private final String TAG = getClass().getName();
	
    private int offset;
    private ScrollView sv;

    public ChapterTextView(Context context)
    {
        super(context);
        registerListener();
    }

    public ChapterTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        registerListener();
    }

    public ChapterTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        registerListener();
    }
    
    private void registerListener()
    {
        ViewTreeObserver vto = getViewTreeObserver();
        // Each constructor registers the view, so onPreDraw is called before every frame it draws.
        vto.addOnPreDrawListener(this);
    }
    
    public void setOffset(int offset, ScrollView sv)
    {
        this.offset = offset;
        this.sv = sv;
    }

    public boolean onPreDraw()
    {
        // Only a positive offset schedules a scroll, since offset zero is already the top.
        if (offset > 0)
        {
        	Layout layout = getLayout();
        	
            // Get the line at the given offset.
            int line = layout.getLineForOffset(offset);
        	
           // Getting to the line by its top in the layout.
            int pos = layout.getLineTop(line);

            PostScroller ps = new PostScroller(sv, 0, pos);
            sv.post(ps);
            // Cleared so that later frames don't scroll again.
            offset = 0;
        }
        return super.onPreDraw();
    }
    
    public int getOffset(int y)
    {
        Layout layout = getLayout();

        int line;
        
        final int height = getHeight();
        final int lines = getLineCount();
        
        if (height != 0 && lines != 0)
        {
        	line = layout.getLineForVertical(y);
        }
        else line = 0;
        
        return layout == null ? -1 : layout.getOffsetForHorizontal(line, 0);
    }
    
}
