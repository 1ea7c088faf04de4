package unnamed;

/**
 * ParseException2 is thrown by the XML parser and its handlers. Its message is the error text
 * that OpmlImporter keeps.
 */
public final class ParseException2 extends ParseException
{
	public ParseException2(String message)
	{
		super(message);
	}

	/**
	 * Wraps any other failure; CLDC has no exception cause, so its text becomes the message.
	 */
	public ParseException2(Exception exception)
	{
		super(exception.toString());
	}
}
