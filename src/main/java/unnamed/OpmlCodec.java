package unnamed;

import java.util.Stack;
import java.util.Vector;

import nc.NewsCopier;

/**
 * Implements a codec for OPML files. Also included as part of this codec is the
 * custom NewsCopier tags that describe the channel as well as feeds
 */
public final class OpmlCodec
{

	/**
	 * Used during parsing outlines into the vector
	 */
	public OpmlReader handler;

	/**
	 * Initialize
	 */
	public OpmlCodec()
	{
		// The reader's version, depth and stack are set only in its constructor; nothing here
		// resets them between documents.
		handler = new OpmlReader();
	}

	/**
	 * Sets the vector that parsed outlines are added to
	 */
	public final void setOutlines(Vector outlines)
	{
		// Parsed categories are added here, and feeds directly under body look up or add a default
		// channel in it. While it is null, category outlines are dropped.
		handler.outlines = outlines;
	}

	/**
	 * Exports the current list of channels to an OPML document in the form of
	 * a string
	 */
	public final boolean exportOpml(Vector channels, StringHolder result)
	{
		return buildOpml(channels, result);
	}

	/**
	 * Builds an OPML document for the given channels
	 */
	private boolean buildOpml(Vector channels, StringHolder result)
	{
		// Returns false, leaving result.value untouched, when either argument is null or
		// assembling the text throws.
		boolean ok = true;

		try
		{
			if (channels == null)
				return false;

			if (result == null)
				return false;

			StringBuffer buffer = new StringBuffer();

			// Head is written before body so that on import the nextID option sets the ID counter
			// before feed IDs raise it. Reversing the order would let nextID overwrite the raised
			// counter.
			appendOpmlHeader(buffer);
			appendHead(buffer);
			// The helpers' boolean results are ignored. A section that throws part way is left cut
			// short, and the document is still returned.
			appendBody(buffer, channels);
			appendOpmlFooter(buffer);

			result.value = buffer.toString();
		}
		catch (Exception exception)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Appends the XML declaration and the opening opml tag
	 */
	private static boolean appendOpmlHeader(StringBuffer buffer)
	{
		boolean ok = true;

		try
		{
			buffer.append("<?xml version=\"1.0\"?>");
			buffer.append("\n");

			buffer.append("<");
			buffer.append("opml");
			buffer.append(" ");
			buffer.append("version");
			buffer.append("=");
			buffer.append("\"");
			buffer.append("1.0");
			buffer.append("\"");
			buffer.append(">");
			buffer.append("\n");
		}
		catch (Exception exception)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Appends the closing opml tag
	 */
	private static boolean appendOpmlFooter(StringBuffer buffer)
	{
		boolean ok = true;

		try
		{
			buffer.append("<");
			buffer.append("/");
			buffer.append("opml");
			buffer.append(">");
			buffer.append("\n");
		}
		catch (Exception exception)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Appends the head section with the option settings
	 */
	private static boolean appendHead(StringBuffer buffer)
	{
		boolean ok = true;

		try
		{
			buffer.append("<");
			buffer.append("head");
			buffer.append(">");
			buffer.append("\n");

			buffer.append("<");
			buffer.append("options");
			buffer.append(">");
			buffer.append("\n");

			// channels element

			buffer.append("<");
			// readChannelsElement writes these three values back to the same store fields.
			buffer.append("channels");

			buffer.append(" ");
			buffer.append("categoryID");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.categoryIndex);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("nextID");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.counter);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("newChannels");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.newChannelsOnly ? "yes" : "no");
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("/");
			buffer.append(">");
			buffer.append("\n");

			// channel element

			buffer.append("<");
			// Each attribute here is paired with the store field written after it, e.g. sortBy
			// with sortBy and updateDate with getUpdateDate(). readChannelElement reverses exactly
			// this pairing, so a change must be made in both places.
			buffer.append("channel");

			buffer.append(" ");
			buffer.append("sortBy");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.sortBy);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("sortOrder");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.sortOrder);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("newHeadlines");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.newHeadlinesOnly ? "yes" : "no");
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("autoUpdate");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.autoUpdate ? "yes" : "no");
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("updateValue");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.updateValue);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("updateUnit");
			buffer.append("=");
			buffer.append("\"");
			buffer.append(NewsCopier.store.updateUnit);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("updateDate");
			buffer.append("=");
			buffer.append("\"");
			appendEscaped(buffer, NewsCopier.store.getUpdateDate());
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("httpGateway");
			buffer.append("=");
			buffer.append("\"");
			// Only a connectionType of 1 is written as "1"; 0 and every other value become "0". The
			// reader maps anything but "0" to 1, so a connectionType of 2 exports as "0" and imports
			// as 0.
			if (NewsCopier.store.connectionType == 0)
			{
				buffer.append("0");
			}
			else if (NewsCopier.store.connectionType == 1)
			{
				buffer.append("1");
			}
			else
			{
				buffer.append("0");
			}
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("wapGatewayIP");
			buffer.append("=");
			buffer.append("\"");
			appendEscaped(buffer, NewsCopier.store.wapGatewayIp);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("wapGatewayPort");
			buffer.append("=");
			buffer.append("\"");
			appendEscaped(buffer, NewsCopier.store.wapGatewayPort);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("wapGatewayAPN");
			buffer.append("=");
			buffer.append("\"");
			appendEscaped(buffer, NewsCopier.store.wapGatewayApn);
			buffer.append("\"");

			buffer.append(" ");
			buffer.append("/");
			buffer.append(">");
			buffer.append("\n");

			buffer.append("<");
			buffer.append("/");
			buffer.append("options");
			buffer.append(">");
			buffer.append("\n");

			buffer.append("<");
			buffer.append("/");
			buffer.append("head");
			buffer.append(">");
			buffer.append("\n");
		}
		catch (Exception exception)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Appends the body section with one outline per channel and one nested
	 * outline per feed
	 */
	private static boolean appendBody(StringBuffer buffer, Vector channels)
	{
		boolean ok = true;

		try
		{
			buffer.append("<");
			buffer.append("body");
			buffer.append(">");
			buffer.append("\n");

			Channel channel = null;
			// A channel outline has text but never xmlUrl, and the reader uses that absence to
			// tell a category from a feed. Null channels are skipped and produce no outline.
			for (int i = 0; i < ChannelManager.sizeOf(channels); i++)
			{
				channel = ChannelManager.getChannelAt(i, channels);
				if (channel == null)
					continue;

				buffer.append("<");
				buffer.append("outline");

				buffer.append(" ");
				buffer.append("text");
				buffer.append("=");
				buffer.append("\"");
				appendEscaped(buffer, channel.title);
				buffer.append("\"");

				buffer.append(">");
				buffer.append("\n");

				Feed feed = null;
				// Feeds are written as self-closing outlines nested inside their channel, so on
				// import they sit at depth 4 under a category. Null feeds are skipped.
				for (int f = 0; f < channel.itemCount(); f++)
				{
					feed = channel.getItem(f);
					if (feed == null) continue;

				buffer.append("<");
				buffer.append("outline");

					buffer.append(" ");
					buffer.append("encoding");
					buffer.append("=");
					buffer.append("\"");
					appendEscaped(buffer, feed.encoding);
					buffer.append("\"");

				buffer.append(" ");
				buffer.append("ID");
				buffer.append("=");
				buffer.append("\"");
					// On import an ID of 0 takes the next counter value, and any other ID lifts
					// the counter above it.
					buffer.append(feed.id);
				buffer.append("\"");

					buffer.append(" ");
					buffer.append("text");
					buffer.append("=");
					buffer.append("\"");
					appendEscaped(buffer, feed.title);
				buffer.append("\"");

				buffer.append(" ");
					buffer.append("xmlUrl");
				buffer.append("=");
				buffer.append("\"");
					appendEscaped(buffer, feed.url);
				buffer.append("\"");

					buffer.append(" ");
					buffer.append("userName");
					buffer.append("=");
					buffer.append("\"");
					appendEscaped(buffer, feed.userName);
				buffer.append("\"");

					buffer.append(" ");
					buffer.append("password");
					buffer.append("=");
					buffer.append("\"");
					appendEscaped(buffer, feed.password);
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("updateValue");
				buffer.append("=");
				buffer.append("\"");
				buffer.append(feed.updateValue);
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("updateUnit");
				buffer.append("=");
				buffer.append("\"");
				buffer.append(feed.updateUnit);
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("itemCount");
				buffer.append("=");
				buffer.append("\"");
					// The count written here is read back through setCachedCount.
					buffer.append(feed.getItemCount(false));
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("newItemCount");
				buffer.append("=");
				buffer.append("\"");
					buffer.append(feed.newItemCount);
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("matchCount");
				buffer.append("=");
				buffer.append("\"");
					buffer.append(feed.matchCount);
				buffer.append("\"");

				buffer.append(" ");
				buffer.append("updateTime");
				buffer.append("=");
				buffer.append("\"");
					appendEscaped(buffer, feed.getUpdateTime());
				buffer.append("\"");

				buffer.append(" ");
					buffer.append("nc_hasErrors");
				buffer.append("=");
				buffer.append("\"");
					// On import "yes" sets hasErrors and a state of 2; anything else clears
					// hasErrors and sets state 0.
					buffer.append(feed.hasErrors ? "yes" : "no");
				buffer.append("\"");

                                buffer.append(" ");
                                buffer.append("nc_errorText");
                                buffer.append("=");
                                buffer.append("\"");
                                        appendEscaped(buffer, feed.errorText);
                                buffer.append("\"");

				buffer.append(" ");
				buffer.append("/");
				buffer.append(">");
				buffer.append("\n");
				}

				buffer.append("<");
				buffer.append("/");
				buffer.append("outline");
				buffer.append(">");
				buffer.append("\n");
			}

			buffer.append("<");
			buffer.append("/");
			buffer.append("body");
			buffer.append(">");
			buffer.append("\n");
		}
		catch (Exception exception)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Appends text as an attribute value, with '&', '<', '>' and '"' written as entity references
	 * that XmlParser decodes again
	 */
	private static void appendEscaped(StringBuffer buffer, String text)
	{
		text = String.valueOf(text);
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			default:
				buffer.append(ch);
			}
		}
	}

	/**
	 * Keeps one state per open element on a stack. Depth counts opml as 1; head and body as 2;
	 * title, options and top-level outlines as 3; and channels, channel and nested outlines as 4.
	 */
	private final static class OpmlReader extends XmlHandler
	{
		// CONSTANT VALUES

		private final static int None = 0;
		private final static int Head = 10;
		private final static int HeadTitle = 11;
		private final static int HeadOptions = 12;
		private final static int HeadGeneral = 13;
		private final static int HeadChannels = 14;
		private final static int Body = 20;
		private final static int BodyOutlineTitle = 21;
		private final static int BodyItem = 22;

		// INSTANCE VALUES

		private String version;
		private Stack elementStack;
		private int depth;
		public Vector outlines;
		private Channel currentCategory;

		/**
		 * Creates a new OpmlReader object
		 */
		public OpmlReader()
		{
			super();
			version = "";
			elementStack = new Stack();
			depth = 0;
			outlines = null;
			currentCategory = null;
		}

		/**
		 * Called for each XML element
		 */
		public final void startElement(String name, PairList attributes) throws XmlParseException
		{
			// Every start pushes exactly one entry, None included, so each pop in endElement keeps
			// the stack aligned with the open elements.
			int element = None;
			depth++;

			// The root only records the version. Deeper elements are read only when that version
			// is "1.0", ignoring case; otherwise they all push None and nothing is imported.
			if (depth == 1)
			{
				if (name.equalsIgnoreCase("opml"))
				{
					StringHolder resultValue = new StringHolder();
					if (OpmlImporter.findAttribute(attributes, "version", resultValue))
					{
						version = resultValue.value;
					}
				}
			}
			else if (version.equalsIgnoreCase("1.0"))
			{
				element = processElement(name, attributes);
			}

			elementStack.push(new Integer(element));
		}

		/**
		 * Called for each end of XML element
		 */
		public final void endElement() throws XmlParseException
		{
			depth--;

			// The state is read before the pop, so the element being closed is the one inspected.
			// Closing a category clears currentCategory.
			switch (peekState())
			{
			case OpmlReader.BodyOutlineTitle:
				currentCategory = null;
				break;
			}

			// An end tag with no open element leaves the empty stack as it is.
			if (!elementStack.isEmpty())
			{
				elementStack.pop();
			}
		}

		/**
		 * Character data is not used
		 */
		public final void characters(char[] text, int start, int count) throws XmlParseException
		{
		}

		/**
		 * Returns the state on top of the element stack, or None when it is
		 * empty
		 */
		private int peekState()
		{
			if (elementStack.isEmpty())
			{
				return None;
			}
			else
			{
				int topState = ((Integer) elementStack.peek()).intValue();
				return topState;
			}
		}

		/**
		 * Determines the state of a start element and reads its attributes
		 */
		private int processElement(String name, PairList attributes)
		{
			// The blocks run in order: head, options children, body, then category children. Each
			// returns as soon as it finds a state, so a later block cannot replace it. head and
			// body match by name at any depth. Stack.search looks through the whole stack, so the
			// required state may be any ancestor, not only the parent.
			int element = None;
			int nextState = element;

			// Process opml elements

			if (name.equalsIgnoreCase("head"))
			{
				nextState = Head;
			}
			else if (depth == 3)
			{
				if (elementStack.search(new Integer(Head)) != -1)
				{
					if (name.equalsIgnoreCase("title"))
					{
						nextState = HeadTitle;
					}
					else if (name.equalsIgnoreCase("options"))
					{
						nextState = HeadOptions;
					}
				}
			}
			if (nextState != element)
			{
				element = nextState;
				return element;
			}

			//
			// Process custom option tags
			//

			if (depth == 4)
			{
				if (elementStack.search(new Integer(HeadOptions)) != -1)
				{
					if (name.equalsIgnoreCase("channels"))
					{
						nextState = HeadGeneral;
						readChannelsElement(attributes);
					}
					else if (name.equalsIgnoreCase("channel"))
					{
						nextState = HeadChannels;
						readChannelElement(attributes);
					}
				}
			}
			if (nextState != element)
			{
				element = nextState;
				return element;
			}

			// Process OPML body

			if (name.equalsIgnoreCase("body"))
			{
				nextState = Body;
			}
			else if (depth == 3)
			{
				if (elementStack.search(new Integer(Body)) != -1)
				{
					if (name.equalsIgnoreCase("outline"))
					{
						StringHolder resultValue = new StringHolder();
						// An outline directly under body without xmlUrl starts a new category. One
						// with xmlUrl is a feed placed in the default channel of outlines, which
						// is added if missing.
						if (!OpmlImporter.findAttribute(attributes, "xmlUrl", resultValue))
						{
							nextState = BodyOutlineTitle;
							currentCategory = new Channel();
							readCategory(currentCategory, attributes);
							if (outlines != null)
							{
								outlines.addElement(currentCategory);
							}
						}
						else
						{
							currentCategory = ChannelManager.findDefaultChannel(outlines);
							if (currentCategory == null)
							{
								currentCategory = ChannelManager.addDefaultChannel(outlines);
							}
							if (currentCategory != null)
							{
								nextState = BodyItem;
								Feed feed = new Feed();
								// readChannel runs before addItem, so a numeric attribute that
								// makes Integer.parseInt throw leaves the feed out of the channel.
								readChannel(feed, attributes);
								currentCategory.addItem(feed);
							}
						}
					}
				}
			}
			if (nextState != element)
			{
				element = nextState;
				return element;
			}

			if (depth == 4)
			{
				// Nested outlines are taken as feeds whatever their attributes, but only while a
				// category outline is open.
				if (elementStack.search(new Integer(BodyOutlineTitle)) != -1)
				{
					if (name.equalsIgnoreCase("outline"))
					{
						if (currentCategory != null)
						{
							nextState = BodyItem;
							Feed feed = new Feed();
							readChannel(feed, attributes);
							currentCategory.addItem(feed);
						}
					}
				}
			}
			if (nextState != element)
			{
				element = nextState;
				return element;
			}

			return element;
		}

		/**
		 * Reads the title of a category outline
		 */
		private static void readCategory(Channel channel, PairList attributes)
		{
			StringHolder resultValue = new StringHolder();

			// Find title

			if (OpmlImporter.findAttribute(attributes, "text", resultValue))
			{
				// text is preferred over title when both are present.
				channel.title = resultValue.value;
			}
			else if (OpmlImporter.findAttribute(attributes, "title", resultValue))
			{
				channel.title = resultValue.value;
			}
		}

		/**
		 * Reads the attributes of a feed outline
		 */
		private static void readChannel(Feed feed, PairList attributes)
		{
			StringHolder resultValue = new StringHolder();
			int id = 0;

			// Read the channel ID; 0 takes the next free ID

			if (OpmlImporter.findAttribute(attributes, "ID", resultValue))
			{
				// Example: with counter 5, ID 9 gives id 9 and counter 10, ID 3 leaves counter
				// at 5, and ID 0 takes id 5 and then calls incrementCounter. A missing ID leaves
				// both id and counter as they were.
				id = Integer.parseInt(resultValue.value);
				if (id == 0)
				{
					id = NewsCopier.store.counter;
					NewsCopier.store.incrementCounter();
				}
				else
				{
					NewsCopier.store.counter = Math.max(NewsCopier.store.counter, id + 1);
				}
				feed.id = id;
			}

			// Look up encoding (not used)

			OpmlImporter.findAttribute(attributes, "encoding", resultValue);

			// Read title

			if (OpmlImporter.findAttribute(attributes, "text", resultValue))
			{
				feed.setTitle(resultValue.value);
			}
			else if (OpmlImporter.findAttribute(attributes, "title", resultValue))
			{
				feed.setTitle(resultValue.value);
			}

			// Read URL

			if (OpmlImporter.findAttribute(attributes, "xmlUrl", resultValue))
			{
				feed.url = resultValue.value;
			}

			// Read user name

			if (OpmlImporter.findAttribute(attributes, "userName", resultValue))
			{
				feed.userName = resultValue.value;
			}

			// Read password

			if (OpmlImporter.findAttribute(attributes, "password", resultValue))
			{
				feed.password = resultValue.value;
			}

			// Read update value

			if (OpmlImporter.findAttribute(attributes, "updateValue", resultValue))
			{
				feed.updateValue = Integer.parseInt(resultValue.value);
			}

			// Read update unit

			if (OpmlImporter.findAttribute(attributes, "updateUnit", resultValue))
			{
				feed.updateUnit = Integer.parseInt(resultValue.value);
			}

			// Read item count

			if (OpmlImporter.findAttribute(attributes, "itemCount", resultValue))
			{
				feed.setCachedCount(Integer.parseInt(resultValue.value));
			}

			// Read new item count

			if (OpmlImporter.findAttribute(attributes, "newItemCount", resultValue))
			{
				feed.setNewItemCount(Integer.parseInt(resultValue.value));
			}

			// Read match count

			if (OpmlImporter.findAttribute(attributes, "matchCount", resultValue))
			{
				feed.matchCount = Integer.parseInt(resultValue.value);
			}

			// Read update time

			if (OpmlImporter.findAttribute(attributes, "updateTime", resultValue))
			{
				feed.setUpdateTime(resultValue.value);
			}

			// Read error indicator

			if (OpmlImporter.findAttribute(attributes, "nc_hasErrors", resultValue))
			{
				// The mapping matches how appendBody writes feed.hasErrors.
				if (resultValue.value.equalsIgnoreCase("yes"))
				{
					feed.hasErrors = true;
					feed.state = 2;
				}
				else
				{
					feed.hasErrors = false;
					feed.state = 0;
				}
			}

			// Read error text

			if (OpmlImporter.findAttribute(attributes, "nc_errorText", resultValue))
			{
				feed.errorText = resultValue.value;
			}
		}

		/**
		 * Reads the attributes of the channels option element
		 */
		private static void readChannelsElement(PairList attributes)
		{
			StringHolder resultValue = new StringHolder();

			// Read categoryID

			if (OpmlImporter.findAttribute(attributes, "categoryID", resultValue))
			{
				NewsCopier.store.categoryIndex = Integer.parseInt(resultValue.value);
			}

			// Read nextID

			if (OpmlImporter.findAttribute(attributes, "nextID", resultValue))
			{
				// nextID replaces the counter outright. Feed IDs read later in the body can only
				// raise it.
				NewsCopier.store.counter = Integer.parseInt(resultValue.value);
			}

			// Read newChannels

			if (OpmlImporter.findAttribute(attributes, "newChannels", resultValue))
			{
				NewsCopier.store.newChannelsOnly = resultValue.value.equalsIgnoreCase("yes");
			}
		}

		/**
		 * Reads the attributes of the channel option element
		 */
		private static void readChannelElement(PairList attributes)
		{
			StringHolder resultValue = new StringHolder();

			// Read sortBy

			if (OpmlImporter.findAttribute(attributes, "sortBy", resultValue))
			{
				NewsCopier.store.sortBy = Integer.parseInt(resultValue.value);
			}

			// Read sortOrder

			if (OpmlImporter.findAttribute(attributes, "sortOrder", resultValue))
			{
				NewsCopier.store.sortOrder = Integer.parseInt(resultValue.value);
			}

			// Read newHeadlines

			if (OpmlImporter.findAttribute(attributes, "newHeadlines", resultValue))
			{
				NewsCopier.store.newHeadlinesOnly = resultValue.value.equalsIgnoreCase("yes");
			}

			// Read autoUpdate

			if (OpmlImporter.findAttribute(attributes, "autoUpdate", resultValue))
			{
				NewsCopier.store.autoUpdate = resultValue.value.equalsIgnoreCase("yes");
			}

			// Read updateValue

			if (OpmlImporter.findAttribute(attributes, "updateValue", resultValue))
			{
				NewsCopier.store.updateValue = Integer.parseInt(resultValue.value);
			}

			// Read updateUnit

			if (OpmlImporter.findAttribute(attributes, "updateUnit", resultValue))
			{
				NewsCopier.store.updateUnit = Integer.parseInt(resultValue.value);
			}

			// Read updateDate

			if (OpmlImporter.findAttribute(attributes, "updateDate", resultValue))
			{
				NewsCopier.store.setUpdateDate(resultValue.value);
			}

			// Read httpGateway: "0" selects 0, anything else 1

			if (OpmlImporter.findAttribute(attributes, "httpGateway", resultValue))
			{
				// Only "0" gives 0; any other text, "2" included, gives 1.
				NewsCopier.store.connectionType = (resultValue.value.equalsIgnoreCase("0")) ? 0 : 1;
			}

			// Read wapGatewayIP

			if (OpmlImporter.findAttribute(attributes, "wapGatewayIP", resultValue))
			{
				NewsCopier.store.wapGatewayIp = resultValue.value;
			}

			// Read wapGatewayPort

			if (OpmlImporter.findAttribute(attributes, "wapGatewayPort", resultValue))
			{
				NewsCopier.store.wapGatewayPort = resultValue.value;
			}

			// Read wapGatewayAPN

			if (OpmlImporter.findAttribute(attributes, "wapGatewayAPN", resultValue))
			{
				NewsCopier.store.wapGatewayApn = resultValue.value;
			}
		}

	}
	// End OpmlReader

}

// End OpmlCodec
