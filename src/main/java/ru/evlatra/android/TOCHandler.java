/*
 * SAX handler that builds a table of contents from "file" elements. Each opening "file" tag adds
 * an entry made from its first two attributes, text inside the element becomes that entry's title,
 * and the closing tag moves on to the next entry. startDocument resets the list, so getContent
 * returns the result of the latest parse.
 */
package ru.evlatra.android;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 *
 * Table Of Content Parser
 *
 */
class TOCHandler implements ContentHandler {
	/**
	 * Position in toc of the entry receiving text; it counts closed "file" elements, so it lines
	 * up with entries only when they are not nested.
	 */
	private int index;
	private boolean fElement;
	private ArrayList<ContentElement> toc;
	/**
	 * Tag for LOG
	 */
	private final String TAG = getClass().getName();

	public ArrayList<ContentElement> getContent() {
		return toc;
	}
	

	public TOCHandler() { }

	public void setDocumentLocator(Locator locator) { }

	public void startDocument() throws SAXException {
		toc = new ArrayList<ContentElement>();
		index = 0;
		fElement = false;
	}

	public void endDocument() throws SAXException { 
		fElement = false;
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException { }

	public void endPrefixMapping(String prefix) throws SAXException { }

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		Log.i(TAG, "<"+localName +">");
		// Attributes are checked by position: "id" must come first and "short" second, otherwise
		// parsing stops with a SAXException.
		if (localName.compareTo("file")==0) {
			fElement = true;
			// first attribute is FILE NAME
			// second is short title
			if (atts.getLength() < 2)
				throw new SAXException("Missing attributes!");
			if (atts.getLocalName(0).compareTo("id")!=0)
				throw new SAXException("Missing file name!");
			if (atts.getLocalName(1).compareTo("short")!=0)
				throw new SAXException("Missing short title!");
			Log.i(TAG, "id="+atts.getValue(0));
			Log.i(TAG, "short="+atts.getValue(1));
			ContentElement ce = new ContentElement(atts.getValue(0), atts.getValue(1), null);
			toc.add(ce);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException { 
		if (localName.compareTo("file")==0) {
			fElement = false;
			// Moves on so the next "file" element's text goes to its own entry.
			index++;
		}
	}

	public void characters(char[] ch, int start, int length) { 
		// Text outside a "file" element is ignored; text split into chunks "Gen" and "esis" gives
		// the title "Genesis".
		if (fElement) {
			// element text is the title of the current entry
			ContentElement ce = toc.get(index);
			// The text may come in several chunks, each appended to the title.
			String title = ce.getTitle() == null ? "" : ce.getTitle();
			ce.setTitle(title + new String(ch, start, length));
			Log.i(TAG, new String(ch, start, length));
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException { }

	public void processingInstruction(String target, String data)
			throws SAXException { }

	public void skippedEntity(String name) throws SAXException { }
}
