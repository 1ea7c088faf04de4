/*
 * Adds one channel by URL and checks both the list row and the stored address, then walks the add
 * wizard a second time and cancels it, expecting the list to keep its single row.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import unnamed.ChannelManager;

public class Job02AddByUrlTest {
    @Test
    public void doneAddsTheRowAndCancelReturnsToTheList() throws Exception {
        start();
        addChannel("Local news", "http://127.0.0.1/news.xml");
        List list = NewsCopier.instance.channelScreen.channelList;
        assertEquals("Local news", list.getString(0));
        assertEquals("http://127.0.0.1/news.xml", ChannelManager.getChannelAt(0, NewsCopier.store.channels).getItem(0).url);

        press("Add");
        // Choice 1 is "Enter the Channel's URL"; the title typed on the next form is dropped by
        // Cancel.
        item(form("Add Channel"), ChoiceGroup.class, 0).setSelectedIndex(1, true);
        item(pressForForm("Next"), TextField.class, 0).setString("Dropped");
        press("Cancel");
        shown(list);
        assertEquals(1, list.size());
    }
}
