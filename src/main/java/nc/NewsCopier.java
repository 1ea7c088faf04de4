/*
 * A MIDlet that runs a feed reader over four screens: a welcome form, a channel list, a headline
 * list and an article view. startApp builds all four screens on the first start; on a resume after
 * pauseApp it only shows the last screen again. screenState records the current screen, and
 * handleCommand uses it to decide what each command label does. Loading the store, refreshing
 * channels and opening a channel run on a new anonymous Thread per request, where an action code
 * picks the private method to run. The static store, display and instance fields are public, so
 * other classes can reach the shared ChannelManager and the running MIDlet.
 */
package nc;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.Feed;
import unnamed.ItemForm;
import unnamed.RecordStoreUtil;
import unnamed.FeedEditForm;
import unnamed.AddChannelController;
import unnamed.HeadlineScreen;
import unnamed.FeedItem;
import unnamed.ChannelManager;
import unnamed.AboutForm;
import unnamed.ConnectionSettingsForm;
import unnamed.ChannelListScreen;
import unnamed.Channel;
import unnamed.StringHolder;
import unnamed.IntHolder;
import unnamed.WelcomeForm;

public class NewsCopier extends MIDlet implements CommandListener {

    // === Static fields ===

    // 0 = BlackBerry, 1 = Palm, 2 = Symbian
    private static int platform = 2;
    /**
     * Never assigned in this class. The support checks return false only when this is 0 and the
     * platform is 2.
     */
    private static int itemLimit = 10;

    /**
     * The single ChannelManager, created in the constructor. Both the UI thread and the background
     * threads read it, including its newChannelsOnly, refreshing and stopRefresh flags.
     */
    public static ChannelManager store;
    /**
     * Assigned only on the first startApp, because a resume returns before reaching that
     * assignment.
     */
    public static Display display;
    /**
     * Set in the constructor, so any class can reach the running MIDlet without being passed a
     * reference.
     */
    public static NewsCopier instance;

    // === Instance fields ===

    public WelcomeForm welcomeScreen = null;
    /**
     * All four screen fields stay null until the first startApp. switchScreen returns false for a
     * screen that is still null, and most handlers check for null before they use a screen.
     */
    public ChannelListScreen channelScreen = null;
    public HeadlineScreen headlineScreen = null;
    public ItemForm articleScreen = null;
    // 0 = welcome, 1 = channel list, 2 = headlines, 3 = article
    private int screenState = 0;
    /**
     * Set by pauseApp. It makes the next startApp reshow screenState instead of building the
     * screens again.
     */
    private boolean paused = false;

    // === Lifecycle methods ===

    public NewsCopier() {
        // The store is created here, before startApp, because startApp calls store.fileExists to
        // choose the first screen.
        store = new ChannelManager();
        instance = this;
    }

    public void startApp() {
        // Resume path: the screens already exist, so only the last screen is shown again, and the
        // data is not reloaded.
        if (paused) {
            paused = false;
            switchScreen(screenState);
            return;
        }

        display = Display.getDisplay(this);

        welcomeScreen = new WelcomeForm("NewsCopier");
        welcomeScreen.build(this);

        channelScreen = new ChannelListScreen();
        channelScreen.build(this);

        headlineScreen = new HeadlineScreen();
        headlineScreen.build(this);

        articleScreen = new ItemForm("NewsCopier");
        articleScreen.buildForm(this);

        // With no saved store file, the welcome screen is shown. Otherwise the channel list is
        // shown and the channels load on a background thread; startReloadStore also calls
        // switchScreen(1) after it starts that thread.
        if (!store.fileExists()) {
            switchScreen(0);
        } else {
            switchScreen(1);

            startReloadStore();
        }
    }

    public void pauseApp() {
        paused = true;

        // The store is saved on every pause, so no change is lost if the application is not
        // resumed.
        store.save();
    }

    public void destroyApp(boolean unconditional) {
        // Only platform 1 saves here. The Exit command calls saveAll before destroyApp, so on that
        // platform an Exit saves twice.
        if (getPlatform() == 1) {
            store.save();
        }
    }

