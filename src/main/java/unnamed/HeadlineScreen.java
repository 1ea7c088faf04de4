package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import nc.NewsCopier;

/**
 * HeadlineScreen encapsulates a List of the FeedItems of one Feed.
 * To use this class, first call the build() method. Then call setItem()
 * and refresh() before the show() method displays the contents.
 *
 * The displayed Items are gathered from the Feed in field feed.
 */
public final class HeadlineScreen
{
	private static final String ICON = "/nc/img/rssitem_n.png";

	/**
	 * This stays null until build(), and every method except show() returns early while it is
	 * null.
	 */
	public List screen = null;
	/**
	 * The Feed whose headlines are shown.
	 */
	public Feed feed = null;
	/**
	 * The position of the Feed in the channel list.
	 */
	public int index = -1;

	public HeadlineScreen(){}

	/**
	 * Build and initialize the List object and its commands.
	 *
	 * @param listener The CommandListener for the list.
	 * @return true If List was successfully built.
	 */
	public final boolean build(CommandListener listener)
	{
		//	Create new List.
		screen = new List("NewsCopier", List.IMPLICIT);

		//	Handle platforms differently.
		if (NewsCopier.getPlatform() == 1)
		{
			screen.setFitPolicy(Choice.TEXT_WRAP_OFF);
		}
		else
		{
			screen.setFitPolicy(Choice.TEXT_WRAP_ON);
		}

		//	Add all Commands.
		createCommands(listener);

		return true;
	}

	/**
	 * Show the List of headlines.
	 *
	 * @return true If List was successfully shown.
	 */
	public final boolean show()
	{
		NewsCopier.display.setCurrent(screen);

		return true;
	}

	/**
	 * Set the Feed whose headlines are shown.
	 *
	 * @param index The position of the Feed in the channel list.
	 * @param feed The Feed to show.
	 */
	public final void setItem(int index, Feed feed)
	{
		this.index = index;
		this.feed = feed;
	}

	/**
	 * Populate the List with the titles of the Feed's items.
	 *
	 * @return true If List was successfully populated.
	 */
	public final boolean refresh()
	{
		// List positions equal positions in this walk: the items of the feed in order, only the
		// unread ones while store.newHeadlinesOnly is set. getSelectedItem, findPreviousItem,
		// findNextItem and refreshQuiet repeat the same walk.
		boolean result = true;
		FeedItem item = null;

		if (screen == null || feed == null) { return false; }

		try
		{
			//	Empty List.
			screen.deleteAll();
			screen.setTitle(TextUtil.decodeEntities(feed.title, true, false));

			//	Loop through items.
			Image image = NewsCopier.loadImage(ICON);
			for (int i = 0; i < feed.countItems(); i++)
			{
				if ((item = feed.getItem(i)) != null && isListed(item))
				{
					applyFont(screen.append(formatTitle(item), image), item);
				}
			}

			// A channel whose download or parse failed holds no items; its error text is shown
			// instead.
			if (feed.countItems() == 0 && feed.hasErrors)
			{
				screen.append(feed.errorText, null);
			}
		}
		catch (Exception e) { result = false; }

		return result;
	}

	/**
	 * Redraw the existing List elements in place, e.g. after their read state changed.
	 */
	public final void refreshQuiet()
	{
		for (int i = 0; screen != null && i < screen.size(); i++)
		{
			refreshItem(i, itemAt(i), false, false);
		}
	}

	/**
	 * Put the selection back on the first headline.
	 */
	public final void reset()
	{
		if (screen == null || screen.size() == 0) { return; }

		screen.setSelectedIndex(0, true);
	}

	/**
	 * Get the FeedItem shown in the list by the selected index value.
	 *
	 * @return The selected FeedItem, or null for none.
	 */
	public final FeedItem getSelectedItem()
	{
		return itemAt(getSelectedIndex());
	}

	/**
	 * Get the currently selected index.
	 *
	 * @return The selected index.
	 */
	public final int getSelectedIndex()
	{
		if (screen == null) { return -1; }

		return screen.getSelectedIndex();
	}

	/**
	 * Position the selected index to the target index.
	 *
	 * @param index The target select index.
	 */
	public final void selectIndex(int index)
	{
		if (screen == null) { return; }

		screen.setSelectedIndex(index, true);
	}

	/**
	 * Refresh an existing FeedItem element's contents in the List.
	 *
	 * @param row The index of the element in the List.
	 * @param item The FeedItem shown by the element.
	 * @param updateImage A value indicating whether to update the image.
	 * @param updateTitle A value indicating whether to update the title with the item's text.
	 * @return true If the element was successfully refreshed.
	 */
	public final boolean refreshItem(int row, FeedItem item, boolean updateImage, boolean updateTitle)
	{
		if (screen == null || item == null) { return false; }

		// An index outside the List makes set() throw, and false is returned.
		try
		{
			String title = updateTitle ? formatTitle(item) : screen.getString(row);
			Image image = updateImage ? NewsCopier.loadImage(ICON) : screen.getImage(row);
			screen.set(row, title, image);
			applyFont(row, item);
		}
		catch (Exception e) { return false; }

		return true;
	}

