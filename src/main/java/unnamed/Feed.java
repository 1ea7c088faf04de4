package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Feed represents a syndication feed.
 */
public final class Feed {
    /**
     * Index of this feed
     */
    public int sequence;
    /**
     * Counter associated with the feed
     */
    public int count;
    /**
     * Title of the feed
     */
    public String title;
    /**
     * Location of the feed
     */
    public String url;
    /**
     * Description of the feed
     */
    public String description;
    /**
     * Language of the feed
     */
    public String language;
    /**
     * Maximum number of items
     */
    public int maxItems;
    /**
     * Maximum age of items
     */
    public int maxAge;
    /**
     * Category of this feed.
     */
    public String category;
    /**
     * Cached total number of items in the feed
     */
    private int cachedCount;
    /**
     * Index of the first selected item
     */
    public int startIndex;
    /**
     * Index of the last selected item 
     */
    public int endIndex;
    /**
     * Indicates whether the feed has been modified
     */
    public boolean modified;
    /**
     * Optional copyright of the feed
     */
    public String copyright;
    /**
     * Indicates whether updates to this feed are enabled
     */
    public boolean enabled;
    /**
     * Feed generator
     */
    public String generator;
    /**
     * Time to live of the feed
     */
    public int ttl;
    /**
     * Title of the entire channel
     */
    private ChannelInfo titleHolder;
    /**
     * Date of publication
     */
    private ChannelInfo dateHolder;
    /**
     * Optional media enclosure for the feed, usually a channel icon or logo
     */
    public Enclosure media;
    /**
     * Collection of syndication items in the feed
     */
    private Vector items;
    /**
     * Creates a new empty Feed object
     */
    public Feed() {
        // Every accessor depends on initialize having created titleHolder, dateHolder, media and
        // items; none of them checks for null.
        initialize();
    }
    /**
     * Resets the feed to default values, optionally clearing all values
     *
     *  all True to clear all member variables
     */
    public final void reset(boolean all) {
        // reset(true) clears media and items first, then initialize replaces every field and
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
     * Sets the index of the first selected item
     *
     *  startIndex Index of the first selected item
     */
    public final void setStartIndex(int startIndex) {
        // Negative values are ignored. No upper bound against the item count is checked.
        if (startIndex >= 0) {
            this.startIndex = startIndex;
        }
    }
    /**
     * Sets the title text of the channel
     *
     *  title Title of the channel
     */
    public final void setTitleText(String title) {
        titleHolder.setValue(title);
    }
    /**
     * Gets the publication date
     */
    public final String getPublished() {
        return dateHolder.getValue();
    }
    /**
     * Gets the formatted date of publication
     */
    public final String getPublishedDisplay() {
        return dateHolder.getDisplayValue();
    }
    /**
     * Assigns the current date based on the supplied string
     *
     *  date Date string to set
     */
    public final void setPublished(String date) {
        dateHolder.setValue(date);
    }
    /**
     * Assigns the current date
     *
     *  date Date value to set
     */
    public final void setPublishedDate(Date date) {
        dateHolder.setDate(date);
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
     * Marks all items in the collection as selected/unselected
     *
     *  selected Selection state
     */
    public final void setAllSelected(boolean selected)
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
            
            // Update the selection state
            item.selected = selected;
        }
        
        // Update the starting index
        if (selected) {
            setStartIndex(0);
        } else {
            // Deselecting moves startIndex one past the last index, so 5 items give 5. This call
            // also refreshes cachedCount.
            setStartIndex(getItemCount(true));
        }
        
        // Mark the feed as modified
        modified = true;
    }
    /**
     * Gets a count of selected items in the collection
     */
    public final int countSelected()
    {
        // Current FeedItem object
        FeedItem item;
        
        // Result counter
        int nSelected = 0;
        
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Add this item's selection state
            if (item.selected) nSelected++;
        }
        
