package unnamed;

/**
 * XmlParseException is thrown by the XML parser and its handlers. Its message is the error text
 * that OpmlImporter keeps.
 */
public final class XmlParseException extends ParseException
{
	public XmlParseException(String message)
	{
		super(message);
	}

	/**
	 * Wraps any other failure; CLDC has no exception cause, so its text becomes the message.
	 */
	public XmlParseException(Exception exception)
	{
		super(exception.toString());
	}
}
