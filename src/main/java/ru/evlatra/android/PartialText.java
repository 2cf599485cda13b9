/*
 * Keeps only the last 256 characters appended, in a circular buffer. Once it is full, each new
 * character overwrites the oldest, and toString returns the kept characters oldest first.
 */
package ru.evlatra.android;

class PartialText
{
	private int pointer;
	private char [] array;
	private boolean full;
	
	public PartialText()
	{
		pointer = 0;
		array = new char [256];
		full = false;
	}
	
	public PartialText append (char ch)
	{
		array[pointer++] = ch;
		if (pointer == array.length)
		{
			// For example, after 300 appends the pointer is 44, so characters 44 to 299 remain.
			pointer = 0;
			full = true;
		}
		return this;
	}
	
	public PartialText append (String s)
	{
		for (int i = 0, l = s.length(); i < l; i++)
		{
			append(s.charAt(i));
		}
		return this;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		if (!full)
		{
			for (int i = 0; i < pointer; i++)
			{
				sb.append(array[i]);
			}
		} else
		{
			// Oldest characters start at the write pointer
			int i = pointer;
			for ( ; i < array.length; i++)
			{
				sb.append(array[i]);
			}
			for (i = 0; i < pointer; i++)
			{
				sb.append(array[i]);
			}
		}
		
		return sb.toString();
	}
}
