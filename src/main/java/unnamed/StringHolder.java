/*
 * Mutable String holder whose public value starts empty and may be reassigned.
 */
package unnamed;

public final class StringHolder
{
	public String value;
	
	public StringHolder()
	{
		value = "";
	}
}
