import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Commands;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts NokiaReader in MicroEmulator inside the test's JVM, as the README's start does, and
 * serves feeds on 127.0.0.1.
 */
public abstract class ReaderTestCase {
    protected NokiaReader reader;
    private HttpServer server;

    /** rms is "memory" for an empty store or "file" for the one under user.home. */
    protected void start(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "NokiaReader"});
        reader = (NokiaReader) MIDletBridge.getCurrentMIDlet();
        waitFor(reader.newsList);
    }

    /** Exit, so that starting the next MIDlet does not save this one's sources into its store. */
    @After
    public void stop() throws Exception {
        if (reader != null)
            press(reader.newsList, "Exit");
        if (server != null)
            server.stop(0);
    }

    /** Display.setCurrent takes effect a moment later. */
    protected void waitFor(Displayable screen) throws InterruptedException {
        waitUntil(() -> reader.display.getCurrent() == screen);
    }

    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(25);
        assertTrue(condition.getAsBoolean());
    }

    /** Runs work on the event thread, where MicroEmulator paints and delivers keys. */
    protected void onEventThread(Runnable work) throws Exception {
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        reader.display.callSerially(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (thrown[0] != null)
            throw new AssertionError(thrown[0]);
    }

    /** Commands come on the event thread, as the phone's keys deliver them. */
    protected void press(Displayable screen, String label) throws Exception {
        onEventThread(() -> Commands.press(screen, label));
    }

    protected void select(List list, int index) throws Exception {
        onEventThread(() -> Commands.select(list, index));
    }

    /** Serves body at path and returns its link. */
    protected String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Fires a command of the sources list and returns the form it shows. */
    protected Form open(String command) throws Exception {
        press(reader.newsList, command);
        waitUntil(() -> reader.display.getCurrent() instanceof Form);
        return (Form) reader.display.getCurrent();
    }

    /** Add, fill the form, Save. */
    protected void addSource(String description, String link) throws Exception {
        Form form = open("Add");
        ((TextField) form.get(0)).setString(description);
        ((TextField) form.get(1)).setString(link);
        press(form, "Save");
        waitFor(reader.newsList);
    }
}
