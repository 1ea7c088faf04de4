package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Parses an XML document
 */
public final class XmlParser
{

	/**
	 * Reads the whole stream, then reports start tags, end tags and text to the handler. Comments,
	 * declarations and processing instructions are skipped without a callback.
	 */
	public final void parse(InputStream inStream, XmlHandler defaultHandler) throws XmlParseException, IOException
	{
		parseStream(inStream, defaultHandler);
	}

	private void parseStream(InputStream inStream, XmlHandler defaultHandler) throws XmlParseException, IOException
	{
		if (inStream == null)
		{
			throw new XmlParseException("InputStream can't be null");
		}

		if (defaultHandler == null)
		{
			throw new XmlParseException("DefaultHandler can't be null");
		}

		try
		{
			// The stream is read to its end, as available() may tell less than the whole document.
			// An empty stream returns without any callback.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int count;
			while ((count = inStream.read(chunk)) != -1)
			{
				bytes.write(chunk, 0, count);
			}
			if (bytes.size() == 0)
				return;

			byte[] buffer = bytes.toByteArray();

			// Decoded with the encoding that the XML declaration names, else, or where the platform
			// lacks that encoding, with the platform default charset.
			String documentText = new String(buffer);
			String encoding = declaredEncoding(documentText);
			if (encoding != null)
			{
				try
				{
					documentText = new String(buffer, encoding);
				}
				catch (UnsupportedEncodingException exception)
				{
				}
			}
			parseDocument(documentText, 0, documentText.length(), defaultHandler);
			inStream.close();
		}
		catch (IOException exception)
		{
			// IOException and XmlParseException pass through unchanged; anything else is wrapped.
			throw exception;
		}
		catch (XmlParseException exception)
		{
			throw exception;
		}
		catch (Exception exception)
		{
			throw new XmlParseException(exception);
		}
	}

	/**
	 * Returns the encoding named in the XML declaration that opens the text, or null when there is
	 * none
	 */
	private static String declaredEncoding(String text)
	{
		int declaration = text.indexOf("<?xml");
		int start = text.indexOf("encoding=");

		if (declaration == -1 || declaration != text.indexOf('<') || start == -1 || start > text.indexOf("?>"))
			return null;

		// The name stands between the quote after "encoding=" and the next quote of the same kind
		start += "encoding=".length() + 1;
		int end = text.indexOf(text.charAt(start - 1), start);
		return end == -1 ? null : text.substring(start, end);
	}

	/**
	 * Returns the character at offset, or 0 when it lies outside the text
	 */
	private static char charAtOrZero(String text, int offset, int end)
	{
		// Out-of-range offsets give 0, so look-ahead such as offset + 2 needs no bounds checks.
		char ch = 0;

		try
		{
			if (offset >= 0 && offset < end)
			{
				ch = text.charAt(offset);
			}
		}
		catch (Exception exception)
		{
			ch = 0;
		}

		return ch;
	}

	/**
	 * Returns the index of the next '>', or end when there is none
	 */
	private int skipToTagEnd(String text, int start, int end)
	{
		int offset;

		for (offset = start; offset < end; offset++)
		{
			if (charAtOrZero(text, offset, end) == '>')
				break;
		}

		return offset;
	}

	/**
	 * Returns the index of the last character of the closing "-->", or end
	 * when there is none
	 */
	private int skipComment(String text, int start, int end)
	{
		int offset;

		for (offset = start; offset < end; offset++)
		{
			if (charAtOrZero(text, offset, end) == "-->".charAt(0))
			{
				if (charAtOrZero(text, offset + 1, end) == "-->".charAt(1))
				{
					if (charAtOrZero(text, offset + 2, end) == "-->".charAt(2))
					{
						// Lands on the final '>', and the caller's pos++ steps past it. Example:
						// "<!--x-->" at 0 is scanned from 1 and returns 7.
						offset += "-->".length() - 1;
						break;
					}
				}
			}
		}

		return offset;
	}

