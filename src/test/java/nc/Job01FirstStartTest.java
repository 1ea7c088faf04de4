/*
 * Drives a first start: the welcome screen appears with its greeting, Continue opens the Add
 * Channel form with its two ways to add, and Cancel leaves the wizard for the channel list.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import org.junit.Test;

public class Job01FirstStartTest {
    @Test
    public void firstStartShowsWelcomeThenTheWizardOverTheChannelList() throws Exception {
        start();
        shown(NewsCopier.instance.welcomeScreen);
        assertTrue(NewsCopier.instance.welcomeScreen.text.getText().startsWith("Welcome to Free edition of NewsCopier."));

        press("Continue");
        ChoiceGroup choices = item(form("Add Channel"), ChoiceGroup.class, 0);
        assertEquals("Select from a list of known Channels", choices.getString(0));
        assertEquals("Enter the Channel's URL", choices.getString(1));

        // Cancelling the wizard on first start still lands on the channel list, which has no rows
        // because nothing was added.
        press("Cancel");
        shown(NewsCopier.instance.channelScreen.channelList);
        assertEquals(0, NewsCopier.instance.channelScreen.channelList.size());
    }
}
