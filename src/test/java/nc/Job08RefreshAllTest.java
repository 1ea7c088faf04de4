/*
 * Runs Refresh All twice: the first run is stopped while Alpha's download is held open, the second
 * runs to the end, and each channel ends up with its one item.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class Job08RefreshAllTest {
    @Test
    public void refreshAllFetchesEveryChannelAndStopRefreshEndsIt() throws Exception {
        start();
        addChannel("Alpha", rss("/a.xml", "A", "A1"));
        addChannel("Beta", rss("/b.xml", "B", "B1"));
        List list = NewsCopier.instance.channelScreen.channelList;

        // The gate holds the /a.xml response back, so Stop Refresh can be pressed while that
        // download is still running.
        CountDownLatch gate = new CountDownLatch(1);
        gates.put("/a.xml", gate);
        press("Refresh All");
        await("Stop Refresh", () -> command(list, "Stop Refresh") != null && requests.contains("/a.xml"));
        // While a refresh runs, Stop Refresh takes the place of Refresh All.
        assertNull(command(list, "Refresh All"));
        press("Stop Refresh");
        gate.countDown();
        shown(list);
        assertNotNull(command(list, "Refresh All"));
        // The run ends after Alpha, so Beta is never requested.
        assertFalse(requests.contains("/b.xml"));
        // Alpha's held download still finishes once the gate opens and leaves one item.
        assertEquals(1, NewsCopier.instance.channelScreen.getSelectedItem(false).getItemCount(true));

        // With no gates left the second run goes through both channels.
        gates.clear();
        press("Refresh All");
        shown(list);
        assertTrue(requests.contains("/b.xml"));
        NewsCopier.instance.channelScreen.selectIndex(1);
        assertEquals(1, NewsCopier.instance.channelScreen.getSelectedItem(false).getItemCount(true));
    }
}
