package nc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts NewsCopier in MicroEmulator (headless, in this JVM), serves feeds on 127.0.0.1 and
 * presses commands by their labels, as the user would.
 */
public final class Phone {
    /** Paths asked of the feed server, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** URLs the MIDlet handed to platformRequest. */
    public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<>());
    /** What the feed server answers, by path; any other path answers 404. */
    public static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /** A request for one of these paths waits until its latch is opened. */
    public static final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    private static final HttpServer server;

    private Phone() {}

    /** Starts the MIDlet on memory record stores under a new user.home. */
    public static void start() throws Exception {
        start(Files.createTempDirectory("nc-home").toFile(), "memory");
    }

    /** Starts the MIDlet with the record stores ("memory" or "file") under home. */
    public static void start(File home, String rms) throws Exception {
        System.setProperty("user.home", home.getPath());
        Message.addListener((level, title, text, error) -> platformRequests.add(text));
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "nc.NewsCopier"});
        await("the first screen", () -> NewsCopier.display != null && NewsCopier.display.getCurrent() != null);
    }

    static {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            requests.add(path);
            if (gates.containsKey(path)) {
                try {
                    gates.get(path).await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            byte[] body = pages.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves an RSS 2.0 feed at path with the given channel title and item titles. */
    public static String rss(String path, String title, String... items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(title).append("</title>");
        for (String item : items) {
            xml.append("<item><title>").append(item).append("</title><link>http://example.com/").append(item.hashCode())
                    .append("</link><guid>").append(item).append("</guid><description>&lt;p&gt;About ")
                    .append(item).append("&lt;/p&gt;</description></item>");
        }
        pages.put(path, xml.append("</channel></rss>").toString().getBytes());
        return url(path);
    }

    public static Displayable current() {
        return NewsCopier.display.getCurrent();
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; requests " + requests);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until d is the screen shown and the MIDlet's background actions have ended. */
    public static <T extends Displayable> T shown(T d) {
        await("screen " + d.getTitle(), () -> current() == d && idle());
        return d;
    }

    /** True when none of the MIDlet's background actions (its Thread subclasses) runs. */
    private static boolean idle() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(NewsCopier.class.getName() + "$"));
    }

    /** Waits for a Form with the given title and returns it. */
    public static Form form(String title) {
        await("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        return (Form) current();
    }

    /** Presses the command on the form shown and waits for the next form. */
    public static Form pressForForm(String label) {
        Displayable before = current();
        press(label);
        await("the form after " + label, () -> current() != before && current() instanceof Form);
        return (Form) current();
    }

    /**
     * Presses the command with this short label on the screen shown. MicroEmulator's command menu
     * is not safe against a MIDlet thread that changes commands while its event thread shows a
     * screen, so the event thread waits, as a busy handset's would, until the background action
     * that the press started has ended.
     */
    public static void press(String label) {
        Displayable d = current();
        Command command = command(d, label);
        assertNotNull("no command " + label + " on " + d.getTitle(), command);
        CommandListener listener = (CommandListener) call(d, Displayable.class, "getCommandListener");
        CountDownLatch pressed = new CountDownLatch(1);
        NewsCopier.display.callSerially(() -> {
            try {
                pressed.await();
                for (int i = 0; i < 750 && !idle(); i++) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            listener.commandAction(command, d);
        } finally {
            pressed.countDown();
        }
    }

    /** Sends a command with this label to the screen shown, as a device that offers it would. */
    public static void send(String label) {
        Displayable d = current();
        CommandListener listener = (CommandListener) call(d, Displayable.class, "getCommandListener");
        listener.commandAction(new Command(label, Command.SCREEN, 0), d);
    }

    /** The command with this short label on d (a List's select command included), or null. */
    public static Command command(Displayable d, String label) {
        List<Object> all = new ArrayList<>((Vector<?>) call(d, Displayable.class, "getCommands"));
        if (d instanceof javax.microedition.lcdui.List) {
            all.add(field(d, javax.microedition.lcdui.List.class, "selCommand"));
        }
        for (Object c : all) {
            if (c != null && ((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    /** The first item of this type on the form after skipping the given number of them. */
    public static <T extends Item> T item(Form form, Class<T> type, int skip) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i).getClass() == type && skip-- == 0) {
                return type.cast(form.get(i));
            }
        }
        fail("no " + type.getSimpleName() + " on " + form.getTitle());
        return null;
    }

    /** Adds a channel through the Add Channel wizard, from the welcome screen or the channel list. */
    public static void addChannel(String title, String url) {
        javax.microedition.lcdui.List list = NewsCopier.instance.channelScreen.channelList;
        int rows = list.size();
        press(current() == NewsCopier.instance.welcomeScreen ? "Continue" : "Add");
        item(form("Add Channel"), ChoiceGroup.class, 0).setSelectedIndex(1, true);
        Form form = pressForForm("Next");
        item(form, TextField.class, 0).setString(title);
        item(form, TextField.class, 1).setString(url);
        press("Done");
        shown(list);
        await("the new row", () -> list.size() == rows + 1);
    }

    /** Selects the channel row and presses Show; waits for its headlines. */
    public static javax.microedition.lcdui.List showChannel(int row) {
        shown(NewsCopier.instance.channelScreen.channelList);
        NewsCopier.instance.channelScreen.selectIndex(row);
        press("Show");
        return shown(NewsCopier.instance.headlineScreen.screen);
    }

    public static Object field(Object target, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(Object target, Class<?> owner, String name) {
        try {
            Method m = owner.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