	/**
	 * Returns the index of the last character of the closing "]]>", or end
	 * when there is none
	 */
	private int skipCdata(String text, int start, int end)
	{
		int offset;

		for (offset = start; offset < end; offset++)
		{
			if (charAtOrZero(text, offset, end) == "]]>".charAt(0))
			{
				if (charAtOrZero(text, offset + 1, end) == "]]>".charAt(1))
				{
					if (charAtOrZero(text, offset + 2, end) == "]]>".charAt(2))
					{
						offset += "]]>".length() - 1;
						break;
					}
				}
			}
		}

		return offset;
	}

	private void parseDocument(String text, int start, int end, XmlHandler defaultHandler) throws XmlParseException
	{
		try
		{
			int startOffset = 0;
			char ch = 0;
			char separator = 0;
			int pos = start;
			// chunkStart stays -1 until the first tag, so text before it is never reported. Text
			// after the last tag is never flushed either.
			int chunkStart = -1;
			int tagEnd = -1;

			while (pos < end)
			{
				ch = charAtOrZero(text, pos, end);
				switch (ch)
				{
					case '<':
						separator = charAtOrZero(text, pos + 1, end);
						// Pending text is flushed before the tag is handled, while the enclosing
						// element is still open in the handler.
						if (chunkStart != -1 && chunkStart < pos)
						{
							int charLength = pos - chunkStart;
				                        emitCharacters(text, chunkStart, charLength, defaultHandler);
						}
						switch (separator)
						{
							default:
								startOffset = pos + 1;
								tagEnd = parseStartTag(text, startOffset, end, defaultHandler);
								pos = tagEnd;
								chunkStart = pos + 1;
								break;

							case '/':
								startOffset = pos + 1;
								tagEnd = parseEndTag(text, startOffset, end, defaultHandler);
								pos = tagEnd;
								chunkStart = pos + 1;
								break;

							case '!':
								if (text.indexOf("<!--", pos) == pos)
								{
									startOffset = pos + 1;
									tagEnd = skipComment(text, startOffset, end);
									pos = tagEnd;
									chunkStart = pos + 1;
									break;
								}
								if (text.indexOf("<![CDATA[", pos) == pos)
								{
									// the CDATA section stays part of the next character chunk
									startOffset = pos + 1;
									tagEnd = skipCdata(text, startOffset, end);
									// continue skips both pos++ and the chunkStart update, so the
									// pending text keeps its start and emitCharacters strips the
									// wrapper later.
									pos = tagEnd + 1;
									continue;
								}
								startOffset = pos + 1;
								tagEnd = skipToTagEnd(text, startOffset, end);
								pos = tagEnd;
								chunkStart = pos + 1;
								break;

							case '?':
								startOffset = pos + 1;
								tagEnd = skipToTagEnd(text, startOffset, end);
								pos = tagEnd;
								chunkStart = pos + 1;
								break;
						}
						break;
				}
				pos++;
			}
		}
		catch (Exception exception)
		{
			throw new XmlParseException(exception);
		}
	}

