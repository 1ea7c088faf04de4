package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Feed represents a syndication feed.
 */
public final class Feed {
    /**
     * ID of this feed, which names its record stores
     */
    public int id;
    /**
     * State shown by the feed's icon: 0 ready, 1 refreshing, 2 failed
     */
    public int state;
    /**
     * Title of the feed
     */
    public String title;
    /**
     * Location of the feed
     */
    public String url;
    /**
     * User name for the feed
     */
    public String userName;
    /**
     * Password for the feed
     */
    public String password;
    /**
     * Update interval, in units of updateUnit
     */
    public int updateValue;
    /**
     * Unit of the update interval
     */
    public int updateUnit;
    /**
     * Name of the record store that holds the downloaded feed
     */
    public String fileName;
    /**
     * Cached total number of items in the feed
     */
    private int cachedCount;
    /**
     * Number of unread items
     */
    public int newItemCount;
    /**
     * Number of matching items
     */
    public int matchCount;
    /**
     * Indicates whether the feed has been modified
     */
    public boolean modified;
    /**
     * Character encoding of the feed
     */
    public String encoding;
    /**
     * Indicates whether the last download or parse failed
     */
    public boolean hasErrors;
    /**
     * Text of the last download or parse error
     */
    public String errorText;
    /**
     * Format of the feed, one of FeedParser's feed types
     */
    public int feedType;
    /**
     * Build date that the feed gives
     */
    private ChannelInfo lastBuildDate;
    /**
     * Time of the last update
     */
    private ChannelInfo updateTime;
    /**
     * The feed's image, usually a channel icon or logo
     */
    public Enclosure image;
    /**
     * Collection of syndication items in the feed
     */
    private Vector items;
    /**
     * Creates a new empty Feed object
     */
    public Feed() {
        // Every accessor depends on initialize having created lastBuildDate, updateTime, image and
        // items; none of them checks for null.
        initialize();
    }
    /**
     * Resets the feed to default values, optionally clearing all values
     *
     *  all True to clear all member variables
     */
    public final void reset(boolean all) {
        // reset(true) clears the image and items first, then initialize replaces every field and
        // sub-object with defaults. reset(false) only empties the items and their indices, keeping
        // title, url and the rest.
        if (all) {
            clearAll();
            initialize();
        } else {
            clearItems();
        }
    }
    /**
     * Assigns the provided title to the feed after fixing internal whitespace
     * and decoding entities
     *
     *  title Title of the feed
     */
    public final void setTitle(String title) {
        // Normalize the whitespace
        this.title = TextUtil.normalizeWhitespace(title);
        
        // Decode entities in the title only
        this.title = TextUtil.decodeEntities(this.title, true, false);        
    }
    /**
     * Gets the total number of items in the feed
     *
     *  refresh True to refresh the item count, false to used cached value
     */
    public final int getItemCount(boolean refresh) {
        // Do we need to recalculate the value?
        if (refresh) {
            // addItem does not update cachedCount, so without refresh the value can lag behind the
            // Vector.
            cachedCount = countItems();
        }
        
        // Return the latest count
        return cachedCount;
    }
    /**
     * Sets the cached item count if the supplied value is valid
     *
     *  count Cached value to set
     */
    public final void setCachedCount(int count) {
        // Zero and negative counts are ignored; only clearItems sets the cache back to 0.
        if (count > 0) {
            cachedCount = count;
        }
    }
    /**
     * Sets the number of unread items
     *
     *  newItemCount Number of unread items
     */
    public final void setNewItemCount(int newItemCount) {
        // Negative values are ignored. No upper bound against the item count is checked.
        if (newItemCount >= 0) {
            this.newItemCount = newItemCount;
        }
    }
    /**
     * Sets the build date that the feed gives
     *
     *  date Date string to set
     */
    public final void setLastBuildDate(String date) {
        lastBuildDate.setValue(date);
    }
    /**
     * Gets the time of the last update
     */
    public final String getUpdateTime() {
        return updateTime.getValue();
    }
    /**
     * Gets the formatted time of the last update
     */
    public final String getUpdateTimeDisplay() {
        return updateTime.getDisplayValue();
    }
    /**
     * Assigns the time of the last update based on the supplied string
     *
     *  date Date string to set
     */
    public final void setUpdateTime(String date) {
        updateTime.setValue(date);
    }
    /**
     * Assigns the time of the last update
     *
     *  date Date value to set
     */
    public final void setUpdateTime(Date date) {
        updateTime.setDate(date);
    }
    /**
     * Adds a new item to the feed
     *
     *  item FeedItem object to add
     */
    public final boolean addItem(FeedItem item) {
        // Always succeeds. Null entries are accepted here and skipped by the loops in this class.
        items.addElement(item);
        return true;
    }
    /**
     * Counts all items in the feed
     */
    public final int countItems() {
        return items.size();
    }
    /**
     * Gets the item at the specified index
     *
     *  index Index of the item to retrieve
     */
    public final FeedItem getItem(int index) {
        // Search output
        FeedItem result = null;
        
        // Validate the input parameter
        if (index < 0 || index > countItems() - 1) {
            // Out-of-range indices give null; the last valid index is countItems() - 1.
            return result;
        }
        
        // Retrieve the item
        result = (FeedItem)items.elementAt(index);
        
        return result;
    }
    /**
     * Finds the first occurrence of a syndication item with a particular id
     *
     *  id Id of the item
     */
    private FeedItem findItem(String id)
    {
        // Index into the collection of items
        int iItem;
        
        // Current item
        FeedItem item = null;
        
        // True if the requested item was found
        boolean bFound = false;
        
        // Search the collection of items
        for (iItem = 0; iItem < items.size(); iItem++) {
            // Update the current item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Does the item id match? (case doesn't matter)
            if (item.id.equalsIgnoreCase(id)) {
                // Only the first match counts. A non-null item with a null id throws on the
                // comparison above.
                bFound = true;
                break;
            }
        }
        
        // Does the current item match?
        if (bFound) {
            return item;
        }
        
        return null;
    }
    /**
     * Finds the next occurrence of a particular item in the collection
     *
     *  id Id of the item to find
     *  start FeedItem object marking the start point
     */
    private FeedItem findNextItem(String id, FeedItem start)
    {
        // FeedItem object to find
        FeedItem item = null;
        
        // Flag finding the start item
        boolean bFoundStart = false;
        
        // Result flag
        boolean bFound = false;
        
        // Search the collection of items
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the current item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Are we looking for the starting position?
            if (item == start) {
                // This is an identity comparison, so start must be the very object held in this
                // list. Only items after it are considered, and if start is absent the result is
                // null.
                bFoundStart = true;
            } else if (bFoundStart) {
                // Does the id match?
                if (item.id.equalsIgnoreCase(id)) {
                    bFound = true;
                    break;
                }
            }
        }
        
