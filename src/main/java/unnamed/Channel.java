package unnamed;

import java.util.Vector;

/**
 * A RSS Channel.
 *
 * Each RSS Channel contains several RSS Items. The channels are kept
 * in NewsCopier.store.
 */
public final class Channel
{
	//	Channel fields.
	public String title;

	/**
	 * Holds Feed objects. It is never null after construction, because initialize() always creates
	 * it.
	 */
	private Vector items;
	
	/**
	 * Create a new Channel object.
	 */
	public Channel()
	{
		initialize();
	}
	
	/**
	 * Reset the Channel object.
	 */
	public final void reset()
	{
		// Order matters: the old Feeds are reset and the old Vector is emptied before initialize()
		// replaces the title and the Vector.
		clearItems();
		initialize();
	}
	
	/**
	 * Get the number of Items in the Channel.
	 *
	 * @return The number of Items in the Channel.
	 */
	public final int itemCount()
	{
		return items.size();
	}
	
	/**
	 * Add an Item to the Channel.
	 *
	 * @param item The Item to be added.
	 * @return true If Item was successfully added.
	 */
	public final boolean addItem(Feed item)
	{
		items.addElement(item);
		
		return true;
	}
	
	/**
	 * Remove an Item from the Channel.
	 *
	 * @param index The zero-based index of the Item to be removed.
	 */
	public final void removeItem(int index)
	{
		// Unlike getItem, an out-of-range index here throws ArrayIndexOutOfBoundsException.
		items.removeElementAt(index);
	}
	
	/**
	 * Get the Item of the Channel at the index.
	 *
	 * @param index The zero-based index of the Item.
	 * @return The Item located at the index, or null for not found.
	 */
	public final Feed getItem(int index)
	{
		//	Check for invalid argument.
		if (index < 0 || index > itemCount() - 1) { return null; }
		
		//	Return with cast.
		return (Feed) items.elementAt(index);
	}
	
	/**
	 * Get a value indicating if the Channel title equals the argument.
	 *
	 * @param value The case insensitive value to compare with.
	 * @return true If the Channel title equals the argument.
	 */
	public final boolean matchesTitle(String value)
	{
		boolean result = false;

		//	Check objects for null.
		if (value == null) { return false; }
		
		//	Compare titles.
		if (title.equalsIgnoreCase(value)) { result = true; }
		
		return result;
	}
	
	/**
	 * Find the Item with url value equal to the argument.
	 *
	 * @param value The value compared to the Item url value.
	 * @return The matching Item, or null for no match found.
	 */
	public final Feed findItemById(String value)
	{
		Feed item = null;
		
		for (int i = 0; i < items.size(); i++)
		{
			if ((item = (Feed) items.elementAt(i)) != null)
			{
				// The match is on url, ignores case and stops at the first hit. A null value never
				// matches.
				if (item.url.equalsIgnoreCase(value))
				{
					return item;
				}
			}
		}
		
		//	No item found with that url value.
		return null;
	}
	
	/**
	 * Initialize the Channel and set all fields to empty.
	 */
	private void initialize()
	{
		title = "";

		items = new Vector();
	}
	
	/**
	 * Delete items and clear contents
	 */
	private void clearItems()
	{
		releaseItems();
	}
	
	/**
	 * Delete items and release resources.
	 */
	private void releaseItems()
	{
		Feed item = null;
		
		for (int i = 0; i < items.size(); i++)
		{
			if ((item = (Feed) items.elementAt(i)) != null)
			{
				// Null entries are skipped; every other Feed is reset before the Vector is
				// emptied.
				item.reset(true);
			}
		}
		
		items.removeAllElements();
	}
}
