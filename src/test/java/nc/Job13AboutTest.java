/*
 * Drives the running MIDlet through the Phone helpers to check the About form. It passes the
 * welcome screen and cancels the Add Channel wizard to reach the channel list, then opens About
 * and reads its version text. It fires the link item's default command through that item's
 * listener and waits for a platform request for the site, and OK must bring the channel list back.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class Job13AboutTest {
    @Test
    public void aboutShowsTheVersionShowLinkOpensTheSiteAndOkReturns() throws Exception {
        start();
        press("Continue");
        form("Add Channel");
        press("Cancel");
        // shown also waits until no background thread of the MIDlet runs, so About is pressed on a
        // settled screen.
        shown(NewsCopier.instance.channelScreen.channelList);

        Form about = pressForForm("About");
        // item skips StringItems by exact class, so 1 is the second StringItem on the form and 5
        // below is the sixth.
        assertEquals("version 1.1", item(about, StringItem.class, 1).getText());
        StringItem link = item(about, StringItem.class, 5);
        // The item's command and listener are private fields of Item and are read by reflection,
        // so the command is fired without a menu.
        Command showLink = (Command) field(link, Item.class, "defaultCommand");
        assertEquals("Show Link", showLink.getLabel());
        ((ItemCommandListener) field(link, Item.class, "commandListener")).commandAction(showLink, link);
        // The request reaches platformRequests through the Message listener that Phone.start
        // installs, and may come after commandAction returns, so it is polled for.
        await("the platform request", () -> platformRequests.stream().anyMatch(m -> m.endsWith(": http://www.acmemobile.example")));

        press("OK");
        shown(NewsCopier.instance.channelScreen.channelList);
    }
}
