/*
 * Shows the bookmark that the given ChapterActivity reports as current and, on OK, passes it to
 * the owner activity's addBookmark before closing, while Cancel only closes. The bookmark is read
 * in onCreate and again in onStart, so a dialog that is reused shows the bookmark current at that
 * moment.
 */
package ru.evlatra.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AddBookmarkDialog extends Dialog implements
		View.OnClickListener{

	private final String TAG = this.getClass().getName();
	
	private Bookmark bookmark;
	
	private ChapterActivity ca;

	public AddBookmarkDialog(Context context, ChapterActivity ca) {
		super(context);
		this.ca = ca;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbookmarkdialog);
		setTitle(R.string.AddBookmark);
		Button okButton = (Button) findViewById(R.id.buttonOK);
		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		
		bookmark = ca.getCurrentBookmark();
		
		if(bookmark != null) {
			TextView tv = (TextView)findViewById(R.id.bookmark); 
			tv.setText(bookmark.getDescription());
		}
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Refetched here because onCreate runs once per dialog instance, while onStart runs on
		// every show, so the text and the bookmark saved on OK stay current.
		bookmark = ca.getCurrentBookmark();
		
		if(bookmark != null) {
			TextView tv = (TextView)findViewById(R.id.bookmark); 
			tv.setText(bookmark.getDescription());
		}
	}

	/**
	 * See which button was clicked and stop this dialog, passing
	 * information back to the caller.
	 */
	public void onClick(View v) {
		// The owner activity is cast to ChapterActivity, so the dialog must be owned by one.
		ChapterActivity parent = (ChapterActivity)getOwnerActivity();
		
		if(v.getId() == R.id.buttonOK) {
			parent.addBookmark(bookmark);
			dismiss();
		}

		if(v.getId() == R.id.buttonCancel) {
			dismiss();
		}
		
	}

}
