package ru.evlatra.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class OptionsDialog extends Dialog implements View.OnClickListener
{
	private final String TAG = getClass().getName();
	
	public OptionsDialog(Context context)
	{
        super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);

	    setContentView(R.layout.optionsdialog);
	    setTitle(R.string.Options);

        Button okButton = (Button) findViewById(R.id.optionsOK);
        Button cancelButton = (Button) findViewById(R.id.optionsCancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	}

	/**
	 * Runs each time the dialog is shown, so the fields show the sizes in force then.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	    EditText listTextSizeField = (EditText) findViewById(R.id.list_text_size);
	    // Fields are prefilled with the current sizes as Float strings.
	    listTextSizeField.setText(Float.toString(CellBible.cellBible.
	    		getListTextSize()));
	    EditText chapterTextSizeField = (EditText) findViewById(R.id.chapter_text_size);
	    chapterTextSizeField.setText(Float.toString(CellBible.cellBible.
	    		getChapterTextSize()));
	}

    /**
     * OK stores both sizes and rebuilds the content; both buttons then close the dialog, unless a
     * size is not a number.
     */
    public void onClick(View v)
    {
        if (v.getId() == R.id.optionsOK)
        {
    	    float listTextSize, chapterTextSize;
    	    EditText listTextSizeField = (EditText) findViewById(R.id.list_text_size);
    	    EditText chapterTextSizeField = (EditText) findViewById(R.id.chapter_text_size);
    	    // Both fields are read before either size is stored; text that is no number keeps the
    	    // dialog open.
    	    try {
    	        listTextSize = Float.parseFloat(listTextSizeField.getText().toString());
    	        chapterTextSize = Float.parseFloat(chapterTextSizeField.getText().toString());
    	    } catch (NumberFormatException e) {
    	        return;
    	    }
    	    CellBible.cellBible.setListTextSize(listTextSize);
    	    CellBible.cellBible.setChapterTextSize(chapterTextSize);

    	    // Rebuilds the content so the new sizes take effect.
    	    CellBible.cellBible.populateContent();
        }
        cancel();
    }
    
}
