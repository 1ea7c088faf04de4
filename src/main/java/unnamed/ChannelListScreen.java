package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import nc.NewsCopier;

/**
 * ChannelListScreen encapsulates a List of the Feed (Items) in each Channel.
 * To use this class, first call the build() method. Then call show() method
 * to display contents.
 *
 * The displayed Items are gathered from the Channels in Vector channels.
 */
public final class ChannelListScreen
{
	/**
	 * This stays null until build(), and every method except show() returns early while it is
	 * null.
	 */
	public List channelList = null;
	private Command showCommand = null;
	private Command deleteCommand = null;
	private Command propertiesCommand = null;
	private Command refreshAllCommand = null;
	private Command stopRefreshCommand = null;
	private Command markReadCommand = null;
	private Command markUnreadCommand = null;
	
	public ChannelListScreen(){}

	/**
	 * Build and initialize the List objects and element contents.
	 *
	 * @param listener The CommandListener for the list.
	 * @return true If List was successfully built and populated.
	 */
	public final boolean build(CommandListener listener)
	{
		//	Create new List.
		channelList = new List("NewsCopier", List.IMPLICIT);
		
		//	Handle platforms differently.
		if (NewsCopier.getPlatform() == 1)
		{
			// Platform 1 turns text wrapping off. Every other platform wraps.
			channelList.setFitPolicy(Choice.TEXT_WRAP_OFF);
		}
		else
		{
			channelList.setFitPolicy(Choice.TEXT_WRAP_ON);
		}
		
		//	Add all Commands.
		createCommands(listener);
		
		return true;
	}
	
	/**
	 * Show the entire List containing the Items in Vector channels.
	 *
	 * @return true If List was successfully shown.
	 */
	public final boolean show()
	{
		NewsCopier.display.setCurrent(channelList);
		
		return true;
	}
	
	/**
	 * Populate the List with the title Items in Vector channels.
	 *
	 * @param newItemsOnly A value indicating whether to show only the unread items.
	 * @return true If List was successfully populated.
	 */
	public final boolean populate(boolean newItemsOnly)
	{
		// List positions equal positions in this walk: channels in Vector order, the items of each
		// channel in order, every channel when store.categoryIndex is -1 and otherwise only that
		// one. Unread items only are kept when newItemsOnly is set. getSelectedItem,
		// findPreviousItem and findNextItem repeat the same walk and must stay identical to it.
		boolean result = true;
		
		//	Initialize incrementing index.
		int index = 0;
		
		//	Initialize channel and item.
		Channel channel = null;
		Feed item = null;
		
		//	Initialize channels.
		Vector channels = null;

		// The list is cleared before the store is checked. When channels is null it stays empty
		// and updateCommands is not reached.
		if (channelList == null) { return false; }

		try
		{
			//	Empty List.
			clearList();
			
			//	Get a reference.
			if ((channels = NewsCopier.store.channels) == null)
			{
				return false;
			}
			
			//	Loop through channels.
			for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
			{
				//	Loop through channel.
				if ((channel = ChannelManager.getChannelAt(i, channels)) != null)
				{
					//	Loop through items.
					if (NewsCopier.store.categoryIndex == -1 || NewsCopier.store.categoryIndex == i)
					{
						for (int j = 0; j < channel.itemCount(); j++)
						{
							if ((item = channel.getItem(j)) != null)
							{
								if (newItemsOnly)
								{
									// A non-zero newItemCount counts as unread; applyFont bolds by
									// the same test.
									if (item.newItemCount != 0)
									{
										// With append set, the index passed here is replaced by
										// List.append's return value.
										setItem(index++, item, true, false, false);
									}
								}
								else
								{
									setItem(index++, item, true, false, false);
								}
							}
						}
					}
				}
			}
			
			//	Update commands.
			updateCommands();
		}
		catch (Exception e) { result = false; }
		
		return result;
	}
	
