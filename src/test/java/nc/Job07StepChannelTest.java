/*
 * Steps from the first channel's headlines to the second and back with Next and Previous, checking
 * that each step downloads and lists that channel and moves the channel list selection along with
 * it.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import org.junit.Test;

public class Job07StepChannelTest {
    @Test
    public void nextAndPreviousChannelOpenTheNeighbouringChannels() throws Exception {
        start();
        addChannel("Alpha", rss("/a.xml", "A", "A1", "A2"));
        addChannel("Beta", rss("/b.xml", "B", "B1"));
        List headlines = showChannel(0);

        press("Next");
        shown(headlines);
        assertEquals("Beta", headlines.getTitle());
        assertEquals("B1", headlines.getString(0));
        assertEquals(1, headlines.size());
        // The channel list selection follows the step to row 1.
        assertEquals(1, NewsCopier.instance.channelScreen.getSelectedIndex());
        // Stepping to Beta downloads its page.
        assertTrue(requests.contains("/b.xml"));

        press("Previous");
        shown(headlines);
        assertEquals("Alpha", headlines.getTitle());
        assertEquals(2, headlines.size());
        assertEquals(0, NewsCopier.instance.channelScreen.getSelectedIndex());
    }
}
