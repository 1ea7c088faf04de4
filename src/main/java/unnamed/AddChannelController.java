/*
 * Runs a wizard for adding news channels across three forms: a screen asking how to add, a list of
 * channels read from a bundled OPML resource, and a screen for typing a title and URL. buildForms
 * must be called before startAddChannel, because showStep refuses to show a form that is still
 * null. Every form reports its commands to this controller. Its commandAction moves between steps
 * using the step field, saves through the current form, or returns to the screen remembered when
 * the flow started. The OPML form appends its items in the same order its save methods later walk
 * them, so both sides must change together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import nc.NewsCopier;

/**
 * Holds the wizard state shared by the three inner forms; the forms move between steps by calling
 * back through goToStep rather than writing step themselves.
 */
public final class AddChannelController implements CommandListener {

    /**
     * Index of the form on screen (0, 1 or 2), written only by showStep after the form is shown;
     * goNext, goBack and finishStep all dispatch on it.
     */
    private int               step;
    private ChannelTypeForm   channelTypeForm;
    private UrlForm           urlForm;
    private OpmlForm          opmlForm;
    /**
     * Screen restored on Cancel and after Done; stays null until startAddChannel runs, and while
     * null returnToPrevious leaves the display unchanged.
     */
    private Displayable       previousScreen;

    public AddChannelController() {
        resetFields();
    }

    /**
     * Creates all three forms with a shared title, the longer one on platform 0, and makes this
     * controller their command listener. Calling it again replaces the forms, so anything typed or
     * selected in the old ones is dropped. Always returns true.
     */
    public final boolean buildForms() {
        String screenTitle;
        if (NewsCopier.getPlatform() == 0) {
            screenTitle = "NewsCopier - Add Channel";
        } else {
            screenTitle = "Add Channel";
        }

        channelTypeForm = new ChannelTypeForm(screenTitle);
        channelTypeForm.build(this);

        urlForm = new UrlForm(screenTitle);
        urlForm.build(this);

        opmlForm = new OpmlForm(screenTitle);
        opmlForm.build(this);
        return true;
    }

    // step 0 = channelTypeForm, step 1 = opmlForm, step 2 = urlForm

    private final class ChannelTypeForm extends Form {
        private StringItem infoItem;
        private ChoiceGroup choices;
        /**
         * Last chosen option, kept across calls to show so that returning to this screen
         * preselects the previous answer; starts at 0, the known-channels list.
         */
        private int selectedIndex;

        ChannelTypeForm(String title) {
            super(title);
            reset();
        }

        /**
         * Exceptions while creating items are swallowed, so the method returns true even if the
         * form ends up only partly built.
         */
        public final boolean build(CommandListener listener) {
            try {
                infoItem = new StringItem(null, null, Item.PLAIN);
                infoItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);

                // An exclusive group keeps one option selected, so applyChoice sees 0 or 1.
                choices = new ChoiceGroup(null, Choice.EXCLUSIVE);
                choices.setFitPolicy(Choice.TEXT_WRAP_ON);

                append(infoItem);
                // On full-support devices the blank line below the prompt is a separate spacer
                // item; otherwise show adds two newlines to the end of the prompt text instead.
                if (NewsCopier.hasFullSupport()) {
                    append(new StringItem(null, "\n", Item.PLAIN));
                }
                append(choices);
                addCommands(listener);
            } catch (Exception e) {
            }
            return true;
        }

        public final boolean show() {
            try {
                String text = "How do you want to add new Channels?";
                if (NewsCopier.hasFullSupport()) {
                    infoItem.setText(text);
                } else {
                    infoItem.setText(text + "\n\n");
                }
                // The options are cleared and appended afresh on each show, so index 0 is always
                // the list option and index 1 the URL option, matching the cases in applyChoice.
                choices.deleteAll();
                choices.append("Select from a list of known Channels", null);
                choices.append("Enter the Channel's URL", null);
                choices.setSelectedIndex(selectedIndex, true);
            } catch (Exception e) {
            }
            NewsCopier.display.setCurrent(this);
            return true;
        }

