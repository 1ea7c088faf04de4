package unnamed;

/**
 * Enclosure is the channel's image: where it is downloaded from and the record store it is
 * fetched into.
 */
public final class Enclosure
{
	/**
	 * Location of the image
	 */
	public String url;
	/**
	 * Name of the record store that holds the downloaded image
	 */
	public String fileName;

	public Enclosure()
	{
		clear();
	}

	/**
	 * Empties both values
	 */
	public final void clear()
	{
		url = "";
		fileName = "";
	}
}