    // === Event handling ===

    public void commandAction(Command c, final Displayable d) {
        // A command that implements Runnable carries its own action and bypasses the label
        // dispatch. Every other command is dispatched by its label in handleCommand.
        if (c instanceof Runnable) {
            ((Runnable) c).run();
        } else {
            handleCommand(c);
        }
    }

    // === Platform helpers ===

    public static int getPlatform() {
        return platform;
    }

    public static int getItemLimit() {
        return itemLimit;
    }

    public static int widthOf(Displayable d) {
        // A null displayable gives a width of 0 rather than an exception.
        int w = 0;

        if (d != null) {
            w = d.getWidth();
        }

        return w;
    }

    public static Image loadImage(String path) {
        Image img = null;
        try {
            // Returns null when the resource cannot be read (IOException). Any other exception
            // from createImage propagates to the caller.
            img = Image.createImage(path);
        } catch (IOException ex) {
        }

        return img;
    }

    /**
     * Reads the named chunked record into a StringHolder and builds an image from that string's
     * bytes. String.getBytes uses the platform default encoding. Returns null when the read
     * reports false or when any exception occurs.
     */
    public static Image loadImageData(String chunkedName) {
        Image img = null;
        try {
            StringHolder holder = new StringHolder();

            boolean ok = RecordStoreUtil.readChunked(chunkedName, holder);

            if (!ok) {
                return null;
            }

            byte[] data = holder.value.getBytes();
            img = Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException ex) {
        } catch (Exception ex) {
        }

        return img;
    }

    public static String getLogoPath(Displayable d) {
        // Returns this empty string when the platform matches no case or when getWidth throws.
        String s = "";
        try {
            if (d != null) {
                int width = d.getWidth();

                // Each platform uses its own width threshold. Symbian at width 240 gives the 240
                // logo, and at 176 the 120 logo. Palm at 232 gives the 160 logo, because its
                // threshold is 240 rather than 232.
                switch (getPlatform()) {
                    case 2:
                        if (width >= 232) {
                            s = "/nc/img/nc_logo_240_symbian.png";
                        } else {
                            s = "/nc/img/nc_logo_120_symbian.png";
                        }
                        break;
                    case 0:
                        s = "/nc/img/nc_logo_blackbery.png";
                        break;
                    case 1:
                        if (width >= 240) {
                            s = "/nc/img/nc_logo_240_palm.png";
                        } else {
                            s = "/nc/img/nc_logo_160_palm.png";
                        }
                        break;
                }
            } else {
                // With no displayable there is no width to test, so the generic logo path is used.
                s = "/nc/img/nc_logo.png";
            }
        } catch (Exception e) {
        }

        return s;
    }