	/**
	 * Get the Item shown in the list by the selected index value.
	 *
	 * @param newItemsOnly A value indicating whether to look for only unread items.
	 * @return The indexed Feed, or null for none.
	 */
	public final Feed getSelectedItem(boolean newItemsOnly)
	{
		int index = 0;
		int selectedIndex = -1;

		Feed item = null;
		Channel channel = null;
		// The selected index is -1 when the list is empty or nothing is selected, and then null is
		// returned.
		Vector channels = null;
		
		//	Ensure order of searched elements matches the order in which
		//	the Items were displayed on this List.
		if (channelList == null) { return null; }
		
		//	Get the selected index.
		if ((selectedIndex = channelList.getSelectedIndex()) == -1) { return null; }
		
		//	Count the listed Items, starting from the first in the channels Vector,
		//	until the selected one is reached.
		if ((channels = NewsCopier.store.channels) == null) { return null; }
		
		//	Loop through channels.
		for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
		{
			//	Loop through channel.
			if ((channel = ChannelManager.getChannelAt(i, channels)) != null)
			{
				//	Loop through items.
				if (NewsCopier.store.categoryIndex == -1 || NewsCopier.store.categoryIndex == i)
				{
					for (int j = 0; j < channel.itemCount(); j++)
					{
						if ((item = channel.getItem(j)) != null)
						{
							if (newItemsOnly)
							{
								if (item.newItemCount != 0)
								{
									// The count matches List positions only while the channels are
									// unchanged since the last populate().
									if (index == selectedIndex) { return item; }
									index++;
								}
							}
							else
							{
								if (index == selectedIndex) { return item; }
								index++;
							}
						}
					}
				}
			}
		}
		
		//	Not found.
		return null;
	}
	
	/**
	 * Position the selected index to the target index.
	 *
	 * @param index The target select index.
	 */
	public final void selectIndex(int index)
	{
		if (channelList == null) { return; }
		
		channelList.setSelectedIndex(index, true);
	}
	
	/**
	 * Get the currently selected index.
	 *
	 * @return The selected index.
	 */
	public final int getSelectedIndex()
	{
		if (channelList == null) { return -1; }
		
		return channelList.getSelectedIndex();
	}
	
	/**
	 * Show a new Feed element in the List.
	 *
	 * @param item The Feed to be inserted into the List.
	 * @return true If Feed was successfully inserted into the List.
	 */
	public final boolean insertItem(Feed item)
	{
		// The store may put the Feed into any channel, so the List is populated again to keep its
		// rows in the order of the walk.
		return populate(NewsCopier.store.newChannelsOnly);
	}
	
	/**
	 * Refresh an existing Feed element's contents in the List.
	 *
	 * @param index The index of the Feed element in the list.
	 * @param item The Feed to be inserted into the List.
	 * @param updateImage A value indicating whether to update the image with any changes in the states.
	 * @param updateTitle A value indicating whether to update the title with any changes in the element text.
	 * @return true If Feed was successfully refreshed in the List.
	 */
	public final boolean refreshItem(int index, Feed item, boolean updateImage, boolean updateTitle)
	{
		 // This never appends. An index outside the List makes set() throw, so setItem returns
		 // false.
		 return setItem(index, item, false, updateImage, updateTitle);
	}
	
	/**
	 * Delete the item at the index from the List.
	 *
	 * @param index The index of the element to delete.
	 * @return true If element was successfully deleted from List.
	 */
	public final boolean deleteItem(int index)
	{
		if (channelList == null) { return false; }
		
		//	Delete list element.
		channelList.delete(index);
		
		//	Reset selected index after delete.
		int size;
		// The same position stays selected if it still exists, otherwise the new last element is
		// selected. Deleting index 2 of 3 leaves size 2 and selects 1.
		if ((size = channelList.size()) > 0)
		{
			if (index <= (size - 1))
			{
				channelList.setSelectedIndex(index, true);
			}
			else
			{
				channelList.setSelectedIndex(index - 1, true);
			}
		}
		
		//	Update commands.
		updateCommands();

		return true;
	}
	