        /**
         * Reads the selection, stores it for the next show, and jumps to the matching step: index
         * 0 leads to step 1 (the OPML list) and index 1 to step 2 (the URL form). Any other index,
         * such as -1 from an empty group, leaves the screen unchanged.
         */
        public final void applyChoice() {
            selectedIndex = choices.getSelectedIndex();
            switch (selectedIndex) {
                default:
                    break;
                case 1: // enter the URL
                    goToStep(AddChannelController.this, 2);
                    break;
                case 0: // pick from the list of known channels
                    goToStep(AddChannelController.this, 1);
                    break;
            }
        }

        private void reset() {
            infoItem = null;
            choices = null;
            selectedIndex = 0;
        }

        private void addCommands(CommandListener listener) {
            // Platform 0 adds Next before Cancel and the other platforms the reverse; only the
            // order of the two commands differs.
            if (NewsCopier.getPlatform() == 0) {
                // commandAction dispatches on the short label, so relabelling a command breaks its
                // handling.
                addCommand(new Command("Next", "Next Screen", Command.SCREEN, 0));
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
            } else {
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
                addCommand(new Command("Next", "Next Screen", Command.SCREEN, 0));
            }
            setCommandListener(listener);
        }
    }

    /**
     * Collects a free-text title of up to 80 characters and a URL of up to 255 characters.
     */
    private final class UrlForm extends Form {
        private TextField titleField;
        private TextField urlField;

        UrlForm(String title) {
            super(title);
            reset();
        }

        public final boolean build(CommandListener listener) {
            try {
                titleField = new TextField("Title:", null, 80, TextField.ANY);
                urlField = new TextField("URL:", null, 255, TextField.URL);
                append(titleField);
                append(urlField);
                addCommands(listener);
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Shows the fields as the user last left them, since neither build nor show clears them
         * between visits.
         */
        public final boolean show() {
            NewsCopier.display.setCurrent(this);
            return true;
        }

        /**
         * Passes the URL first, then the title. No check is made here, so empty fields are passed
         * on unchanged.
         */
        public final boolean saveChannel() {
            NewsCopier.instance.addChannel(urlField.getString(), titleField.getString());
            return true;
        }

        public final void goBack() {
            goToStep(AddChannelController.this, 0);
        }

        private void reset() {
            titleField = null;
            urlField = null;
        }

        // -------- Commands --------

        private void addCommands(CommandListener listener) {
            // Only platform 0 gets a Previous command, so goBack can be reached from this form
            // only on that platform.
            if (NewsCopier.getPlatform() == 0) {
                addCommand(new Command("Done", "Done", Command.SCREEN, 0));
                addCommand(new Command("Previous", "Previous Screen", Command.SCREEN, 1));
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
            } else {
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
                addCommand(new Command("Done", "Done", Command.SCREEN, 0));
            }
            setCommandListener(listener);
        }
    }

    private final class OpmlForm extends Form {

        /**
         * Channels parsed from the bundled OPML on the last show; each top entry is a Channel
         * whose items are Feed entries. Null when fetching threw.
         */
        private Vector channels;

        OpmlForm(String title) {
            super(title);
        }

        public final boolean build(CommandListener listener) {
            try {
                addCommands(listener);
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Reparses the OPML and rebuilds every item on each show, so feeds added to the store
         * since the last visit no longer appear and earlier ticks are lost.
         */
        public final boolean show() {
            try {
                channels = fetchChannels();
                if (NewsCopier.getPlatform() == 0) {
                    populateFlat();
                } else {
                    populateGrouped();
                }
            } catch (Exception e) {}
            NewsCopier.display.setCurrent(this);
            return true;
        }

        /**
         * Must run against the items built by the last show, with channels unchanged, because the
         * save methods recompute item positions from channels rather than storing them.
         */
        public final boolean saveSelection() {
            if (NewsCopier.getPlatform() == 0) {
                saveFlat();
            } else {
                saveGrouped();
            }
            return true;
        }

        public final void goBack() {
            goToStep(AddChannelController.this, 0);
        }

        // -------- Commands --------

        private void addCommands(CommandListener listener) {
            if (NewsCopier.getPlatform() == 0) {
                addCommand(new Command("Done", "Done", Command.SCREEN, 0));
                addCommand(new Command("Previous", "Previous Screen", Command.SCREEN, 1));
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
            } else {
                addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
                addCommand(new Command("Done", "Done", Command.SCREEN, 0));
            }
            setCommandListener(listener);
        }

        // -------- OPML logic --------

        private Vector fetchChannels() {
            // The codec is given the vector to fill, and its handler receives the parse events. If
            // the resource cannot be opened, parsing is skipped and an empty vector is returned.
            // Any exception yields null, which the populate and save methods treat as no channels.
            try {
                Vector channels = new Vector();
                OpmlImporter importer = new OpmlImporter();
                OpmlCodec codec = new OpmlCodec();
                codec.setOutlines(channels);
                if (importer.openResource("/nc/xml/rss_import.opml")) {
                    importer.parse(codec.handler);
                }
                return channels;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * After a label and a spacer, builds one bold title item and one multiple-choice group for
         * each non-null channel, listing only feeds whose URL is not yet in the store. Example:
         * channel A with feeds a1 and a2 (a2 stored) and channel B with b1 give the items label,
         * spacer, A, [a1], B, [b1].
         */
        private void populateGrouped() {
            try {
                deleteAll();
                Image defaultIcon = NewsCopier.loadImage("/nc/img/channel_n.png");
                StringItem selectLabel = new StringItem(null, null, Item.PLAIN);
                selectLabel.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
                final String titleText;
                if (NewsCopier.isWideScreen(this)) {
                    titleText = "Select the Channels to add:";
                } else {
                    titleText = "Select Channels:";
                }
                selectLabel.setText(titleText);
                append(selectLabel);
                append(new StringItem(null, "\n", Item.PLAIN));
                if (channels != null) {
                    for (int i = 0; i < ChannelManager.sizeOf(channels); i++) {
                        Channel top = ChannelManager.getChannelAt(i, channels);
                        if (top != null) {
                            StringItem channelTitle = new StringItem(null, null, Item.PLAIN);
                            channelTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
                            NewsCopier.applyFontStyle(channelTitle, true, Font.STYLE_BOLD, false, 0);
                            channelTitle.setText(TextUtil.decodeEntities(top.title, true, false));
                            append(channelTitle);
                            // The group is appended even when every feed of the channel is
                            // already stored, which keeps two items per channel.
                            ChoiceGroup children = new ChoiceGroup(null, Choice.MULTIPLE);
                            if (NewsCopier.getPlatform() == 1) {
                                children.setFitPolicy(Choice.TEXT_WRAP_ON);
                            } else {
                                children.setFitPolicy(Choice.TEXT_WRAP_OFF);
                            }
                            append(children);
                            for (int j = 0; j < top.itemCount(); j++) {
                                Feed feed;
                                if ((feed = top.getItem(j)) != null
                                        && !NewsCopier.store.containsItem(feed.url)) {
                                    children.append(TextUtil.decodeEntities(feed.title, true, false), defaultIcon);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Platform 0 variant: after the label and spacer, each channel gets a bold title item
         * followed by one single-entry multiple-choice group per feed not yet in the store.
         * Example: channel A with feeds a1, a2 and a3, where a2 is stored, gives A, [a1], [a3], so
         * A takes three positions instead of two.
         */
        private void populateFlat() {
            try {
                deleteAll();
                Image defaultIcon = NewsCopier.loadImage("/nc/img/channel_n.png");

                StringItem selectLabel = new StringItem(null, null, Item.PLAIN);
                selectLabel.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
                selectLabel.setText("Select the Channels to add:");
                append(selectLabel);
                append(new StringItem(null, "\n", Item.PLAIN));
                if (channels != null) {
                    for (int i = 0; i < ChannelManager.sizeOf(channels); i++) {
                        Channel top = ChannelManager.getChannelAt(i, channels);
                        if (top != null) {
                            StringItem channelTitle = new StringItem(null, null, Item.PLAIN);
                            channelTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
                            NewsCopier.applyFontStyle(channelTitle, true, Font.STYLE_BOLD, false, 0);
                            channelTitle.setText(TextUtil.decodeEntities(top.title, true, false));
                            append(channelTitle);
                            for (int j = 0; j < top.itemCount(); j++) {
                                Feed feed;
                                if ((feed = top.getItem(j)) != null
                                        && !NewsCopier.store.containsItem(feed.url)) {
                                    ChoiceGroup children = new ChoiceGroup(null, Choice.MULTIPLE);
                                    if (NewsCopier.getPlatform() == 1) {
                                        children.setFitPolicy(Choice.TEXT_WRAP_ON);
                                    } else {
                                        children.setFitPolicy(Choice.TEXT_WRAP_OFF);
                                    }
                                    append(children);
                                    children.append(TextUtil.decodeEntities(feed.title, true, false), defaultIcon);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Walks the form items in the order populateGrouped appended them. Positions 0 and 1 are
         * the label and spacer; after that, the k-th non-null channel has its title at 2+2k and
         * its group at 3+2k.
         */
        private void saveGrouped() {
            try {
                int idx = 0;
                idx++; // skip "select" label
                idx++; // skip spacer
                if (channels != null) {
                    Channel top = null;
                    for (int i = 0; i < ChannelManager.sizeOf(channels); i++) {
                        Channel ch = ChannelManager.getChannelAt(i, channels);
                        if (ch != null) {
                            Item rootItem = get(idx++); // title item
                            if (rootItem instanceof StringItem) {
                                StringItem titleItem = (StringItem) rootItem;
                                if (titleItem != null) {
                                    // The store channel is found or created by the displayed text,
                                    // which is the entity-decoded title rather than ch.title
                                    // itself.
                                    top = NewsCopier.store.getOrCreateChannel(titleItem.getText());
                                }
                            } else {
                                top = null;
                            }

                            Item childItem = get(idx++); // ChoiceGroup
                            ChoiceGroup children = null;
                            if (childItem instanceof ChoiceGroup) {
                                children = (ChoiceGroup) childItem;
                            } else {
                                children = null;
                            }
                            if (children != null) {
                                boolean[] selected = new boolean[children.size()];
                                children.getSelectedFlags(selected);
                                int selIndex = 0;
                                // selIndex advances only for feeds that pass the same null and
                                // store checks populateGrouped used, because && stops before
                                // selected[selIndex++] when either check fails. With A holding a1
                                // and a2 and a2 stored, only a1 reads a flag, at index 0.
                                for (int j = 0; j < ch.itemCount(); j++) {
                                    Feed feed;
                                    if ((feed = ch.getItem(j)) != null
                                            && !NewsCopier.store.containsItem(feed.url)
                                            && selected[selIndex++]) {
                                        NewsCopier.instance.addChannelFromFeed(top, feed.url, feed.title);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Mirrors populateFlat. After the label and spacer, each non-null channel takes one title
         * position and then one position per feed not yet in the store; each of those is a group
         * whose single flag is read as selected[0].
         */
        private void saveFlat() {
            try {
                int idx = 0;
                idx++; // skip "select" label
                idx++; // skip spacer
                if (channels != null) {
                    Channel top = null;
                    for (int i = 0; i < ChannelManager.sizeOf(channels); i++) {
                        Channel ch = ChannelManager.getChannelAt(i, channels);
                        if (ch != null) {
                            Item rootItem = get(idx++); // title item
                            if (rootItem instanceof StringItem) {
                                StringItem titleItem = (StringItem) rootItem;
                                if (titleItem != null) {
                                    top = NewsCopier.store.getOrCreateChannel(titleItem.getText());
                                }
                            } else {
                                top = null;
                            }

                            for (int j = 0; j < ch.itemCount(); j++) {
                                Feed feed;
                                if ((feed = ch.getItem(j)) != null
                                        && !NewsCopier.store.containsItem(feed.url)) {
                                    Item childItem = get(idx++); // ChoiceGroup
                                    ChoiceGroup children = null;
                                    if (childItem instanceof ChoiceGroup) {
                                        children = (ChoiceGroup) childItem;
                                    } else {
                                        children = null;
                                    }
                                    if (children != null) {
                                        boolean[] selected = new boolean[children.size()];
                                        children.getSelectedFlags(selected);
                                        if (selected[0]) {
                                            NewsCopier.instance.addChannelFromFeed(top, feed.url, feed.title);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Remembers where to return, then shows the first step. Platform 0 returns to whatever was on
     * screen; other platforms return to the channel list screen. Returns true even when showStep
     * fails because buildForms has not been called.
     */
    public final boolean startAddChannel() {
        if (NewsCopier.getPlatform() == 0) {
            previousScreen = NewsCopier.display.getCurrent();
        } else {
            previousScreen = NewsCopier.instance.channelScreen.channelList;
        }
        showStep(0);
        return true;
    }

    /**
     * Dispatch compares getLabel against string constants; any label other than these five is
     * ignored.
     */
    public final void commandAction(Command cmd, Displayable screen) {
        String label = cmd.getLabel();
        // Cancel => back to the previous screen
        if (label.equals("Cancel")) {
            returnToPrevious();
            // Next / Next Screen => next step
        } else if (label.equals("Next") || label.equals("Next Screen")) {
            goNext();
            // Previous / Previous Screen => previous step
        } else if (label.equals("Previous") || label.equals("Previous Screen")) {
            goBack();
            // Done => save the choice and end the flow
        } else {
            if (label.equals("Done")) {
                finishStep();
            }
        }
    }

    private void resetFields() {
        step = 0;
        channelTypeForm = null;
        urlForm = null;
        opmlForm = null;
        previousScreen = null;
    }

    /**
     * Shows the form for the given step and records it. Returns false without changing step when
     * that form is null or the step is outside 0 to 3. Step 3 is accepted and recorded, but no
     * form is shown.
     */
    private boolean showStep(int step) {
        if (step == 0) {
            if (channelTypeForm == null) {
                return false;
            }
            channelTypeForm.show();
        } else if (step == 1) {
            if (opmlForm == null) {
                return false;
            }
            opmlForm.show();
        } else if (step == 2) {
            if (urlForm == null) {
                return false;
            }
            urlForm.show();
        } else if (step == 3) {
        } else {
            return false;
        }
        this.step = step;
        return true;
    }

    private void returnToPrevious() {
        if (previousScreen != null) {
            NewsCopier.display.setCurrent(previousScreen);
        }
    }

    /**
     * Only the step 0 form has a Next command, so at the other steps this does nothing.
     */
    private void goNext() {
        switch (step) {
            case 0: // channelTypeForm
                channelTypeForm.applyChoice();
                break;
        }

    }

    /**
     * Step 0 has no earlier screen; steps 1 and 2 both go back to step 0 through their forms.
     */
    private void goBack() {
        switch (step) {
            case 0:
                return;
            case 1:
                opmlForm.goBack();
                break;
            case 2:
                urlForm.goBack();
                break;
        }
    }

    /**
     * Saves through the current form, then leaves the flow. At step 0, which has no Done command,
     * only the return would happen.
     */
    private void finishStep() {
        switch (step) {
            case 1: // OPML
                if (opmlForm != null) {
                    opmlForm.saveSelection();
                }
                break;
            case 2: // url form
                if (urlForm != null) {
                    urlForm.saveChannel();
                }
                break;
        }
        returnToPrevious();
    }

    /**
     * Static entry point used by the inner forms. Returns showStep's result, which is false when
     * the step's form is missing or the step is out of range.
     */
    public static boolean goToStep(AddChannelController controller, int step) {
        return controller.showStep(step);
    }
}
