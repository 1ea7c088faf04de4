package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import nc.NewsCopier;

/**
 * ItemForm provides basic functionality for viewing individual syndication items
 * from a feed.
 */
public final class ItemForm extends Form {
    /** Current feed */
    public Feed feed;
    /** Current syndication item */
    public FeedItem item;
    
    /** Index of the current item */
    private int index;
    /** Image item used for displaying item images */
    private ImageItem imageItem;
    /** String item for displaying the title of an individual entry */
    private StringItem titleItem;
    /** String item for displaying the description of an individual entry */
    private StringItem descriptionItem;
    /** String item for displaying the date of an individual entry */
    private StringItem dateItem;
    /** Command to move to the next item */
    private Command nextCommand;
    /** Command to move to the previous item */
    private Command previousCommand;
    /**
     * Creates a new ItemForm with the specified title
     *
     *  title Title to display
     */
    public ItemForm(String title) {
        super(title);
        // initFields sets index to -1, which keeps the "(n/m)" suffix out of the title until
        // setItem supplies an index.
        initFields();
    }
    /**
     * Builds the form for displaying article content
     */
    public final boolean buildForm(CommandListener cmdListener) {
        try
        {   
            // Create the image item
            imageItem = new ImageItem(null, null, ImageItem.LAYOUT_LEFT, "");
            imageItem.setLayout(Item.LAYOUT_2);
            
            // Create base string items. These can be reused for the title
            // and description text.
            titleItem = new StringItem(null, null, StringItem.PLAIN);
            int iContentLayout = Item.LAYOUT_2 | Item.LAYOUT_LEFT;
            // Below a width of 480 from NewsCopier.widthOf, the title gets LAYOUT_NEWLINE_BEFORE
            // so it starts on a new line after the image.
            if (NewsCopier.widthOf(asDisplayable()) < 480) {
                iContentLayout = Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_LEFT;
            }
            titleItem.setLayout(iContentLayout);
            
            // Apply the title font style
            if (NewsCopier.hasFullSupport()) {
                NewsCopier.applyFontStyle(titleItem, true, Font.STYLE_BOLD, false, 0);
            }
            
            // Enhance the layout if possible
            if (NewsCopier.hasFullSupport()) {
                // Add a string item for the description
                descriptionItem = new StringItem(null, null, StringItem.PLAIN);
                // descriptionItem and dateItem exist only under hasFullSupport. updateContent
                // touches them only under the same test, so the two conditions must stay in step.
                descriptionItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
                
                // Create the string item for the date
                dateItem = new StringItem(null, null, StringItem.PLAIN);
                dateItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_LEFT);
                NewsCopier.applyFontStyle(dateItem, true, Font.STYLE_ITALIC, true, Font.SIZE_SMALL);
            }
            
            // Add all items to the form
            append(imageItem);
            append(titleItem);
            if (NewsCopier.hasFullSupport()) {
                // Blank string items act as spacers between the title, the description and the
                // date.
                append(new StringItem(null, "\n\n", StringItem.PLAIN));
                append(descriptionItem);
                append(new StringItem(null, "\n\n", StringItem.PLAIN));
                append(dateItem);
            }
            
            // Add the command buttons
            addCommands(cmdListener);
        }
        catch (Exception x)
        {
            // Failures are swallowed, and true is returned even if the form is only partly built.
            x.toString();
        }
        return true;
    }
    /**
     * Shows the form on the device display
     */
    public final boolean showForm() {
        NewsCopier.display.setCurrent(this);
        
        return true;
    }
    /**
     * Returns this form as a Displayable
     */
    public final Displayable asDisplayable() {
        return this;
    }
    /**
     * Assigns a current feed object. The title of the form will be updated to
     * reflect the name of this feed.
     *
     *  feed Feed to set
     */
    public final void setFeed(Feed feed) {
        this.feed = feed;
        updateTitle();
    }
    /**
     * Assigns a current feed item. The title of the form will be updated to
     * reflect the index and count of this item in the feed.
     *
     *  index Index of the feed item
     *  item Current FeedItem object
     */
    public final void setItem(int index, FeedItem item) {
        // Only the title is refreshed here; the body changes on the next updateContent call.
        this.index = index;
        this.item = item;
        updateTitle();
    }
    /**
     * Updates the display content with values from the current objects
     */
    public final void updateContent() {
        // Both a feed and an item are required; otherwise the display keeps its previous content.
        if (feed == null || item == null) {
            return;
        }
        
        // Create special strings for formatting the message
        String content = "";
        String contentSimple = "";
        
        // Decode the title and content, then strip tags from the content
        String strTitle = item.title;
        strTitle = TextUtil.decodeEntities(strTitle, true, false);
        String strContent = item.description;
        strContent = TextUtil.decodeEntities(strContent, true, false);
        content = strContent;
        // Tags are stripped after decoding, so encoded markup is removed too: "&lt;b&gt;x" decodes
        // to "<b>x" and ends as "x".
        contentSimple = TagStripper.stripTags(content);
        
        // Is an image available?
        Enclosure feedImage;
        // The image comes from the feed, not from the item.
        if ((feedImage = feed.image) != null) {   
            // Try to load the image
            String url;
            Image image = null;
            if ((url = feedImage.url) != null && url != "") {
                image = NewsCopier.loadImageData(feedImage.fileName);
            }
            
            // Load the default image if no image could be loaded
            if (NewsCopier.getPlatform() != 1
                && image == null) 
            {
                // The default image is set only when nothing was loaded and the platform is not 1.
                // On platform 1 the item keeps whatever image it already had.
                imageItem.setImage(NewsCopier.loadImage("/nc/img/rssitem_n.png"));
            }
            
            // Display the image if available
            if (image != null) {
                imageItem.setImage(image);
            }
        }
        
        // Update the basic text components of the item
        if (NewsCopier.hasFullSupport()) {
            // Assign item text
            titleItem.setText(strTitle);
            // With full support the text goes into separate items. Otherwise the title, body and
            // date are joined into titleItem with blank lines between them.
            descriptionItem.setText(contentSimple);
            
            // Format the item date; an item without one clears the date of the previous item
            String date;
            if (!"".equals(date = item.getDate())) {
                dateItem.setText("Published: " + date);
            } else {
                dateItem.setText("");
            }
        } else {
            // Set the title as we would with a normal string
            StringBuffer text = new StringBuffer();
            text.append(strTitle);
            text.append("\n\n");
            text.append(contentSimple);
            
            // Add the date if available
            String date;
            if (!"".equals(date = item.getDate())) {
                text.append("\n\n");
                text.append("Published: ");
                text.append(date);
            }
            
            // Set the title
            titleItem.setText(text.toString());
        }
        
        // Update the command states
        updateCommands();
    }
    /**
     * Initializes onboard variables
     */
    private void initFields() {  
        feed = null;
        item = null;
        index = -1;
        
        imageItem = null;
        titleItem = null;
        descriptionItem = null;
        dateItem = null;
        
        nextCommand = null;
        previousCommand = null;
    }
    
    /** 
     * Adds commands to the form and registers the command listener
     *
     *  cmdListen Command listener to register
     */
    private void addCommands(CommandListener cmdListen)
    {
        // Add commands based on the platform
        if (NewsCopier.getPlatform() == 0)
        {
            // Platform 0 always gets Read Online, while other platforms get it only with basic
            // support. Priorities differ per platform, which can change how the device orders the
            // commands.
            addCommand(new Command("Read Online", "Read More Online", Command.SCREEN, 0));
            nextCommand = new Command("Next", "Next Headline", Command.SCREEN, 1);
            addCommand(nextCommand);
            previousCommand = new Command("Previous", "Previous Headline", Command.SCREEN, 2);
            addCommand(previousCommand);
            addCommand(new Command("Back", "Back", Command.EXIT, 0));
        }
        else
        {
            addCommand(new Command("Back", "Back", Command.EXIT, 0));
            nextCommand = new Command("Next", "Next Headline", Command.SCREEN, 0);
            addCommand(nextCommand);
            previousCommand = new Command("Previous", "Previous Headline", Command.SCREEN, 1);
            addCommand(previousCommand);
            
            // Add the Read Online command if supported
            if (NewsCopier.hasBasicSupport()) {
                addCommand(new Command("Read Online", "Read More Online", Command.SCREEN, 2));
            }
        }
        
        // Register the command listener
        setCommandListener(cmdListen);
    }
    /**
     * Updates the state of the navigation commands by adding/removing them as
     * necessary.
     */
    private void updateCommands() {
        // Platform-specific command changes
        if (NewsCopier.getPlatform() == 0) {
            // Test for an available item in the same direction
            if (NewsCopier.instance.findItem(false) != null) {
                // Each command is shown only while NewsCopier.instance.findItem returns an item:
                // false governs Next and true governs Previous. In MIDP, adding a command already
                // on the screen has no effect.
                addCommand(nextCommand);
            } else {
                removeCommand(nextCommand);
            }
            if (NewsCopier.instance.findItem(true) != null) {
                addCommand(previousCommand);
            } else {
                removeCommand(previousCommand);
            }
        }
        else {
            // Test for an available item in the same direction
            if (NewsCopier.instance.findItem(false) != null) {
                addCommand(nextCommand);
            } else {
                removeCommand(nextCommand);
            }
            if (NewsCopier.instance.findItem(true) != null) {
                addCommand(previousCommand);
            } else {
                removeCommand(previousCommand);
            }
        }
    }
    /**
     * Updates the title of the form to reflect the feed title and item index
     */
    private void updateTitle() {
        // Validate current values
        if (feed == null) {
            return;
        }
        
        // Create the title for this form
        StringBuffer title = new StringBuffer();
        
        // Add the feed title
        title.append(feed.title);
        
        // Include the index in the title, if necessary
        if (index != -1) 
        {
            title.append(" (");
            // The index is shown 1-based and the count is recounted, so index 2 of 10 items gives
            // "News (3/10)".
            title.append(index + 1);
            title.append("/");
            title.append(feed.getItemCount(true));
            title.append(")");
        }
        
        // Update the screen title
        setTitle(title.toString());
    }
}
