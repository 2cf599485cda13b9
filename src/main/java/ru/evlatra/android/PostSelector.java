/*
 * Runnable that, when run, sets the stored position as the ListView's selection.
 */
package ru.evlatra.android;

import android.widget.ListView;

public class PostSelector implements Runnable
{
	private ListView view;
	private int position;
	
	PostSelector(ListView view, int position)
	{
		this.view = view;
		this.position = position;
	}
	public void run()
	{
		view.setSelection(position);
	}
}
