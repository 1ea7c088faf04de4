package unnamed;

/**
 * FeedItem represents one headline of a syndication feed.
 */
public final class FeedItem {
    /**
     * Unique id of the item (RSS guid, Atom id)
     */
    public String id;
    /**
     * Title of the item
     */
    public String title;
    /**
     * Text of the item
     */
    public String description;
    /**
     * Location of the full article
     */
    public String link;
    /**
     * Indicates whether the item has been read
     */
    public boolean read;
    /**
     * Date of publication, as given by the feed
     */
    private String published;
    /**
     * Creates a new empty FeedItem object
     */
    public FeedItem() {
        clear();
    }
    /**
     * Gets the date of publication
     */
    public final String getDate() {
        return published;
    }
    /**
     * Assigns the title after fixing internal whitespace
     *
     *  title Title of the item
     */
    public final void setTitle(String title) {
        this.title = TextUtil.normalizeWhitespace(title);
    }
    /**
     * Assigns the date of publication
     *
     *  date Date string to set
     */
    public final void setPublished(String date) {
        published = date;
    }
    /**
     * Assigns the text of the item
     *
     *  description Text to set
     */
    public final void setDescription(String description) {
        this.description = description;
    }
    /**
     * Resets all values; the strings become "" and the item unread
     */
    public final void clear() {
        id = "";
        title = "";
        description = "";
        link = "";
        published = "";
        read = false;
    }
    /**
     * Copies all values from this object to another one
     *
     *  item FeedItem object to copy to
     */
    public final void copyTo(FeedItem item) {
        item.id = id;
        item.title = title;
        item.description = description;
        item.link = link;
        item.published = published;
        item.read = read;
    }
}
