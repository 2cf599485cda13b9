package ru.evlatra.android;

/**
 * One entry of the table of content: the asset file of a chapter, its short title and its title.
 */
public class ContentElement
{
	private String file;
	private String shortTitle;
	private String title;
	
	public ContentElement(String file, String shortTitle, String title)
	{
		this.file = file;
		this.shortTitle = shortTitle;
		this.title = title;
	}
	
	public String getFile()
	{
		return file;
	}
	
	public String getShortTitle()
	{
		return shortTitle;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
}
