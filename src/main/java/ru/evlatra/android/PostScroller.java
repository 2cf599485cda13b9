package ru.evlatra.android;

import android.view.View;

/**
 * Runnable that scrolls a view to a position when run, e.g. after being posted to the view.
 */
public class PostScroller implements Runnable
{
	private View view;
	private int x;
	private int y;
	
	PostScroller(View view, int x, int y)
	{
		this.view = view;
		this.x = x;
		this.y = y;
	}
	public void run()
	{
		view.scrollTo(x, y);
	}
}
