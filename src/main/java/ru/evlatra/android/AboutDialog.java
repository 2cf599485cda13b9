package ru.evlatra.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Dialog with the about text; OK cancels it, so the owner's cancel listener runs.
 */
public class AboutDialog extends Dialog implements View.OnClickListener
{
	public AboutDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutdialog);
		setTitle(R.string.About);
		Button okButton = (Button) findViewById(R.id.buttonOK);
		okButton.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		cancel();
	}
}