        return nSelected;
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
        FeedItem items;
        FeedItem newItems;
        
        // Validate the input parameter
        if (feed == null) {
            return false;
        }
        
        // Copy all data about the feed
        feed.setTitle(this.title);
        // url and sequence are copied as is, while the title goes through setTitle and is
        // normalized and decoded again. Description, media, dates and the other fields are not
        // copied.
        feed.url = this.url;
        feed.sequence = this.sequence;
        
        // Are we copying items, too?
        if (bItems) {
            // Empty the list of items in the target
            feed.clearItems();
            
            // Copy over new items
            for (int iItem = 0; iItem < this.items.size(); iItem++) {
                // Update the item
                items = (FeedItem)this.items.elementAt(iItem);
                
                // Continue if the item is invalid
                if (items == null) {
                    continue;
                }
                
                // Add the item to the target
                newItems = new FeedItem();
                // Each item is copied into a new FeedItem, so the target does not hold this feed's
                // item objects. Null slots are skipped, so the target may end up with fewer items.
                items.copyTo(newItems);
                feed.addItem(newItems);
            }
        }
        
        return true;
    }
    /**
     * Copies selection data from this collection to another one but only for
     * items that match and none of the other data is changed. Both collections
     * must already contain items
     *
     *  feed Feed object to copy to
     */
    public final boolean copySelectionFrom(Feed feed)
    {
        // Current FeedItem object
        FeedItem items;
        FeedItem compareItems;
        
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
            items = (FeedItem)this.items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (items == null) {
                continue;
            }
            
            // Make a copy of the item date
            date = items.getDate();
            
            // Search the other collection for matching items
            compareItems = feed.findItem(items.id);
            // Selection flows from this feed's items into the matching items of the argument. A
            // match needs the same id and the same date, both compared without case, and only the
            // first such match is updated.
            while (compareItems != null) {
                // Does the item match?
                if (date.equalsIgnoreCase(compareItems.getDate())) {
                    // Copy selection data
                    compareItems.selected = items.selected;
                    
                    // The result is true if at least one item was updated, and false if none
                    // matched.
                    bCopied = true;
                    break;
                }
                
                // Continue searching, starting on the next item
                compareItems = feed.findNextItem(items.id, compareItems);
            }
        }
        
        return bCopied;
    }
    /**
     * Gets a comma-delimited list of indices for all selected items in the
     * collection. The indices are 1-based.
     */
    public final String getSelectedIndices()
    {
        // Current FeedItem object
        FeedItem item;
        
        // String containing the selected indices
        StringBuffer indices = new StringBuffer();
        
        for (int iItem = 0; iItem < items.size(); iItem++) {
            // Update the item
            item = (FeedItem)items.elementAt(iItem);
            
            // Continue if the item is invalid
            if (item == null) {
                continue;
            }
            
            // Add this index if the item is selected
            if (item.selected) 
            {
                // Add a comma to all but the first instance
                if (indices.length() != 0) {
                    indices.append(",");
                }
                // Positions count null slots too, so they stay aligned with the Vector: items 0
                // and 2 selected give "1,3". With nothing selected the result is an empty string.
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
        sequence = 0;
        count = 0;
        
        title = "";
        url = "";
        description = "";
        language = "";
        maxItems = -1;
        maxAge = -1;
        category = "";
        
        cachedCount = 0;
        startIndex = 0;
        endIndex = 0;
        
        modified = false;
        copyright = "";
        enabled = false;
        generator = "";
        ttl = 0;
        
        // Create sub-objects
        titleHolder = new ChannelInfo();
        // Fresh holders discard any previous channel title and published date.
        dateHolder = new ChannelInfo();
        media = new Enclosure();
        items = new Vector();
    }
    /**
     * Clears the collection and all associated resources
     */
    private void clearAll()
    {
        // Clear the enclosure
        media.clear();
        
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
        startIndex = 0;
        endIndex = 0;
    }
}
