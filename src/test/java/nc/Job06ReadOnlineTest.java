/*
 * Opens the second headline and presses Read Online, expecting the item's link to reach the
 * platform request log.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class Job06ReadOnlineTest {
    @Test
    public void readMoreOnlineHandsTheItemLinkToThePlatform() throws Exception {
        start();
        addChannel("Local", rss("/news.xml", "World", "First", "Second"));
        showChannel(0).setSelectedIndex(1, true);
        press("Show");
        shown(NewsCopier.instance.articleScreen);

        press("Read Online");
        String link = "http://example.com/" + "Second".hashCode();
        await("the platform request", () -> platformRequests.stream().anyMatch(m -> m.endsWith(": " + link)));
    }
}