        // Have we found the next item?
        if (bFound) {
            return item;
        }
        
        return null;
    }
    /**
     * Marks all items in the collection as read/unread
     *
     *  read Read state
     */
    public final void setAllRead(boolean read)
    {
        // Current FeedItem object
        FeedItem item;
        
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Update the read state
            item.read = read;
        }
        
        // Update the starting index
        if (read) {
            setNewItemCount(0);
        } else {
            // Deselecting makes every item unread, so 5 items give 5. This call
            // also refreshes cachedCount.
            setNewItemCount(getItemCount(true));
        }
        
        // Mark the feed as modified
        modified = true;
    }
    /**
     * Gets a count of read items in the collection
     */
    public final int countRead()
    {
        // Current FeedItem object
        FeedItem item;
        
        // Result counter
        int nRead = 0;
        
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Add this item's read state
            if (item.read) nRead++;
        }
        
        return nRead;
    }
    /**
     * Copies properties from this object to another one.
     *
     *  feed Feed object to copy to
     *  bItems True to copy all items
     */
    public final boolean copyTo(Feed feed, boolean bItems)
    {
        // Current FeedItem object
        FeedItem item;
        FeedItem newItem;
        
        // Validate the input parameter
        if (feed == null) {
            return false;
        }
        
        // Copy all data about the feed
        feed.setTitle(this.title);
        // url and id are copied as is, while the title goes through setTitle and is
        // normalized and decoded again. The user name, image, dates and the other fields are not
        // copied.
        feed.url = this.url;
        feed.id = this.id;
        
        // Are we copying items, too?
        if (bItems) {
            // Empty the list of items in the target
            feed.clearItems();
            
            // Copy over new items
            for (int iItem = 0; iItem < this.items.size(); iItem++) {
                // Update the item
                item = (FeedItem)this.items.elementAt(iItem);
                
                // Continue if the item is invalid
                if (item == null) {
                    continue;
                }
                
                // Add the item to the target
                newItem = new FeedItem();
                // Each item is copied into a new FeedItem, so the target does not hold this feed's
                // item objects. Null slots are skipped, so the target may end up with fewer items.
                item.copyTo(newItem);
                feed.addItem(newItem);
            }
        }
        
        return true;
    }
    /**
     * Copies read states from this collection to another one but only for
     * items that match and none of the other data is changed. Both collections
     * must already contain items
     *
     *  feed Feed object to copy to
     */
    public final boolean copyReadStateTo(Feed feed)
    {
        // Current FeedItem object
        FeedItem item;
        FeedItem compareItem;
        
        // Date of the current item
        String date;
        
        // Result flag
        boolean bCopied = false;
        
        // Validate the input parameter
        if (feed == null) {
            return false;
        }
        
        // Compare all items in the current collection
        for (int iItem = 0; iItem < this.items.size(); iItem++) {
            // Update the item
            item = (FeedItem)this.items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Make a copy of the item date
            date = item.getDate();
            
            // Search the other collection for matching items
            compareItem = feed.findItem(item.id);
            // The read state flows from this feed's items into the matching items of the argument.
            // A match needs the same id and the same date, both compared without case, and only the
            // first such match is updated.
            while (compareItem != null) {
                // Does the item match?
                if (date.equalsIgnoreCase(compareItem.getDate())) {
                    // Copy the read state
                    compareItem.read = item.read;
                    
                    // The result is true if at least one item was updated, and false if none
                    // matched.
                    bCopied = true;
                    break;
                }
                
                // Continue searching, starting on the next item
                compareItem = feed.findNextItem(item.id, compareItem);
            }
        }
        
        return bCopied;
    }
    /**
     * Gets a comma-delimited list of indices for all read items in the
     * collection. The indices are 1-based.
     */
    public final String getReadIndices()
    {
        // Current FeedItem object
        FeedItem item;
        
        // String containing the read indices
        StringBuffer indices = new StringBuffer();
        
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Add this index if the item is read
            if (item.read) 
            {
                // Add a comma to all but the first instance
                if (indices.length() != 0) {
                    indices.append(",");
                }
                // Positions count null slots too, so they stay aligned with the Vector: items 0
                // and 2 read give "1,3". With nothing read the result is an empty string.
                indices.append(iItem + 1);
            }
        }
        
        return indices.toString();
    }
    /**
     * Initializes onboard variables
     */
    private void initialize()
    {
        id = 0;
        state = 0;
        
        title = "";
        url = "";
        userName = "";
        password = "";
        updateValue = -1;
        updateUnit = -1;
        fileName = "";
        
        cachedCount = 0;
        newItemCount = 0;
        matchCount = 0;
        
        modified = false;
        encoding = "";
        hasErrors = false;
        errorText = "";
        feedType = 0;
        
        // Create sub-objects
        lastBuildDate = new ChannelInfo();
        // Fresh holders discard any previous build date and update time.
        updateTime = new ChannelInfo();
        image = new Enclosure();
        items = new Vector();
    }
    /**
     * Clears the collection and all associated resources
     */
    private void clearAll()
    {
        // Clear the image
        image.clear();
        
        // Clear the collection
        clearItems();
    }
    /**
     * Clears the collection of items and all associated resources
     */
    private void clearItems()
    {
        // Current syndication item
        FeedItem item;
        
        // Clear each item
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Clear the item
            item.clear();
        }
        
        // Clear the collection
        items.removeAllElements();
        
        // Reset the item count
        cachedCount = 0;
        // The indices return to 0 so they never point past the emptied collection.
        newItemCount = 0;
        matchCount = 0;
    }
}
