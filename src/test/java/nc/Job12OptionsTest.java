/*
 * Sets a WAP gateway on the options form, checks that Done keeps it and Cancel drops a later
 * change, and then expects the gateway values on the request for the channel's page.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class Job12OptionsTest {
    @Test
    public void wapGatewaySettingsAreKeptOnDoneDroppedOnCancelAndSentWithDownloads() throws Exception {
        start();
        addChannel("Local", rss("/news.xml", "World", "First"));
        List list = NewsCopier.instance.channelScreen.channelList;
        // Options is not a command on the channel list, so it is reached through send.
        assertNull(command(list, "Options"));

        send("Options");
        Form form = form("NewsCopier");
        ChoiceGroup type = item(form, ChoiceGroup.class, 0);
        assertEquals(0, type.getSelectedIndex());
        type.setSelectedIndex(1, true);
        ((ItemStateListener) form).itemStateChanged(type);
        item(form, TextField.class, 0).setString("127.0.0.1");
        item(form, TextField.class, 1).setString("9201");
        item(form, TextField.class, 2).setString("internet");
        press("Done");
        shown(list);
        assertEquals(1, NewsCopier.store.connectionType);

        send("Options");
        form = form("NewsCopier");
        assertEquals("9201", item(form, TextField.class, 1).getString());
        type = item(form, ChoiceGroup.class, 0);
        type.setSelectedIndex(0, true);
        ((ItemStateListener) form).itemStateChanged(type);
        press("Cancel");
        shown(list);
        // Cancel keeps the saved type 1 and address although the form was switched back to type 0.
        assertEquals(1, NewsCopier.store.connectionType);
        assertEquals("127.0.0.1", NewsCopier.store.wapGatewayIp);

        showChannel(0);
        // The gateway IP, port and APN are added to the page URL as parameters after semicolons.
        assertTrue(requests.toString(), requests.contains("/news.xml;WapGatewayIP=127.0.0.1;WapGatewayPort=9201;WapGatewayAPN=internet"));
    }
}
