package ru.evlatra.android;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a whole text asset into one buffer, folding line breaks into spaces.
 */
public class BibleResource {
	private final String TAG = this.getClass().getName();
	
	private static final char LF = '\n';
	private static final char CR = '\r';
	private static final char SPACE = 0x20;
		
	private static final int BUFFER_LENGTH = 16384;
	
	private BufferedReader br;
	
	/**
	 * Public constructor to set up input stream for Bible resource
	 * 
	 * @param bible bible resource
	 * @throws IOException 
	 */
	public BibleResource(Activity activity, String bible) throws IOException {
		 InputStreamReader is = new InputStreamReader(
				 activity.getResources().getAssets().open(bible));
		 br = new BufferedReader(is, BUFFER_LENGTH);		 
	}
	
	public StringBuilder getAll() {
		int ch = 0;
		StringBuilder sb = new StringBuilder();
		for(boolean prevLF = false; ch != -1;) {
			try {
				ch = br.read();
				if(ch == -1) {
					break;
				}
				
				// Insert empty line before '{'
				if(ch == '{') {					
					sb.append('\n');
					sb.append('\n');
				}
				
				// A '\r' is dropped without changing prevLF, so "a\r\nb" and "a\n\r\nb" both
				// become "a b". Any run of '\n' collapses to one space.
				if((ch == CR) || (ch == LF && prevLF)) {
					continue;
				}
				
				// A single line break becomes a space, '\r' and repeated
				// line breaks are dropped, other characters are saved as is
				if(ch == LF && !prevLF) {
					sb.append(SPACE);
				} else {
					sb.append((char)ch);
				}
				// Update state of previous character	
				if ( ch == LF) {
					prevLF = true;
				} else {
					prevLF = false;
				}
				
			} catch (IOException e) {
				// On a read error the text gathered so far is returned and the reader is left
				// open.
				Log.d(TAG, "I/O exception", e);
				return sb;
			}
		}

		try {
			br.close();
		} catch (IOException e) {
			Log.d(TAG, "I/O exception", e);
		}
		
		return sb;
	}
	
}
