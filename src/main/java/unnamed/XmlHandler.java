package unnamed;

/**
 * XmlHandler
 * Provides basic functionality similar to SAX for scanning XML elements as
 * they are encountered in a stream. This class is meant to be overridden so
 * that users can implement only the required functionality.
 */
public class XmlHandler 
{
    /**
     * Called when the XML document is started
     */
    public void startDocument() throws XmlParseException { }
    /**
     * Processes a start element with or without attributes
     *
     *  name Name of the element
     *  attributes List of optional attribute name/value pairs
     */
    public void startElement(String name, PairList attributes) throws XmlParseException { }
    /**
     * Processes an end element, or the end of a self-closing element
     */
    public void endElement() throws XmlParseException { }
    /**
     * Processes the characters within an element
     *
     *  characters Buffer containing all loaded characters
     *  index Start index of the characters
     *  count Number of characters in the element
     */
    public void characters(char[] characters, int index, int count) throws XmlParseException { }
}
