/*
 * Checks that Exit saves channels, settings and read marks for the next start. The first session
 * runs in a child JVM through main, on file record stores under a shared temporary home. The
 * restarted MIDlet in the test's own JVM must then list both channels, keep the connection
 * settings and show the headline read earlier as read. The feed server lives only in the test JVM,
 * and its requests list counts the child's fetch as well as any fetch after the restart.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import unnamed.Feed;

public class Job14ExitAndRestartTest {
    /** The first run, in a JVM of its own: adds channels, reads a headline, sets options, exits. */
    public static void main(String[] args) throws Exception {
        try {
            // System.exit is called in both paths so that the child's exit value, 1 after a
            // printed stack trace, tells the parent the outcome.
            firstRun(args[0], args[1]);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void firstRun(String home, String feed) throws Exception {
        // File-backed record stores under home outlast this process, so the restarted run can read
        // them.
        start(new File(home), "file");
        addChannel("Local", feed);
        press("Add");
        // Option 0 here, unlike the option 1 that addChannel picks for a typed URL, leads to a
        // form of ready choices; its first entry becomes the second row after the restart.
        item(form("Add Channel"), ChoiceGroup.class, 0).setSelectedIndex(0, true);
        item(pressForForm("Next"), ChoiceGroup.class, 1).setSelectedIndex(0, true);
        press("Done");
        assertEquals(2, shown(NewsCopier.instance.channelScreen.channelList).size());
        // Showing headline 1 as an article is what the restarted run later finds marked read.
        showChannel(0).setSelectedIndex(1, true);
        press("Show");
        shown(NewsCopier.instance.articleScreen);
        press("Back");
        shown(NewsCopier.instance.headlineScreen.screen);
        press("Back");
        shown(NewsCopier.instance.channelScreen.channelList);
        // send builds its own Options command and hands it to the list's listener, without looking
        // it up among the list's commands as press does.
        send("Options");
        Form options = form("NewsCopier");
        item(options, ChoiceGroup.class, 0).setSelectedIndex(1, true);
        ((ItemStateListener) options).itemStateChanged(item(options, ChoiceGroup.class, 0));
        item(options, TextField.class, 0).setString("127.0.0.1");
        press("Done");
        shown(NewsCopier.instance.channelScreen.channelList);
        press("Exit");
    }

    @Test
    public void exitSavesChannelsSettingsAndReadMarksForTheNextStart() throws Exception {
        File home = Files.createTempDirectory("nc-home").toFile();
        String feed = rss("/news.xml", "World", "First", "Second", "Third");
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"),
                Job14ExitAndRestartTest.class.getName(), home.getPath(), feed)
                .redirectErrorStream(true).redirectOutput(new File(home, "first-run.log")).start();
        assertTrue(first.waitFor(60, TimeUnit.SECONDS));
        // The child's log is the failure message, so a failed first run shows its own output.
        assertEquals(Files.readString(new File(home, "first-run.log").toPath()), 0, first.exitValue());
        // The child fetched its feed from this JVM's server, because the feed URL points here.
        assertEquals(1, requests.size());

        start(home, "file");
        List list = shown(NewsCopier.instance.channelScreen.channelList);
        assertEquals(2, list.size());
        assertEquals("Ars Technica", list.getString(1));
        assertEquals(1, NewsCopier.store.getOrCreateChannel("Technology").itemCount());
        assertEquals(1, NewsCopier.store.connectionType);
        assertEquals("127.0.0.1", NewsCopier.store.wapGatewayIp);

        List headlines = showChannel(0);
        // Still one request after opening the channel, so its headlines came from the stored copy.
        assertEquals(1, requests.size());
        Feed local = NewsCopier.instance.headlineScreen.feed;
        assertEquals(3, headlines.size());
        // The headline read in the first run keeps its mark, is drawn plain rather than bold, and
        // leaves two of the three counted as new.
        assertTrue(local.getItem(1).read);
        assertEquals(1, local.countRead());
        assertEquals(2, local.newItemCount);
        assertEquals(Font.STYLE_PLAIN, headlines.getFont(1).getStyle());
    }
}