    public final void openLink(String url) {
        try {
            // The boolean that platformRequest returns is ignored, and every exception is
            // swallowed, so a failed request leaves no trace.
            platformRequest(url);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a new Font with the same face. For example, changeStyle true with Font.STYLE_BOLD and
     * newSize false gives a bold font in the current face and size. A StringItem with no font is
     * left unchanged.
     */
    public static void applyFontStyle(StringItem si, boolean changeStyle, int newStyle, boolean newSize, int newFontSize) {
        Font f = si.getFont();

        if (f != null) {
            int style = newStyle;

            if (!changeStyle) {
                style = f.getStyle();
            }

            int fontSize = newFontSize;

            if (!newSize) {
                fontSize = f.getSize();
            }

            f = Font.getFont(f.getFace(), style, fontSize);

            if (f != null) {
                si.setFont(f);
            }
        }
    }

    public final boolean addChannel(String url, String title) {
        // Public entry point for other classes; the work is done in addChannelFromUrl.
        return addChannelFromUrl(url, title);
    }

    public final boolean addChannelFromFeed(Channel channel, String url, String title) {
        // Public entry point for adding a feed under a given Channel; the work is done in
        // importChannelFromFeed.
        return importChannelFromFeed(channel, url, title);
    }

    public final void redrawChannel(int index, Feed feed) {
        if (feed == null) {
            return;
        }

        // Only the channel list and headline screens redraw the channel row. On the headline
        // screen the headline list is reset first. In any other state, or with a null feed,
        // nothing happens.
        switch (screenState) {
            case 1:
                channelScreen.refreshItem(index, feed, true, true);
                break;
            case 2:
                headlineScreen.reset();
                channelScreen.refreshItem(index, feed, true, true);
                break;
        }
    }

    public final void setTicker(String text) {
        Ticker t = null;

        Displayable d = null;

        // A null or empty text leaves t null, so setTicker(null) removes any ticker from the
        // current screen.
        if ((text != null) && (text.length() > 0)) {
            t = new Ticker(text);
        }

        // The welcome screen (state 0) has no case here, so d stays null and no ticker is set
        // while it is shown.
        switch (screenState) {
            case 1:
                d = channelScreen.channelList;
                break;
            case 2:
                d = headlineScreen.screen;
                break;
            case 3:
                d = articleScreen.asDisplayable();
                break;
        }

        if (d != null) {
            d.setTicker(t);
        }
    }

    /**
     * Returns the channel before or after the one shown on the headline screen, skipping channels
     * according to store.newChannelsOnly. The position written into the IntHolder is discarded.
     * Neither list's selection changes.
     */
    public final Feed findChannel(boolean previous) {
        Feed feed = null;

        if (channelScreen == null) {
            return feed;
        }

        feed = headlineScreen.feed;

        if (feed == null) {
            return feed;
        }

        IntHolder index = new IntHolder();

        if (previous) {
            feed = ChannelListScreen.findPreviousItem(feed, store.newChannelsOnly, index);
        } else {
            feed = ChannelListScreen.findNextItem(feed, store.newChannelsOnly, index);
        }

        return feed;
    }

    /**
     * Looks up the neighbour of the article currently shown by asking the headline screen. It
     * returns null when either screen, the article's feed or its item is missing, and it selects
     * nothing.
     */
    public final FeedItem findItem(boolean previous) {
        FeedItem item = null;

        if ((headlineScreen == null) || (articleScreen == null)) {
            return item;
        }

        Feed feed = articleScreen.feed;

        if (feed == null) {
            return item;
        }

        FeedItem cur = articleScreen.item;

        if (cur == null) {
            return item;
        }

        if (previous) {
            item = headlineScreen.findPreviousItem(cur);
        } else {
            item = headlineScreen.findNextItem(cur);
        }

        return item;
    }

    /**
     * Returns false only when the platform is 2 and the item limit is 0; every other combination
     * passes.
     */
    public static boolean hasFullSupport() {
        boolean passes = true;

        if (getPlatform() == 2) {
            if (getItemLimit() == 0) {
                passes = false;
            }
        }

        return passes;
    }

    public static boolean isWideScreen(Displayable d) {
        boolean wide = false;
        int width = 0;
        try {
            if (d != null) {
                width = d.getWidth();

                // The threshold is inclusive, so a width of exactly 240 counts as wide.
                wide = width >= 240;
            }
        } catch (Exception e) {
        }

        return wide;
    }

    /**
     * Same test as hasFullSupport: false only when the platform is 2 and the item limit is 0.
     */
    public static boolean hasBasicSupport() {
        boolean passes = true;

        if (getPlatform() == 2) {
            if (getItemLimit() == 0) {
                passes = false;
            }
        }

        return passes;
    }

    // === Command dispatch ===

    private void handleCommand(Command c) {
        // Labels are compared exactly, and each action accepts both a short and a long label. Exit
        // works on every screen. Any other label acts only on the screen it belongs to, so for
        // example "Back" on the channel list does nothing. "Show" opens a channel on screen 1 and
        // a headline on screen 2.
        String cmd = c.getLabel();

        if (cmd.equals("Exit")) {
            // Saving happens before destroyApp and notifyDestroyed, because nothing runs after
            // notifyDestroyed.
            saveAll();

            destroyApp(false);
            notifyDestroyed();
            return;
        }

        switch (screenState) {
            case 0:

                if (cmd.equals("Continue")) {
                    // From the welcome screen, the channel list is put behind the add-channel
                    // flow, so finishing or leaving that flow leads to the list.
                    continueReading();
                    return;
                }

                break;
            case 1:

                if (cmd.equals("Add") || cmd.equals("Add Channel")) {
                    showAddChannel();
                    return;
                } else if (cmd.equals("Delete") || cmd.equals("Delete Channel")) {
                    deleteChannel();
                    return;
                } else if (cmd.equals("Properties") || cmd.equals("Channel Properties")) {
                    showChannelProperties();
                    return;
                } else if (cmd.equals("Refresh All") || cmd.equals("Refresh All Channels")) {
                    startRefreshAll();
                    return;
                } else if (cmd.equals("Stop Refresh")) {
                    cancelRefresh();
                    return;
                } else if (cmd.equals("Show") || cmd.equals("Show Channel")) {
                    startShowChannel();
                    return;
                } else if (cmd.equals("Mark as Read") || cmd.equals("Mark All as Read")) {
                    markAllRead(true);
                    return;
                } else if (cmd.equals("Mark as Unread") || cmd.equals("Mark All as Unread")) {
                    markAllRead(false);
                    return;
                } else if (cmd.equals("Options")) {
                    showOptions();
                    return;
                } else if (cmd.equals("About")) {
                    showAbout();
                    return;
                }

                break;
            case 2:

                if (cmd.equals("Show") || cmd.equals("Show Headline")) {
                    showHeadline();
                    return;
                } else if (cmd.equals("Back")) {
                    goToChannels();
                    return;
                } else if (cmd.equals("Previous") || cmd.equals("Previous Channel")) {
                    startStepChannel(true);
                    return;
                } else if (cmd.equals("Next") || cmd.equals("Next Channel")) {
                    startStepChannel(false);
                    return;
                } else if (cmd.equals("Mark as Read") || cmd.equals("Mark All as Read")) {
                    markChannelRead(true);
                    return;
                } else if (cmd.equals("Mark as Unread") || cmd.equals("Mark All as Unread")) {
                    markChannelRead(false);
                    return;
                } else if (cmd.equals("Refresh") || cmd.equals("Refresh Channel")) {
                    startRefreshChannel();
                    return;
                } else if (cmd.equals("Properties") || cmd.equals("Channel Properties")) {
                    showChannelProperties();
                    return;
                }

                break;
            case 3:
                if (cmd.equals("Back")) {
                    goToHeadlines();
                    return;
                } else if (cmd.equals("Read Online") || cmd.equals("Read More Online")) {
                    openOnline();
                    return;
                } else if (cmd.equals("Previous") || cmd.equals("Previous Headline")) {
                    stepHeadline(true);
                    return;
                } else if (cmd.equals("Next") || cmd.equals("Next Headline")) {
                    stepHeadline(false);
                    return;
                }

                break;
        }
    }

    private void continueReading() {
        switchScreen(1);
        showAddChannel();
    }

    private static void showAddChannel() {
        // A new controller and new forms are built on each request; this class keeps no reference
        // to them.
        AddChannelController controller = new AddChannelController();

        controller.buildForms();

        controller.startAddChannel();
    }

    private void deleteChannel() {
        deleteSelectedChannel();
    }

    // Background action codes: 1 reload channels, 2 refresh all, 3 open channel,
    // 4 refresh channel, 5 previous channel, 6 next channel
    private void startReloadStore() {
        // All six runner threads share the same switch and differ only in the starting value of
        // action; here it is 1, the reload.
        Thread t = new Thread() {

            public int action = 1;

            public final void run() {

                switch (action) {
                    case 1:
                        reloadStore();
                        break;
                    case 2:
                        refreshAll();
                        break;
                    case 3:
                        showChannel();
                        break;
                    case 4:
                        refreshShownChannel();
                        break;
                    case 5:
                        openAdjacentChannel(true);
                        break;
                    case 6:
                        openAdjacentChannel(false);
                        break;
                }
            }
        };

        // The thread starts before the screen switch, so the channel list can appear before
        // reloadStore has populated it.
        t.start();

        switchScreen(1);
    }

    private void startRefreshAll() {
        // Action 2. The refresh runs off the UI thread, so a "Stop Refresh" command can still be
        // handled and can set store.stopRefresh during the loop.
        Thread t = new Thread() {

            public int action = 2;

            public final void run() {

                switch (action) {
                    case 1:
                        reloadStore();
                        break;
                    case 2:
                        refreshAll();
                        break;
                    case 3:
                        showChannel();
                        break;
                    case 4:
                        refreshShownChannel();
                        break;
                    case 5:
                        openAdjacentChannel(true);
                        break;
                    case 6:
                        openAdjacentChannel(false);
                        break;
                }
            }
        };

        t.start();

        switchScreen(1);
    }

    private static void cancelRefresh() {
        // refreshAll checks store.stopRefresh before each feed and stops when it is true, so
        // setting it here cancels a running refresh. refreshAll clears it again before it starts
        // its loop.
        store.stopRefresh = true;
    }

    private void startShowChannel() {
        // Action 3. No screen switch happens here; showChannel switches to the headline screen
        // itself once the feed is loaded.
        Thread t = new Thread() {

            public int action = 3;

            public final void run() {

                switch (action) {
                    case 1:
                        reloadStore();
                        break;
                    case 2:
                        refreshAll();
                        break;
                    case 3:
                        showChannel();
                        break;
                    case 4:
                        refreshShownChannel();
                        break;
                    case 5:
                        openAdjacentChannel(true);
                        break;
                    case 6:
                        openAdjacentChannel(false);
                        break;
                }
            }
        };

        t.start();
    }

    private void markAllRead(boolean read) {
        // Sets the read state through ChannelListScreen.applyReadState, then rebuilds the list
        // under the current newChannelsOnly filter.
        ChannelListScreen.applyReadState(read);

        channelScreen.populate(store.newChannelsOnly);
    }

    private static void showOptions() {
        // A new settings form is built on every request.
        ConnectionSettingsForm form = new ConnectionSettingsForm("NewsCopier");

        form.buildUi();
        form.show();
    }

    private static void showAbout() {
        // A new about form is built on every request.
        AboutForm form = new AboutForm("NewsCopier");

        form.buildUi();
        form.show();
    }

    private void goToChannels() {
        switchScreen(1);
    }

    private void showHeadline() {
        showSelectedHeadline();
    }

    private void startStepChannel(boolean previous) {
        // The anonymous class can only capture a final local, so the parameter is copied before
        // the initializer picks action 5 or 6 from it.
        final boolean previous_final = previous;

        Thread t = new Thread() {

            public int action = 5;

            {
                if (previous_final == true) {
                    action = 5;
                } else {
                    action = 6;
                }
            }

            public final void run() {

                switch (action) {
                    case 1:
                        reloadStore();
                        break;
                    case 2:
                        refreshAll();
                        break;
                    case 3:
                        showChannel();
                        break;
                    case 4:
                        refreshShownChannel();
                        break;
                    case 5:
                        openAdjacentChannel(true);
                        break;
                    case 6:
                        openAdjacentChannel(false);
                        break;
                }
            }
        };

        t.start();
    }

    private void goToHeadlines() {
        switchScreen(2);
    }

    private void openOnline() {
        // Swallows any exception from reading the item or opening its link. An article with no
        // item does nothing.
        try {
            FeedItem article = articleScreen.item;

            if (article == null) {
                return;
            }

            openLink(article.link);
        } catch (Exception ex) {
        }
    }

    private void startRefreshChannel() {
        // Action 4, which refreshes the channel shown on the headline screen.
        Thread t = new Thread() {

            public int action = 4;

            public final void run() {

                switch (action) {
                    case 1:
                        reloadStore();
                        break;
                    case 2:
                        refreshAll();
                        break;
                    case 3:
                        showChannel();
                        break;
                    case 4:
                        refreshShownChannel();
                        break;
                    case 5:
                        openAdjacentChannel(true);
                        break;
                    case 6:
                        openAdjacentChannel(false);
                        break;
                }
            }
        };

        t.start();
    }

    private void showChannelProperties() {
        // The channel to edit comes from the channel list's selection, even when the command
        // arrives from the headline screen.
        if (headlineScreen == null) {
            return;
        }

        Feed feed = channelScreen.getSelectedItem(store.newChannelsOnly);

        if (feed == null) {
            return;
        }

        FeedEditForm form = new FeedEditForm("NewsCopier");

        form.buildForm();

        // The form receives the list position together with the feed, so it can act on the
        // matching row.
        form.setEditTarget(channelScreen.getSelectedIndex(), feed);

        form.show();
    }

    /**
     * For an unknown screen number or a screen still null, this returns false and leaves
     * screenState unchanged.
     */
    private boolean switchScreen(int screen) {
        if (screen == 0) {
            if (welcomeScreen == null) {
                return false;
            }

            welcomeScreen.show();
        } else if (screen == 1) {
            if (channelScreen == null) {
                return false;
            }

            channelScreen.show();
        } else if (screen == 2) {
            if (headlineScreen == null) {
                return false;
            }

            headlineScreen.show();
        } else if (screen == 3) {
            if (articleScreen == null) {
                return false;
            }

            articleScreen.showForm();
        } else {
            return false;
        }

        // screenState is updated only after the screen has been shown, so it always names a screen
        // that was actually displayed.
        screenState = screen;

        return true;
    }

    private static void saveAll() {
        store.saveAndReset();
    }

    /**
     * Runs on a background thread at startup. It always returns true; the return value exists for
     * reloadStoreOf.
     */
    private boolean reloadStore() {
        store.loadChannels();

        channelScreen.populate(store.newChannelsOnly);

        return true;
    }

    /**
     * Removes the selected channel's files, then its store entry, then its list row, in that
     * order. Returns false when a screen is missing, nothing is selected, or any step throws.
     */
    private boolean deleteSelectedChannel() {
        boolean s = true;

        if ((channelScreen == null) || (headlineScreen == null)) {
            return false;
        }

        try {
            Feed feed = channelScreen.getSelectedItem(store.newChannelsOnly);

            if (feed == null) {
                return false;
            }

            store.deleteChannelFiles(feed);
            store.removeItem(feed);

            channelScreen.deleteItem(channelScreen.getSelectedIndex());
        } catch (Exception ex) {
            s = false;
        }

        return s;
    }

    private boolean refreshAll() {
        // The store is saved before the refresh starts. The refreshing and stopRefresh flags below
        // mark a refresh in progress for the channel list, and both are cleared once the loop ends.
        store.save();

        Vector channels = store.channels;

        // A null channel vector returns before the flags are set, so refreshing is never left true
        // by this path.
        if (channels == null) {
            return false;
        }

        store.refreshing = true;
        store.stopRefresh = false;

        channelScreen.refresh();

        Channel ch = null;

        // target counts only non-null feeds across all channels, giving each feed a flat position.
        // For example, if channel 0 holds 2 feeds and channel 1 holds 3, channel 1's feeds refresh
        // as positions 2, 3 and 4.
        int target = 0;

        for (int i = 0; i < ChannelManager.sizeOf(channels); i++) {
            ch = ChannelManager.getChannelAt(i, channels);

            if (ch != null) {
                for (int j = 0; j < ch.itemCount(); j++) {
                    // This break only leaves the inner loop, but once stopRefresh is set, every
                    // later channel also breaks before its first feed, so no further feeds are
                    // refreshed.
                    if (store.stopRefresh) {
                        break;
                    }

                    Feed feed = ch.getItem(j);

                    if (feed != null) {
                        store.refreshChannel(target, feed, false);

                        target++;
                    }
                }
            }
        }

        store.refreshing = false;
        store.stopRefresh = false;

        channelScreen.refresh();

        // The refresh date is recorded even when the refresh was stopped early.
        store.setDate(new Date());

        return true;
    }

    /**
     * Runs on a background thread for "Show" on the channel list, and opens the list's selected
     * channel.
     */
    private void showChannel() {
        if ((channelScreen == null) || (headlineScreen == null)) {
            return;
        }

        Feed feed = channelScreen.getSelectedItem(store.newChannelsOnly);

        if (feed == null) {
            return;
        }

        // Here a missing file leads to a refresh only when feed.hasErrors is false.
        if (!store.ensureFileExists(feed)) {
            if (!feed.hasErrors) {
                store.refreshChannel(channelScreen.getSelectedIndex(), feed, false);
            }
        } else if (feed.getItemCount(true) == 0) {
            store.parseChannel(feed, feed.fileName, false);
        }

        // The headline screen keeps the channel list position, which later row redraws and
        // refreshShownChannel use as headlineScreen.index.
        headlineScreen.setItem(channelScreen.getSelectedIndex(), feed);
        headlineScreen.refresh();
        switchScreen(2);
    }

    /**
     * Runs on the UI thread, unlike showChannel.
     */
    private void showSelectedHeadline() {
        if ((headlineScreen == null) || (articleScreen == null)) {
            return;
        }

        Feed feed = headlineScreen.feed;

        if (feed == null) {
            return;
        }

        FeedItem item = headlineScreen.getSelectedItem();

        if (item == null) {
            return;
        }

        boolean updated = false;

        // Only the first reading of an item decrements feed.newItemCount and marks the feed
        // modified. The updated flag limits the row redraws below to that case.
        if (!item.read) {
            item.read = true;

            feed.setNewItemCount(feed.newItemCount - 1);

            feed.modified = true;

            updated = true;
        }

        articleScreen.setFeed(feed);

        articleScreen.setItem(headlineScreen.getSelectedIndex(), item);

        articleScreen.updateContent();

        // The row redraws come after the switch, so the article is shown before the headline and
        // channel rows are updated.
        switchScreen(3);

        if (updated) {
            headlineScreen.refreshItem(headlineScreen.getSelectedIndex(), item, true, true);

            // headlineScreen.index is the channel's position in the channel list, so this updates
            // that channel's new-item count in its row.
            channelScreen.refreshItem(headlineScreen.index, feed, true, true);
        }
    }

    /**
     * Runs on a background thread and refreshes the channel at headlineScreen.index.
     */
    private void refreshShownChannel() {
        if (headlineScreen == null) {
            return;
        }

        Feed feed = headlineScreen.feed;

        if (feed == null) {
            return;
        }

        store.refreshChannel(headlineScreen.index, feed, false);
        headlineScreen.refresh();
        // The headline list is reset only if the user is still on the headline screen once the
        // refresh ends.
        if (screenState == 2) {
            headlineScreen.reset();
        }
    }

    private boolean addChannelFromUrl(String url, String title) {
        // A null result means no entry was added, and the channel list is left unchanged.
        Feed feed = store.addEntry(url, title);

        if (feed == null) {
            return false;
        }

        channelScreen.insertItem(feed);

        return true;
    }

    private boolean importChannelFromFeed(Channel channel, String url, String title) {
        // Same as addChannelFromUrl, but the entry is added under the given Channel.
        Feed feed = store.addEntryTo(channel, url, title);

        if (feed == null) {
            return false;
        }

        channelScreen.insertItem(feed);

        return true;
    }

    private void markChannelRead(boolean read) {
        if (headlineScreen == null) {
            return;
        }

        Feed feed = headlineScreen.feed;

        if (feed == null) {
            return;
        }

        // Sets the read state on every item of the channel shown on the headline screen.
        feed.setAllRead(read);

        // store.newHeadlinesOnly selects a full refresh. Otherwise the headline list is refreshed
        // quietly.
        if (store.newHeadlinesOnly) {
            headlineScreen.refresh();
        } else {
            headlineScreen.refreshQuiet();
        }

        // Unlike the other row redraws, which pass true for both flags, this call passes false for
        // the first flag.
        channelScreen.refreshItem(headlineScreen.index, feed, false, true);
    }

    private void stepHeadline(boolean previous) {
        if ((headlineScreen == null) || (articleScreen == null)) {
            return;
        }

        Feed feed = articleScreen.feed;

        if (feed == null) {
            return;
        }

        FeedItem item = articleScreen.item;

        if (item == null) {
            return;
        }

        // The new selection is found by moving one position from the current one, because the
        // found neighbour is taken to be the next row. For example, with row 4 selected, "Next"
        // shows the item at row 5 and selects row 5.
        int index = headlineScreen.getSelectedIndex();

        FeedItem cur = null;

        if (previous) {
            cur = headlineScreen.findPreviousItem(item);

            // With no neighbour, the method returns before anything changes: the article,
            // selection and read counts stay as they are.
            if (cur != null) {
                index--;
            } else {
                return;
            }
        } else {

            cur = headlineScreen.findNextItem(item);

            if (cur != null) {
                index++;
            } else {
                return;
            }
        }

        boolean updated = false;

        if (!cur.read) {
            cur.read = true;

            feed.setNewItemCount(feed.newItemCount - 1);

            feed.modified = true;

            updated = true;
        }

        articleScreen.setFeed(feed);

        articleScreen.setItem(index, cur);

        articleScreen.updateContent();

        switchScreen(3);

        // The headline list selection follows the article, so a later "Back" returns to the row
        // that was read last.
        headlineScreen.selectIndex(index);

        if (updated) {
            headlineScreen.refreshItem(headlineScreen.getSelectedIndex(), cur, true, true);

            channelScreen.refreshItem(headlineScreen.index, feed, true, true);
        }
    }

    // Opens the channel before or after the one shown in the headline screen
    private void openAdjacentChannel(boolean previous) {
        // Runs on a background thread for "Previous" or "Next" on the headline screen.
        if ((channelScreen == null) || (headlineScreen == null)) {
            return;
        }

        Feed current = headlineScreen.feed;

        if (current == null) {
            return;
        }

        IntHolder index = new IntHolder();

        Feed feed;

        if (previous) {
            feed = ChannelListScreen.findPreviousItem(current, store.newChannelsOnly, index);
        } else {
            feed = ChannelListScreen.findNextItem(current, store.newChannelsOnly, index);
        }

        if (feed == null) {
            return;
        }

        // findPreviousItem or findNextItem writes the neighbour's list position into the
        // IntHolder. That position is used for the refresh, the selection and the headline screen.
        int position = index.index;

        // Unlike showChannel, a missing file causes a refresh whatever the value of
        // feed.hasErrors.
        if (!store.ensureFileExists(feed)) {
            store.refreshChannel(position, feed, false);
        } else if (feed.getItemCount(true) == 0) {
            store.parseChannel(feed, feed.fileName, false);
        }

        // The channel list selection is moved first, so getSelectedIndex below and later channel
        // commands refer to the channel just opened.
        channelScreen.selectIndex(position);

        headlineScreen.setItem(channelScreen.getSelectedIndex(), feed);
        headlineScreen.refresh();
        switchScreen(2);
    }

    /**
     * Static wrappers that run the private methods directly on the caller's thread, for code that
     * holds a NewsCopier reference.
     */
    public static boolean reloadStoreOf(NewsCopier owner) {
        return owner.reloadStore();
    }

    public static boolean refreshAllOf(NewsCopier owner) {
        return owner.refreshAll();
    }

    public static void showChannelOf(NewsCopier owner) {
        owner.showChannel();
    }

    public static void refreshShownChannelOf(NewsCopier owner) {
        owner.refreshShownChannel();
    }

    public static void openAdjacentChannelOf(NewsCopier owner, boolean b) {
        owner.openAdjacentChannel(b);
    }
}