	/**
	 * Parses a start tag with its attributes and reports it to the handler.
	 * Returns the index of the closing '>'.
	 */
	private int parseStartTag(String xmlTag, int start, int end, XmlHandler defaultHandler)
	{
		int pos = -1;

		try
		{
			PairList attributes = new PairList();
			int valueEnd = start;
			int lastStart = start;
			char ch = 0;
			int equalFound = 0;
			String attributeName = "";
			String attributeValue = "";
			String elementName = "";
			int nameFound = 0;
			int isValueFound = 0;

			// start is the index just after '<'. The name ends at the first space, and attributes
			// are read as name="value" in double quotes.
			for (pos = start; pos < end; pos++)
			{
				ch = charAtOrZero(xmlTag, pos, end);
				if (ch == '>')
				{
					break;
				}
				else if (ch == ' ')
				{
					if (nameFound == 0)
					{
						valueEnd = pos;
						elementName = xmlTag.substring(lastStart, valueEnd).trim();
						nameFound = 1;
						lastStart = valueEnd + 1;
					}
					else if (equalFound == 0)
					{
						// new attribute found
						isValueFound = 0;
						attributeName = "";
						attributeValue = "";
						lastStart = valueEnd + 1;
					}
				}
				else if (ch == '=')
				{
					boolean isQuote = false;
					if (equalFound == 0)
					{
						valueEnd = pos;
						attributeName = xmlTag.substring(lastStart, valueEnd).trim();
						equalFound = 1;
						lastStart = valueEnd + 1;
					}
					for (pos++; pos < end; pos++)
					{
						ch = charAtOrZero(xmlTag, pos, end);
						if (ch == '"')
						{
							if (isQuote)
							{
								valueEnd = pos;
								// Entity references in the value are decoded, as OpmlCodec writes them
								attributeValue = TextUtil.decodeEntities(xmlTag.substring(lastStart, valueEnd).trim(), false, false);
								isValueFound = 1;
								break;
							}
							lastStart = pos + 1;
							isQuote = true;
						}
						else if ((!isQuote && ch == '/') || ch == '>')
						{
							// Steps back so the outer loop sees the '>' and ends the tag.
							pos--;
							break;
						}
					}
					if (equalFound != 0 && isValueFound != 0)
					{
						attributes.add(attributeName, attributeValue);
						isValueFound = 0;
						equalFound = 0;
					}
				}
			}

			// no closing bracket: nothing is reported
			if (pos >= end)
			{
				return pos;
			}

			if (nameFound == 0)
			{
				// The '/' of a self-closing tag such as "<br/>" is not part of the name
				elementName = xmlTag.substring(lastStart, charAtOrZero(xmlTag, pos - 1, end) == '/' ? pos - 1 : pos).trim();
				nameFound = 1;
			}

			if (nameFound != 0)
			{
				defaultHandler.startElement(elementName, attributes);
			}

			boolean isEmpty = false;
			char prev1 = charAtOrZero(xmlTag, pos - 1, end);
			// A '/' just before '>' marks a self-closing tag. endElement follows at once so the
			// handler's stack stays balanced.
			if (prev1 == '/')
			{
				isEmpty = true;
			}
			else
			{
				isEmpty = false;
			}

			if (nameFound != 0 && isEmpty)
			{
				defaultHandler.endElement();
			}
		}
		catch (Exception exception)
		{
			pos = start;
		}

		return pos;
	}

	/**
	 * Reports an end tag to the handler. Returns the index of the closing '>'.
	 */
	private int parseEndTag(String xmlTag, int start, int end, XmlHandler defaultHandler)
	{
		int pos = -1;

		try
		{
			// The end tag's name is not checked; each end tag closes one level.
			defaultHandler.endElement();
			pos = start + 1;
			pos = skipToTagEnd(xmlTag, pos, end);
		}
		catch (Exception exception)
		{
			pos = start;
		}

		return pos;
	}

	/**
	 * Reports character data to the handler, removing the first CDATA wrapper
	 */
	private static void emitCharacters(String text, int start, int length, XmlHandler defaultHandler)
	{
		try
		{
			if (length <= 0)
				return;

			String characters = text.substring(start, start + length);

			// Only the first CDATA wrapper in the chunk is removed. Exceptions, including those
			// thrown by the handler, are caught and dropped.
			int cdataStart = characters.indexOf("<![CDATA[");
			if (cdataStart != -1)
			{
				StringBuffer newText = new StringBuffer(characters);
				newText.delete(cdataStart, cdataStart + "<![CDATA[".length());
				int cdataEnd = newText.toString().indexOf("]]>", cdataStart);
				if (cdataEnd != -1)
					newText.delete(cdataEnd, cdataEnd + "]]>".length());
				characters = newText.toString();
			}

			if (characters.length() <= 0)
				return;

			defaultHandler.characters(characters.toCharArray(), 0, characters.length());
		}
		catch (Exception e)
		{}
	}
}

// End
