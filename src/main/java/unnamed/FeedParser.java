/*
 * Parses documents with an rdf:RDF, rss or feed root into a Feed through the nested
 * ElementHandler, which receives start, end and text callbacks. It also builds, inserts and strips
 * an nc_data element that lists which items were read. The handler keeps a depth counter and a
 * stack holding one element code per open element. The code on top decides whether a text chunk
 * goes to the channel, its image or the current FeedItem. The root name fixes feedType, which then
 * picks rdfTag, rssTag or atomTag for every deeper element. setChannel must be called before
 * parsing for anything to reach a Feed. A marker placed by insertReadMarker becomes the root's
 * last child, so a later parse meets it at depth 2, after the items before it have been added.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class FeedParser {
  // Feed formats, stored in the channel's feedType field
  private static final int UNKNOWN_FEED = 0;
  private static final int RSS1_FEED = 1;
  private static final int RSS2_FEED = 2;
  private static final int ATOM_FEED = 3;

  /**
   * One handler serves every parse done through this object, and it keeps its depth counter,
   * element stack and feedType between calls.
   */
  public FeedParser.ElementHandler handler;

  public FeedParser() {
    super();
    this.handler = new ElementHandler();
  }

  public final void setChannel(Feed channel) {
    this.handler.channel = channel;
  }

  /**
   * False keeps TITLE text from calling channel.setTitle; item titles are still set.
   */
  public final void setTitleAllowed(boolean allowed) {
    this.handler.titleAllowed = allowed;
  }

  public final String buildMarkup(Feed feed) {
    return FeedParser.buildReadMarker(feed);
  }

  public final boolean stripReadMarker(StringBuffer buffer) {
    return FeedParser.removeReadMarker(buffer);
  }

  public final boolean insertReadMarker(StringBuffer buffer, String data, Feed feed) {
    return FeedParser.insertBeforeClose(buffer, data, feed);
  }

  /**
   * For read items 1,3 this yields <nc_data nc_wasRead="1,3"/>. With nothing read
   * it returns an empty string.
   */
  private static String buildReadMarker(Feed feed) {
    StringBuffer buffer = new StringBuffer();
    String readIndices = feed.getReadIndices();

    String NODE_MARKER = "nc_data";
    String READ_MARKER = "nc_wasRead";

    if (readIndices.length() > 0) {
      buffer.append("<");
      buffer.append(NODE_MARKER);
      buffer.append(" ");
      buffer.append(READ_MARKER);
      buffer.append("=\"");
      buffer.append(readIndices);
      buffer.append("\"");
      buffer.append("/>");
    }

    return buffer.toString();
  }

  /**
   * Removes only the first <nc_data ... /> found; for example, a<nc_data nc_wasRead="1"/>b becomes
   * ab. If no /> follows the start tag, the buffer is left as it was and false is returned.
   */
  private static boolean removeReadMarker(StringBuffer buffer) {
    boolean removed = false;
    String BEGIN_MARKUP = "<nc_data";
    String END_MARKUP = "/>";

    int markupIndex;
    int endIndex;
    String data;

    data = buffer.toString();
    markupIndex = data.indexOf(BEGIN_MARKUP);

    if (markupIndex != -1) {
      endIndex = data.indexOf(END_MARKUP, markupIndex);

      if (endIndex != -1) {
        endIndex += END_MARKUP.length();
        // The buffer is emptied and refilled from the copy taken above, joining the text before
        // the marker to the text after its closing />.
        buffer.delete(0, buffer.length());
        buffer.append(data.substring(0, markupIndex));
        buffer.append(data.substring(endIndex));

        removed = true;
      }
    }

    return removed;
  }

  /**
   * Puts data just before the first closing root tag for the format stored in channel.feedType. For
   * any other feedType the search string is "</>". Returns false without touching the buffer when
   * the tag is not found.
   */
  private static boolean insertBeforeClose(StringBuffer buffer, String data,
                                            Feed channel) {

    String markup = buffer.toString();
    int index;
    StringBuffer closeMarkup = new StringBuffer();
    closeMarkup.append("</");

    // The closing tag name follows feedType as set by the handler; for example, RSS2_FEED searches
    // for </rss>.
    switch (channel.feedType) {
      case RSS1_FEED:
        closeMarkup.append("rdf:RDF");
        break;
      case RSS2_FEED:
        closeMarkup.append("rss");
        break;
      case ATOM_FEED:
        closeMarkup.append("feed");
        break;
    }

    closeMarkup.append(">");
    index = markup.indexOf(closeMarkup.toString());

    if (index == -1) return false;

    buffer.delete(0, buffer.length());
    // Example: <rss>…</rss> with data X becomes <rss>…X</rss>, so the inserted data becomes the
    // root's last child.
    buffer.append(markup.substring(0, index));
    buffer.append(data);
    buffer.append(markup.substring(index));

    return true;
  }

  /**
   * Every startElement pushes exactly one Integer code and every endElement pops one. As long as
   * start and end calls pair up, the top of elementStack belongs to the innermost open element.
   * Code 0 marks an ignored element, and its text is dropped even when its parent is recognized.
   */
  public static final class ElementHandler extends XmlHandler {
    // Element codes kept on the element stack
    private static final int TOP = 2;
    private static final int NC_DATA = 3;
    private static final int CHANNEL_ROOT = 10;
    private static final int TITLE = 11;
    private static final int DESCRIPTION = 12;
    private static final int LANGUAGE = 13;
    private static final int LAST_BUILD_DATE = 14;
    private static final int TTL = 15;
    private static final int IMAGE = 20;
    private static final int IMAGE_TITLE = 21;
    private static final int IMAGE_WIDTH = 22;
    private static final int IMAGE_HEIGHT = 23;
    private static final int IMAGE_URL = 25;
    private static final int ITEM = 30;
    private static final int ITEM_TITLE = 31;
    private static final int ITEM_LINK = 32;
    private static final int ITEM_GUID = 33;
    private static final int ITEM_PUBDATE = 35;
    private static final int ITEM_DESCRIPTION = 36;

    /**
     * Fixed by the name of the depth-1 element. While it is UNKNOWN_FEED, only nc_data is
     * recognized below the root.
     */
    private int feedType;
    /**
     * Nesting level, 1 for the root. startElement raises it before classifying an element and
     * endElement lowers it.
     */
    private int depth;
    private Stack elementStack;
    public Feed channel;
    public boolean titleAllowed;

    /**
     * Points at the channel's own image object, so text is written into it in place. It is reset
     * when an IMAGE element closes.
     */
    private Enclosure currentImage;
    /**
     * The item is added to the channel as soon as its element starts, so later text fills it in
     * place. It is reset when an ITEM element closes.
     */
    private FeedItem currentItem;

    public ElementHandler() {
      super();

      this.feedType = UNKNOWN_FEED;
      this.elementStack = new Stack();
      this.depth = 0;
      this.channel = null;
      this.titleAllowed = true;

      this.currentImage = null;
      this.currentItem = null;
    }

    public final void startElement(String name, PairList attributes)
                                                   throws XmlParseException {
      int level = 0;

      depth++;

      if (depth == 1) {
        if (name.equalsIgnoreCase("rss")) {
          level = TOP;
          feedType = RSS2_FEED;
        } else if (name.equalsIgnoreCase("rdf:RDF")) {
          level = TOP;
          feedType = RSS1_FEED;
        } else if (name.equalsIgnoreCase("feed")) {
          level = TOP;
          feedType = ATOM_FEED;
        }
      } else {
        switch (feedType) {
          case RSS1_FEED:
            level = rdfTag(name);
            break;
          case RSS2_FEED:
            level = rssTag(name);
            break;
          case ATOM_FEED:
            level = atomTag(name, attributes);
            break;
          case UNKNOWN_FEED:
            break;
        }

        // This test runs after the format method and overrides its result, so the read marker is
        // found even when feedType is unknown.
        if (depth == 2 && name.equalsIgnoreCase("nc_data")) {
          level = NC_DATA;
          loadReadIds(attributes);
        }
      }

      elementStack.push(new Integer(level));
    }

    public final void endElement() throws XmlParseException {
      int level = 0;

      depth--;
      // The code is read before popping, so the switch sees the code of the element being closed.
      level = currentTag();

      switch (level) {
        case IMAGE:
          currentImage = null;
          break;
        case ITEM:
          currentItem = null;
          break;
      }

      // The guard keeps an end call without a matching start from throwing EmptyStackException.
      if (!elementStack.isEmpty()) elementStack.pop();
    }

    public final void characters(char[] characters, int start, int length)
                                                   throws XmlParseException {
      // Each call may carry only part of an element's text. handleText runs once per chunk with
      // the code on top of the stack.
      String s = new String(characters, start, length);
      int level;

      level = currentTag();
      handleText(level, s);
    }

    private int currentTag() {
      if (elementStack.isEmpty()) return 0;
      else                        return ((Integer)elementStack.peek()).intValue();
    }

    private int rssTag(String name) {
      int level = 0;

      // A channel element at any depth below the root is marked CHANNEL_ROOT and copies feedType
      // into the Feed.
      if (name.equalsIgnoreCase("channel")) {
        level = CHANNEL_ROOT;
        if (channel != null) channel.feedType = feedType;
      } else if (depth == 3) {
        if (elementStack.search(new Integer(CHANNEL_ROOT)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = TITLE;
          else if (name.equalsIgnoreCase("description"))
            level = DESCRIPTION;
          else if (name.equalsIgnoreCase("language"))
            level = LANGUAGE;
          else if (name.equalsIgnoreCase("lastBuildDate"))
            level = LAST_BUILD_DATE;
          else if (name.equalsIgnoreCase("ttl"))
            level = TTL;
        }
      }
      if (level != 0) return level;

      if (name.equalsIgnoreCase("image")) {
        level = IMAGE;
        if (channel != null) currentImage = channel.image;
      } else if (depth == 4) {
        if (elementStack.search(new Integer(IMAGE)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = IMAGE_TITLE;
          else if (name.equalsIgnoreCase("width"))
            level = IMAGE_WIDTH;
          else if (name.equalsIgnoreCase("height"))
            level = IMAGE_HEIGHT;
          else if (name.equalsIgnoreCase("url"))
            level = IMAGE_URL;
        }
      }
      if (level != 0) return level;

      if (name.equalsIgnoreCase("item")) {
        level = ITEM;
        // A FeedItem is created even without a channel, so text still has a target but is not
        // kept.
        currentItem = new FeedItem();
        if (channel != null) channel.addItem(currentItem);
      } else if (depth == 4) {
        if (elementStack.search(new Integer(ITEM)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = ITEM_TITLE;
          else if (name.equalsIgnoreCase("link"))
            level = ITEM_LINK;
          else if (name.equalsIgnoreCase("guid"))
            level = ITEM_GUID;
          else if (name.equalsIgnoreCase("pubDate"))
            level = ITEM_PUBDATE;
          else if (name.equalsIgnoreCase("description"))
            level = ITEM_DESCRIPTION;
        }
      }

      return level;
    }

    /**
     * Follows the same rules as rssTag, except that image and item children are matched at depth
     * 3, one level higher. Here image and item are taken to sit beside channel directly under
     * rdf:RDF.
     */
    private int rdfTag(String name) {
      int level = 0;

      if (name.equalsIgnoreCase("channel")) {
        level = CHANNEL_ROOT;
        if (channel != null) channel.feedType = feedType;
      } else if (depth == 3) {
        if (elementStack.search(new Integer(CHANNEL_ROOT)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = TITLE;
          else if (name.equalsIgnoreCase("description"))
            level = DESCRIPTION;
          else if (name.equalsIgnoreCase("language"))
            level = LANGUAGE;
          else if (name.equalsIgnoreCase("lastBuildDate"))
            level = LAST_BUILD_DATE;
          else if (name.equalsIgnoreCase("ttl"))
            level = TTL;
        }
      }
      if (level != 0) return level;

      if (name.equalsIgnoreCase("image")) {
        level = IMAGE;
        if (channel != null) currentImage = channel.image;
      } else if (depth == 3) {
        if (elementStack.search(new Integer(IMAGE)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = IMAGE_TITLE;
          else if (name.equalsIgnoreCase("width"))
            level = IMAGE_WIDTH;
          else if (name.equalsIgnoreCase("height"))
            level = IMAGE_HEIGHT;
          else if (name.equalsIgnoreCase("url"))
            level = IMAGE_URL;
        }
      }
      if (level != 0) return level;

      if (name.equalsIgnoreCase("item")) {
        level = ITEM;
        currentItem = new FeedItem();
        if (channel != null) channel.addItem(currentItem);
      } else if (depth == 3) {
        if (elementStack.search(new Integer(ITEM)) != -1) {
          if (name.equalsIgnoreCase("title"))
            level = ITEM_TITLE;
          else if (name.equalsIgnoreCase("link"))
            level = ITEM_LINK;
          else if (name.equalsIgnoreCase("guid"))
            level = ITEM_GUID;
          else if (name.equalsIgnoreCase("pubDate"))
            level = ITEM_PUBDATE;
          else if (name.equalsIgnoreCase("description"))
            level = ITEM_DESCRIPTION;
        }
      }

      return level;
    }

    /**
     * Atom has no channel element. Every depth-2 element sets channel.feedType, and the text of an
     * icon at any depth becomes the image URL.
     */
    private int atomTag(String name, PairList attributes) {
      int level = 0;
      String s;

      // Of the depth-2 elements, only title and updated become channel data, as TITLE and
      // LAST_BUILD_DATE.
      if (depth == 2) {
        if (channel != null) channel.feedType = feedType;

        if (name.equalsIgnoreCase("title"))
          level = TITLE;
        else if (name.equalsIgnoreCase("updated"))
          level = LAST_BUILD_DATE;
      }
      if (level != 0) return level;

      // An icon needs no enclosing image element. It points currentImage at channel.image, which
      // then stays set because no IMAGE element closes to reset it.
      if (name.equalsIgnoreCase("icon")) {
        if (channel != null) currentImage = channel.image;
        level = IMAGE_URL;
      }
      if (level != 0) return level;

      // Entry children are matched at depth 3. Elements nested anywhere inside content also get
      // ITEM_DESCRIPTION, so their text is added to the entry's description.
      if (name.equalsIgnoreCase("entry")) {
        level = ITEM;
        currentItem = new FeedItem();
        if (channel != null) channel.addItem(currentItem);
      } else if (depth == 3
              && elementStack.search(new Integer(ITEM)) != -1) {
        if (name.equalsIgnoreCase("title"))
          level = ITEM_TITLE;
        else if (name.equalsIgnoreCase("link")) {
          // The href is stored when the link starts. Any text inside the link element would
          // replace it through handleText.
          level = ITEM_LINK;
          StringHolder sh = new StringHolder();

          // Only an HTML link is taken as the entry's link
          if (OpmlImporter.findAttribute(attributes, "type", sh)) {
            s = sh.value;
            if (s.equalsIgnoreCase("text/html")) {
              if (OpmlImporter.findAttribute(attributes, "href", sh)) {
                s = sh.value;
                if (currentItem != null) currentItem.link = s;
              }
            }
          }
        } else if (name.equalsIgnoreCase("id"))
          level = ITEM_GUID;
        else if (name.equalsIgnoreCase("updated"))
          level = ITEM_PUBDATE;
        else if (name.equalsIgnoreCase("content"))
          level = ITEM_DESCRIPTION;
      } else if (elementStack.search(new Integer(ITEM_DESCRIPTION)) != -1)
        level = ITEM_DESCRIPTION;

      return level;
    }

    private void handleText(int level, String content) {
      String oldDescription;
      StringBuffer newDescription;

      // Text is routed by element code, and codes with no case here, including 0, are ignored.
      switch (level) {
        // handleText runs once per chunk, so a title split into chunks reaches setTitle several
        // times.
        case TITLE:
          if (channel != null && titleAllowed)
            channel.setTitle(content);
          break;
        case DESCRIPTION:
          break;
        case LANGUAGE:
          break;
        case LAST_BUILD_DATE:
          if (channel != null) channel.setLastBuildDate(content);
          break;
        case TTL:
          break;
        case IMAGE_TITLE:
          if (currentImage != null) {}
          break;
        case IMAGE_WIDTH:
          if (currentImage != null) {
            Integer.parseInt(content);
          }
          break;
        case IMAGE_HEIGHT:
          if (currentImage != null) {
            Integer.parseInt(content);
          }
          break;
        case IMAGE_URL:
          if (currentImage != null) {
            currentImage.url = content;

            // With no channel the local path stays empty. Otherwise it is built from
            // channel.id and the image URL.
            String filePath = "";
            if (channel != null) 
              filePath = ChannelManager.imageFileName(channel.id,
                                                      currentImage.url);
            currentImage.fileName = filePath;
          }
          break;
        case ITEM_TITLE:
          if (currentItem != null) currentItem.setTitle(content);
          break;
        case ITEM_LINK:
          if (currentItem != null) currentItem.link = content;
          break;
        case ITEM_GUID:
          if (currentItem != null) currentItem.id = content;
          break;
        case ITEM_PUBDATE:
          if (currentItem != null) currentItem.setPublished(content);
          break;
        case ITEM_DESCRIPTION:
          // Text may arrive in several chunks; join them with a space
          if (currentItem != null) {
            oldDescription = currentItem.description;
            newDescription = new StringBuffer();
            newDescription.append(oldDescription);

            // Example: Hello followed by world gives Hello world. Hello followed by a chunk that
            // starts with a space gets no extra space.
            if (oldDescription != ""
             && !oldDescription.endsWith(" ")
             && !content.startsWith(" ")) {
              newDescription.append(" ");
            }

            newDescription.append(content);
            currentItem.setDescription(newDescription.toString());
          }
          break;
      }
    }

    /**
     * Marks items as read from the nc_wasRead list; for example, 1,3 marks the items at indices 0
     * and 2.
     */
    private void loadReadIds(PairList attributes) {
      StringHolder readHolder = new StringHolder();
      int next;
      Vector v;
      String id;
      boolean done;
      FeedItem item;

      String READ_MARKER = "nc_wasRead";

      if (channel == null) return;

      // The marker holds a comma separated list of 1-based item numbers
      if (OpmlImporter.findAttribute(attributes, READ_MARKER, readHolder)) {
        next = 0;
        done = false;
        v = new Vector();

        // Splits on commas. Each pass takes the text up to the next comma, and the last pass takes
        // the rest and ends the loop.
        do {
          int index = readHolder.value.indexOf(",", next);

          if (index != -1) {
            id = readHolder.value.substring(next, index);
            next = index + 1;
          } else {
            id = readHolder.value.substring(next);
            done = true;
          }

          // A non-numeric or empty entry, as in 1,,3, makes Integer.parseInt throw
          // NumberFormatException out of startElement. No item is marked in that case, because
          // marking starts only after the whole list is parsed.
          v.addElement(new Integer(Integer.parseInt(id) - 1));
        } while (!done);

        for (int i = 0; i < v.size(); i++) {
          Integer readIndex = (Integer)v.elementAt(i);
          // An entry whose index getItem answers with null is skipped.
          item = channel.getItem(readIndex.intValue());
          if (item != null) {
            item.read = true;
          }
        }
      }
    }
  }
}
