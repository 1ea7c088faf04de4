/*
 * Mutable int box; ChannelListScreen's findPreviousItem and findNextItem write the found list
 * position into index.
 */
package unnamed;

public final class IntHolder
{
	public int index;
	
	public IntHolder()
	{
		index = 0;
	}
}
