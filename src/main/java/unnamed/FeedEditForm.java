package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import nc.NewsCopier;

/**
 * FeedEditForm provides controls for editing a feed. Editing is limited to
 * setting the feed title and URL.
 */
public final class FeedEditForm extends Form implements CommandListener {
    /** Text field containing the title of the feed */
    private TextField titleField;
    /** Text field containing the URL of the feed */
    private TextField urlField;
    /** String field displaying last feed updated date */
    private StringItem updatedItem;
    /** Feed to edit */
    private Feed feed;
    /** Index of the current feed */
    private int index;
    /** Previous form to restore on completion */
    private Displayable previous;
    
    /**
     * Creates a new FeedEditForm with the specified title
     *
     *  title Title to display
     */
    public FeedEditForm(String title) {
        super(title);
        
        // Initialize variables
        initFields();
    }
    
    /**
     * Builds the feed edit form
     */
    public final boolean buildForm() {
        // loadFeed and saveFeed use the fields built here, so buildForm must run before show.
        // Exceptions are swallowed and true is returned regardless.
        try
        {
            // Create controls for all the properties we want to display
            titleField = new TextField("Title:", null, 80, TextField.ANY);
            // Titles are limited to 80 characters and URLs to 255.
            titleField.setLayout(Item.LAYOUT_2);
            urlField = new TextField("URL:", null, 255, TextField.URL);
            urlField.setLayout(Item.LAYOUT_2);
            
            // Create a string item to hold the updated date
            updatedItem = new StringItem("Last updated:", null, StringItem.PLAIN);
            updatedItem.setLayout(Item.LAYOUT_2);
            NewsCopier.applyFontStyle(updatedItem, true, Font.STYLE_ITALIC, true, Font.SIZE_SMALL);
            
            // Add all controls to the form
            append(titleField);
            append(urlField);
            append(new StringItem(null, "\n", StringItem.PLAIN));
            append(updatedItem);
            
            // Add all commands to the form
            addCommands();
        }
        catch (Exception x)
        {
        }
        
        return true;
    }
    
    /**
     * Shows the feed edit form on the device display
     */
    public final boolean show() {
        // Record the current form
        previous = NewsCopier.display.getCurrent();
        
        // Load all data from the current feed
        loadFeed();
        
        // Show the form
        NewsCopier.display.setCurrent(this);
        
        // previous is taken before this form becomes current, so finish can return to the screen
        // that opened it.
        return true;
    }
    
    /**
     * Specifies the feed for editing
     *
     *  index Index of the feed to edit
     *  feed Feed to edit
     */
    public final void setEditTarget(int index, Feed feed) {
        this.index = index;
        this.feed = feed;
    }
    
    /**
     * Implementation of the CommandListener interface allows this object
     * to control the feed edit page
     *
     *  c Command object for the button selected by the user
     *  s Displayable object that is currently being displayed
     */
    public final void commandAction(Command c, Displayable s) {
        // Get the label name of the current command
        String strCommand = c.getLabel();
        
        // Check for a Done request
        if (strCommand.equals("Done")) {
            // Commands are dispatched by label, so these strings must match the labels set in
            // addCommands.
            finish(true);
        }
        // Check for a Cancel request
        else if (strCommand.equals("Cancel")) {
            finish(false);
        }
    }
    
    /**
     * Initializes onboard variables
     */
    private void initFields() {
        titleField = null;
        urlField = null;
        updatedItem = null;
        
        feed = null;
        index = -1;
        
        previous = null;
    }
    
    /**
     * Adds all commands to the form
     */
    private void addCommands() {
        // Add commands based on the build platform
        if (NewsCopier.getPlatform() == 0)
        {
            // Both platforms get the same two commands; only the order in which they are added
            // differs.
            addCommand(new Command("Done", "Done", Command.SCREEN, 0));
            addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
        }
        else
        {
            addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
            addCommand(new Command("Done", "Done", Command.SCREEN, 0));
        }
        
        // Register the command listener
        setCommandListener(this);
    }
    
    /**
     * Finishes form processing
     */
    private void finish(boolean save) {
        // Save any changes made by the user
        if (save)
        {   
            // Save any changes back to the feed
            if (saveFeed()) {   
                // The channel's row is redrawn only when saveFeed changed something. The previous
                // screen is restored afterwards whenever one was recorded.
                NewsCopier.instance.redrawChannel(index, feed);
            }
        }
        
        // Return to previous form
        if (previous != null) {
            NewsCopier.display.setCurrent(previous);
        }
    }
    
    /**
     * Copies data from the current feed into the form
     */
    private void loadFeed() {
        // Make sure the feed is valid
        if (feed == null) {
            return;
        }
        
        // Enter feed values into the corresponding fields
        titleField.setString(feed.title);
        // The date is shown as text only; just the title and the URL go back to the feed.
        urlField.setString(feed.url);
        updatedItem.setText(feed.getUpdateTimeDisplay());
    }
    
    /**
     * Updates the current feed based on the user's selection. The data is
     * only updated as necessary. Returns true if any changes were made
     */
    private boolean saveFeed() {
        // Make sure the feed is valid
        if (feed == null) {
            return false;
        }
        
        // Flag indicating whether any changes were made
        boolean changes = false;
        
        // Retrieve values from each editable field
        String title = titleField.getString();
        String url = urlField.getString();
        
        // Commit the new values if any field was changed
        if (title.compareTo(feed.title) != 0 
            || url.compareTo(feed.url) != 0)
        {
            // Update the feed value
            feed.setTitle(title);
            // Any difference in title or URL rewrites both. The title passes through setTitle, so
            // the stored value may differ from the typed one, while the URL is kept exactly as
            // typed.
            feed.url = url;
            // modified is set only when a value actually differs.
            feed.modified = true;
            
            // Note that we've changed some values
            changes = true;
        }

        return changes;
    }
}
