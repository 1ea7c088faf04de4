package unnamed;

/**
 * ParseException is the general failure of reading an XML document.
 */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}
}