	/**
	 * Finds the FeedItem listed before the target item.
	 *
	 * @param item The target FeedItem.
	 * @return The FeedItem listed before the target, or null when it is the first or absent.
	 */
	public final FeedItem findPreviousItem(FeedItem item)
	{
		int row = rowOf(item);

		return row == -1 ? null : itemAt(row - 1);
	}

	/**
	 * Finds the FeedItem listed after the target item.
	 *
	 * @param item The target FeedItem.
	 * @return The FeedItem listed after the target, or null when it is the last or absent.
	 */
	public final FeedItem findNextItem(FeedItem item)
	{
		int row = rowOf(item);

		return row == -1 ? null : itemAt(row + 1);
	}

	/**
	 * Get the FeedItem at a List position, counting items as refresh() lists them.
	 *
	 * @param row The List position.
	 * @return The FeedItem, or null for none.
	 */
	private FeedItem itemAt(int row)
	{
		FeedItem item = null;
		int count = 0;

		if (feed == null || row < 0) { return null; }

		for (int i = 0; i < feed.countItems(); i++)
		{
			if ((item = feed.getItem(i)) != null && isListed(item))
			{
				if (count == row) { return item; }
				count++;
			}
		}

		//	Not found.
		return null;
	}

	/**
	 * Get the List position of a FeedItem, counting items as refresh() lists them.
	 *
	 * @param target The FeedItem to look for.
	 * @return The List position, or -1 when it is not listed.
	 */
	private int rowOf(FeedItem target)
	{
		FeedItem item = null;
		int count = 0;

		if (feed == null || target == null) { return -1; }

		for (int i = 0; i < feed.countItems(); i++)
		{
			if ((item = feed.getItem(i)) != null && isListed(item))
			{
				if (item == target) { return count; }
				count++;
			}
		}

		//	Not found.
		return -1;
	}

	/**
	 * Only unread items are listed while store.newHeadlinesOnly is set.
	 */
	private static boolean isListed(FeedItem item)
	{
		return !NewsCopier.store.newHeadlinesOnly || !item.read;
	}

	/**
	 * Create all list commands.
	 *
	 * @param listener The CommandListener for all commands.
	 */
	private void createCommands(CommandListener listener)
	{
		//	Handle devices differently: platform 0 shows Show as an item command, and platform 1
		//	gets no Exit command, as on the channel list.
		int showType = NewsCopier.getPlatform() == 0 ? Command.ITEM : Command.SCREEN;
		screen.setSelectCommand(new Command("Show", "Show Headline", showType, 0));

		if (NewsCopier.getPlatform() != 1)
		{
			screen.addCommand(new Command("Exit", "Exit", Command.EXIT, 0));
		}

		screen.addCommand(new Command("Back", "Back", Command.BACK, 1));
		screen.addCommand(new Command("Previous", "Previous Channel", Command.SCREEN, 2));
		screen.addCommand(new Command("Next", "Next Channel", Command.SCREEN, 3));
		screen.addCommand(new Command("Mark as Read", "Mark All as Read", Command.SCREEN, 4));
		screen.addCommand(new Command("Mark as Unread", "Mark All as Unread", Command.SCREEN, 5));
		screen.addCommand(new Command("Refresh", "Refresh Channel", Command.SCREEN, 6));
		screen.addCommand(new Command("Properties", "Channel Properties", Command.SCREEN, 7));

		//	Set the CommandListener.
		screen.setCommandListener(listener);
	}

	/**
	 * Apply font to List element: unread items are bold and read items plain, as in the channel
	 * list.
	 *
	 * @param row List element index.
	 * @param item The FeedItem shown by the List element.
	 */
	private void applyFont(int row, FeedItem item)
	{
		Font font = null;
		Font listFont = null;

		if ((font = screen.getFont(row)) != null)
		{
			int fontStyle = item.read ? Font.STYLE_PLAIN : Font.STYLE_BOLD;

			if ((listFont = Font.getFont(font.getFace(), fontStyle, font.getSize())) != null)
			{
				screen.setFont(row, listFont);
			}
		}
	}

	/**
	 * Format the title of a FeedItem to be inserted into the List.
	 *
	 * @param item The FeedItem whose title text is formatted for the List.
	 * @return The formatted title string.
	 */
	private static String formatTitle(FeedItem item)
	{
		return TextUtil.decodeEntities(item.title, true, false);
	}
}
