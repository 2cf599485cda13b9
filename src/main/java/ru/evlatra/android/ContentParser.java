/*
 * Sets up a namespace-aware SAX XMLReader that reads the given Reader and reports events to the
 * given ContentHandler; parse then runs it over that input. Configuration and parse failures are
 * printed rather than thrown, so callers get no error signal.
 */
package ru.evlatra.android;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ContentParser
{

	private XMLReader xmlReader;

	private InputSource is;

	public ContentParser(Reader reader, ContentHandler ch)
	{
		SAXParserFactory spFactory = SAXParserFactory.newInstance();
		spFactory.setNamespaceAware(true);
		try
		{
			SAXParser saxParser = spFactory.newSAXParser();
			xmlReader = saxParser.getXMLReader();

			// Never load external entities
			xmlReader.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Every external entity resolves to empty input, so nothing outside the
					// document is read.
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.setContentHandler(ch);
			is = new InputSource(reader);
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}

	}

	public void parse()
	{
		try
		{
			xmlReader.parse(is);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