	/**
	 * Finds the Item preceeding the target search element
	 * and returns the index of the target element associated
	 * with that Item.
	 *
	 * @param item The target Item to count to.
	 * @param newItemsOnly A value indicating whether to search for only unread items.
	 * @param index The index of the target Item when found equal.
	 * @return The Item found preceeding the target Item, or null.
	 */
	public static Feed findPreviousItem(Feed item, boolean newItemsOnly, IntHolder index)
	{
		// index.index receives the position of the returned item. If the target is the first
		// listed item, this returns null with index -1. If the target is not found, index is left
		// untouched. A target at position 3 returns the item at 2 with index 2.
		int currIndex = 0;
		Feed findItem = null;
		Feed prevItem = null;
		Channel channel = null;
		Vector channels = null;
		
		//	Ensure order of searched elements matches the order in which
		//	the Items were displayed on this List.
		if ((channels = NewsCopier.store.channels) == null) { return null; }
		
		//	Loop through channels.
		for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
		{
			//	Loop through channel.
			if ((channel = ChannelManager.getChannelAt(i, channels)) != null)
			{
				//	Loop through items.
				if (NewsCopier.store.categoryIndex == -1 || NewsCopier.store.categoryIndex == i)
				{
					for (int j = 0; j < channel.itemCount(); j++)
					{
						if ((findItem = channel.getItem(j)) != null)
						{
							if (newItemsOnly)
							{
								if (findItem.newItemCount != 0)
								{
									if (findItem == item)
									{
										index.index = currIndex - 1;
										return prevItem;
									}
									prevItem = findItem;
									currIndex++;
								}
							}
							else
							{
								if (findItem == item)
								{
									index.index = currIndex - 1;
									return prevItem;
								}
								prevItem = findItem;
								currIndex++;
							}
						}
					}
				}
			}
		}
		
		//	Not found.
		return null;
	}
	
	/**
	 * Finds the Item following the target search element
	 * and returns the index of the target element associated
	 * with that Item.
	 *
	 * @param item The target Item to stop the count at.
	 * @param newItemsOnly A value indicating whether to search for only unread items.
	 * @param index The index of the target Item when found equal.
	 * @return The Item found following the target Item, or null.
	 */
	public static Feed findNextItem(Feed item, boolean newItemsOnly, IntHolder index)
	{
		// prevItem starts null, so a null target returns the first listed item with index 0. If
		// the target is last or absent, this returns null and index is untouched. A target at 2
		// returns position 3 with index 3.
		int currIndex = 0;
		Feed findItem = null;
		Feed prevItem = null;
		Channel channel = null;
		Vector channels = null;
		
		//	Ensure order of searched elements matches the order in which
		//	the Items were displayed on this List.
		if ((channels = NewsCopier.store.channels) == null) { return null; }
		
		//	Loop through channels.
		for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
		{
			//	Loop through channel.
			if ((channel = ChannelManager.getChannelAt(i, channels)) != null)
			{
				//	Loop through items.
				if (NewsCopier.store.categoryIndex == -1 || NewsCopier.store.categoryIndex == i)
				{
					for (int j = 0; j < channel.itemCount(); j++)
					{
						if ((findItem = channel.getItem(j)) != null)
						{
							if (newItemsOnly)
							{
								if (findItem.newItemCount != 0)
								{
									if (prevItem == item)
									{
										index.index = currIndex;
										return findItem;
									}
									prevItem = findItem;
									currIndex++;
								}
							}
							else
							{
								if (prevItem == item)
								{
									index.index = currIndex;
									return findItem;
								}
								prevItem = findItem;
								currIndex++;
							}
						}
					}
				}
			}
		}
		
		//	Not found.
		return null;
	}
	
