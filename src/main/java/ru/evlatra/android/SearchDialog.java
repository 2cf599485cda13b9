/*
 * Shows a search form whose fields are filled from the ChapterActivity's current search settings
 * each time it starts, and on Search sends the entered text, case flag and direction back to that
 * activity for highlighting. Clear asks the activity to drop its results. Both buttons close the
 * dialog; the activity holds all search state between showings.
 */
package ru.evlatra.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * 
 * Search dialog
 *
 */
public class SearchDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Activity that supplies the saved search settings and runs the search; onStart skips filling
	 * the form when it is null.
	 */
	private ChapterActivity ca;
	/**
	 * Tag for LOG
	 */
	private final String TAG = getClass().getName();
	
	public SearchDialog(Context context, ChapterActivity ca) {
		super(context);
	    this.ca = ca;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.searchdialog);
	    setTitle(R.string.EnterSearchString);
	    Button searchButton = (Button)findViewById(R.id.buttonSearch);
	    Button clearButton = (Button)findViewById(R.id.buttonClear);
	    searchButton.setOnClickListener(this);
	    clearButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() { 
		super.onStart();
		EditText et = (EditText)findViewById(R.id.txt2Search);
		RadioButton allRadio = (RadioButton)findViewById(R.id.searchAll);
		RadioButton forwardRadio = (RadioButton)findViewById(R.id.searchForward);
		RadioButton backwardRadio = (RadioButton)findViewById(R.id.searchBackward);
		CheckBox casesensitive = (CheckBox)findViewById(R.id.chkCaseSensitive);
		if (ca != null) {
			// Direction codes are 0 for all, 1 for forward, -1 for backward; any other value
			// leaves the radio buttons unchanged.
			switch(ca.getSearchDirection()) {
				case 0: 
					allRadio.setChecked(true);
					break;
				case 1:
					forwardRadio.setChecked(true);
					break;
				case -1:
					backwardRadio.setChecked(true);
					break;
			}
			// The box is only ever checked here, never unchecked.
			if (ca.isCaseSensitive()) {
				casesensitive.setChecked(true);
			}
			et.setText(ca.getSearchString());
			// Puts the cursor after the restored text, so typing extends it.
			et.setSelection(ca.getSearchString().length());
		}
	}

	public void onClick(View v) 
	{
		if (v.getId()==R.id.buttonSearch) {
			EditText et = (EditText)findViewById(R.id.txt2Search);
			CheckBox casesensitive = (CheckBox)findViewById(R.id.chkCaseSensitive);
			RadioButton allRadio = (RadioButton)findViewById(R.id.searchAll);
			RadioButton forwardRadio = (RadioButton)findViewById(R.id.searchForward);
			RadioButton backwardRadio = (RadioButton)findViewById(R.id.searchBackward);
			String s = et.getText().toString();
			int dir = 0;
			boolean cs = casesensitive.isChecked();
			
			// When no radio button is checked, dir stays 0 and the search covers everything.
			if (allRadio.isChecked())
				dir = 0;
			else if (forwardRadio.isChecked())
				dir = 1;
			else if (backwardRadio.isChecked())
				dir = -1;
			
			// The returned hit count decides which warning, if any, is shown before the dialog
			// closes.
			int count = ca.hiliteSearchResults(s, cs, dir);
			// A count of MAX_HITS or more is reported as results cut at the first MAX_HITS.
			if (count>=ChapterActivity.MAX_HITS)
				CellBible.messageDialog(this.getOwnerActivity(), "Warning", "Too many search results, showing only first 100");
			if (count==0)
				CellBible.messageDialog(this.getOwnerActivity(), "Warning", "'" + s + "' not found");
		    dismiss();
		}
		if (v.getId()==R.id.buttonClear) {
			// The form is not read; the activity's highlights are removed and the dialog closes.
			ca.clearSearchResults();
		    dismiss();
		}
	}
}