	/**
	 * Mark all the Items in the channels as read or unread.
	 *
	 * @param readFlag A value indicating whether the Items will be read or not.
	 */
	public static void applyReadState(boolean readFlag)
	{
		Feed item = null;
		Channel channel = null;
		Vector channels = null;
		
		//	Get a reference.
		if ((channels = NewsCopier.store.channels) == null) { return; }
		
		//	Loop through channels.
		for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
		{
			//	Loop through channel.
			if ((channel = ChannelManager.getChannelAt(i, channels)) != null)
			{
				//	Loop through items.
				if (NewsCopier.store.categoryIndex == -1 || NewsCopier.store.categoryIndex == i)
				{
					for (int j = 0; j < channel.itemCount(); j++)
					{
						if ((item = channel.getItem(j)) != null)
						{
							// readFlag only reaches items whose getItemCount(true) is non-zero.
							// The others get setCachedCount(getItemCount(false)) instead.
							int count = item.getItemCount(false);
							
							if (item.getItemCount(true) == 0)
							{
								item.setCachedCount(count);
							}
							else
							{
								item.setAllRead(readFlag);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Update the list commands.
	 */
	public final void refresh()
	{
		//	Update commands.
		updateCommands();
	}
	
	/**
	 * Clear all element contents.
	 */
	private void clearList()
	{
		if (channelList == null) { return; }

        channelList.deleteAll();
	}
	
	/**
	 * Create all list commands.
	 *
	 * @param listener The CommandListener for all commands.
	 */
	private void createCommands(CommandListener listener)
	{
		//	Handle devices differently.
		if (NewsCopier.getPlatform() == 0)
		{
			// On platform 0, Show is the select command from the start. Other platforms add it in
			// updateCommands, only once the list has elements.
			channelList.setSelectCommand(new Command("Show", "Show Channel", Command.ITEM, 0));
			channelList.addCommand(new Command("Add", "Add Channel", Command.SCREEN, 1));

			//	Commands added or removed later depending on the list contents.
			deleteCommand = new Command("Delete", "Delete Channel", Command.SCREEN, 2);
			// These commands are created here but not added. updateCommands adds or removes them
			// according to the list size.
			propertiesCommand = new Command("Properties", "Channel Properties", Command.SCREEN, 3);
			refreshAllCommand = new Command("Refresh All", "Refresh All Channels", Command.SCREEN, 4);
			stopRefreshCommand = new Command("Stop Refresh", "Stop Refresh", Command.SCREEN, 5);
			markReadCommand = new Command("Mark as Read", "Mark All as Read", Command.SCREEN, 6);
			markUnreadCommand = new Command("Mark as Unread", "Mark All as Unread", Command.SCREEN, 7);

			channelList.addCommand(new Command("Options", "Options", Command.SCREEN, 8));
			channelList.addCommand(new Command("About", "About", Command.SCREEN, 9));
			channelList.addCommand(new Command("Exit", "Exit", Command.EXIT, 0));
		}
		else
		{
			if (NewsCopier.getPlatform() != 1)
			{
				channelList.addCommand(new Command("Exit", "Exit", Command.EXIT, 0));
			}
			
			showCommand = new Command("Show", "Show Channel", Command.SCREEN, 0);
			channelList.addCommand(new Command("Add", "Add Channel", Command.SCREEN, 1));
			
			//	Commands added or removed later depending on the list contents.
			deleteCommand = new Command("Delete", "Delete Channel", Command.SCREEN, 2);
			propertiesCommand = new Command("Properties", "Channel Properties", Command.SCREEN, 3);
			refreshAllCommand = new Command("Refresh All", "Refresh All Channels", Command.SCREEN, 4);
			stopRefreshCommand = new Command("Stop Refresh", "Stop Refresh", Command.SCREEN, 5);
			markReadCommand = new Command("Mark as Read", "Mark All as Read", Command.SCREEN, 6);
			markUnreadCommand = new Command("Mark as Unread", "Mark All as Unread", Command.SCREEN, 7);
			
			channelList.addCommand(new Command("About", "About", Command.SCREEN, 8));
		}

		//	Set the CommandListener.
		channelList.setCommandListener(listener);
	}
	
	/**
	 * Update all list commands.
	 */
	private void updateCommands()
	{
		if (channelList == null) { return; }
		
		// Adding a command that is already present, or removing one that is absent, has no effect
		// in LCDUI, so this can run after every change.
		if (channelList.size() > 0)
		{
			if (NewsCopier.getPlatform() != 0)
			{
				// On platform 0 the select command was already set in createCommands.
				channelList.setSelectCommand(showCommand);
			}
			channelList.addCommand(deleteCommand);
			channelList.addCommand(propertiesCommand);
			channelList.addCommand(markReadCommand);
			channelList.addCommand(markUnreadCommand);

			//	Handle enabling/disabling Commands as application toggles
			//	between refreshing and not refreshing.
			if (!NewsCopier.store.refreshing)
			{
				// Exactly one of Refresh All and Stop Refresh is shown, chosen by store.refreshing.
				channelList.addCommand(refreshAllCommand);
				channelList.removeCommand(stopRefreshCommand);
			}
			else
			{
				channelList.addCommand(stopRefreshCommand);
				channelList.removeCommand(refreshAllCommand);
			}
		}
		else
		{
			if (NewsCopier.getPlatform() != 0)
			{
				channelList.removeCommand(showCommand);
			}
			channelList.removeCommand(deleteCommand);
			channelList.removeCommand(propertiesCommand);
			channelList.removeCommand(refreshAllCommand);
			channelList.removeCommand(stopRefreshCommand);
			channelList.removeCommand(markReadCommand);
			channelList.removeCommand(markUnreadCommand);
		}
	}

	/**
	 * Set a List element to the contents of the Feed Item.
	 *
	 * @param index The index of the Feed Item.
	 * @param item The Feed Item that sets the List's contents.
	 * @param append A value indicating whether to append the Feed to the List.
	 * @param updateImage A value indicating whether to update the image contents with any changes to list elements.
	 * @param updateTitle A value indicating whether to update the title contents with any changes to list elements.
	 * @return true If Feed was successfully inserted into the List.
	 */
	private boolean setItem(int index, Feed item, boolean append, boolean updateImage, boolean updateTitle)
	{
		boolean result = true;
		
		//	Nothing to set.
		Image image = null;
		String title = null;
		if (channelList == null) { return false;  }

		// Any exception, such as a bad index or an image load failure, gives false, and no font is
		// applied.
		try
		{
			if (append)
			{
				title = formatTitle(item);
				image = NewsCopier.loadImage(iconPath(item));
				index = channelList.append(title, image);
			}
			else
			{
				//	Only obtain the objects manually if not structural change.
				if (updateImage)
				{
					image = NewsCopier.loadImage(iconPath(item));
				}
				else
				{
					// The parts that are not updated are read back from the element, so set()
					// rewrites them as they are.
					image = channelList.getImage(index);
				}
				if (updateTitle)
				{
					title = formatTitle(item);
				}
				else
				{
					title = channelList.getString(index);
				}
				channelList.set(index, title, image);
			}

			//	Apply font to List element.
			applyFont(index, item);
		}
		catch (Exception e) { result = false; }

		return result;
	}
	
	/**
	 * Format the title of a Feed to be inserted into the List.
	 *
	 * @param item The Feed whose title text is formatted for the List.
	 * @return The formatted Feed title string.
	 */
	private static String formatTitle(Feed item)
	{
		//	Decode the title text for display.
		StringBuffer buffer = new StringBuffer();
		buffer.append(item.title);
		return TextUtil.decodeEntities(buffer.toString(), true, false);
	}
	
	/**
	 * Determine the path location of the image corresponding to the Item's state.
	 *
	 * @param item The Feed element state.
	 * @return The image resource path, or an empty string for an unknown state.
	 */
	private static String iconPath(Feed item)
	{
		String result = null;
		
		// Only counts 0, 1 and 2 have icons; any other value gives an empty path.
		switch (item.state)
		{
			case 0: { result = "/nc/img/channel_n.png"; } break;
			case 1: { result = "/nc/img/channel_u.png"; } break;
			case 2: { result = "/nc/img/channel_e.png"; } break;
			default: { result = ""; } break;
		}
		
		return result;
	}
	
	/**
	 * Apply font to List element.
	 *
	 * @param index List element index.
	 * @param item The Feed item assigned to the List element.
	 */
	private void applyFont(int index, Feed item)
	{
		int fontStyle = 0;
		Font font = null;
		Font listFont = null;
		
		if (index == -1 || item == null) { return; }
		
		//	Set font style.
		if ((font = channelList.getFont(index)) != null)
		{
		    // Unread items (non-zero newItemCount) are bold. The element keeps its face and size,
		    // and only the style changes.
		    fontStyle = item.newItemCount == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD;

			//	Get a bold font.
			if ((listFont = Font.getFont(font.getFace(), fontStyle, font.getSize())) != null)
			{
				channelList.setFont(index, listFont);
			}
		}
	}
}
