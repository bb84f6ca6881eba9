/*
 * Drives the ListDemo MIDlet through MicroEmulator's headless runner, with portal.Portal acting as
 * the HTTP proxy, and checks the screens, their commands and the printed output. Each test calls
 * start, which runs serve and then launch: serve starts a portal on a free port and points
 * http.proxyPort at it, and launch clears the captured output, boots the MIDlet and waits for the
 * main menu. Standard output is captured once into out, so it holds both the portal's "portal:
 * URI" request lines and the "SMS to" lines from the SMS connection class, which waitForOutput
 * searches. Commands and listeners are read and fired through reflection on MicroEmulator's
 * private Displayable and List members. Polling helpers retry every 50 ms up to 200 times, about
 * ten seconds, because the MIDlet does its work on other threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import portal.Portal;

/** Runs ListDemo in MicroEmulator headless against the portal stand-in, as README's start joins them. */
public class ListDemoTest {
    /**
     * Static because captureOutput installs it once for the whole class; launch resets it so each
     * run searches only its own output.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Replaced on every serve; stopPortal stops whichever server was started last.
     */
    HttpServer portal;
    ListDemo midlet;

    @BeforeClass
    public static void captureOutput() {
        // Autoflush pushes each println into the buffer right away, so polling sees lines as soon
        // as they are printed.
        System.setOut(new PrintStream(out, true));
        // The host is set once, but the port is set in serve, because each portal binds a
        // different free port.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @After
    public void stopPortal() {
        // A delay of 0 stops the server without waiting for open exchanges.
        portal.stop(0);
    }

    void start(String operator) throws Exception {
        serve(operator);
        launch();
    }

    void serve(String operator) throws Exception {
        // Port 0 lets the system pick a free port, and the operator is the text the portal returns
        // for the MIDlet's operator lookup.
        portal = Portal.start(0, operator);
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
    }

    void launch() throws Exception {
        out.reset();
        // The app class is loaded by the system class loader, which is why the cast below to the
        // test's own ListDemo class succeeds.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ListDemo"});
        midlet = (ListDemo) MIDletBridge.getCurrentMIDlet();
        // The menu title is the signal that the MIDlet has started; the first test relies on strku
        // already being set at that point.
        waitFor("RingBackTone");
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    Displayable waitFor(String title) throws InterruptedException {
        // 200 polls of 50 ms give a screen about ten seconds to appear.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen " + title + ", showing " + current().getTitle());
    }

    void waitForOutput(String text) throws InterruptedException {
        // The loop stops as soon as the text appears; if it never does, the assertion fails with
        // the searched text as its message.
        for (int i = 0; i < 200 && !out.toString().contains(text); i++) Thread.sleep(50);
        assertTrue(text, out.toString().contains(text));
    }

    /** The commands a screen carries: a List's select command first, then those added. */
    static java.util.List<Command> commands(Displayable d) throws Exception {
        java.util.List<Command> commands = new ArrayList<>();
        if (d instanceof List) {
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            // When selCommand is still the default SELECT_COMMAND, it is left out, so labels shows
            // only commands the MIDlet itself set or added.
            if (select.get(d) != List.SELECT_COMMAND) commands.add((Command) select.get(d));
        }
        // MicroEmulator keeps added commands in a private Vector in insertion order, which the
        // label assertions depend on.
        Method added = Displayable.class.getDeclaredMethod("getCommands");
        added.setAccessible(true);
        for (Object c : (Vector<?>) added.invoke(d)) commands.add((Command) c);
        return commands;
    }

    static java.util.List<String> labels(Displayable d) throws Exception {
        java.util.List<String> labels = new ArrayList<>();
        for (Command c : commands(d)) labels.add(c.getLabel());
        return labels;
    }

    static java.util.List<String> items(Displayable d) {
        List list = (List) d;
        java.util.List<String> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
        return items;
    }

    /** Acts as the key of the current screen's command with this label. */
    void press(String label) throws Exception {
        Displayable d = current();
        // The listener is invoked directly on the test thread, not through a key event, so the
        // press takes effect before press returns.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Command c : commands(d)) {
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        // The message lists the labels that were found, which helps when a command name is wrong.
        throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + labels(d));
    }

    /** Waits for the alert that a sent SMS shows, and dismisses it. */
    void dismissAlert() throws Exception {
        for (int i = 0; i < 200 && !(current() instanceof Alert); i++) Thread.sleep(50);
        // Presses OK even if no Alert came within the wait, in which case press fails with "no
        // command OK".
        press("OK");
    }

    void choose(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        // Selection is sent to the MIDlet's own commandAction with SELECT_COMMAND, the way a
        // List's implicit select reaches its listener.
        midlet.commandAction(List.SELECT_COMMAND, list);
    }

    Displayable search(int menuItem, String form, String text) throws Exception {
        choose(menuItem);
        ((TextField) ((Form) waitFor(form)).get(0)).setString(text);
        press("Search");
        // Both kinds of search end on a list titled Daftar.
        return waitFor("Daftar");
    }

    @Test
    public void startShowsMainMenuAfterReadingOperator() throws Exception {
        start("XL");
        assertEquals(Arrays.asList("Top Hits", "Search By Artis", "Search by Judul"), items(current()));
        assertEquals(Arrays.asList("Exit"), labels(current()));
        assertEquals("XL", midlet.strku);
        portal.stop(0); // the operator lookup fails: the lists still come, as for operator none
        // No portal is listening during this launch, so the operator lookup fails; serve then
        // starts a new portal that answers only the later list request.
        launch();
        serve("XL");
        choose(0);
        assertEquals(Arrays.asList("Exit"), labels(waitFor("Daftar")));
    }

    @Test
    public void topHitsListsAtMostTwelveTitlesWithDownload() throws Exception {
        start("TSEL");
        choose(0);
        Displayable list = waitFor("Daftar");
        // Each test has a fresh portal with no ratings, so the top list's comparator returns 0 for
        // every pair and the stable ArrayList sort keeps catalogue order; that is why the first
        // title is fixed.
        assertEquals(12, items(list).size());
        assertEquals("Separuh Hati", items(list).get(0));
        assertEquals(Arrays.asList("Download", "Back"), labels(list));
        // The operator read at start travels in the list request's URL, which shows in the
        // portal's log line.
        waitForOutput("lagu.php?op=TSEL");
    }

    @Test
    public void searchByArtistListsTheArtistsSongs() throws Exception {
        start("TSEL");
        Displayable list = search(1, "Cari Artis", "Band Senja");
        assertEquals(Arrays.asList("Separuh Hati", "Rindu Pagi", "Langit Jingga"), items(list));
        assertEquals(Arrays.asList("Download", "Back"), labels(list));
    }

    @Test
    public void searchByTitleListsMatchingTitles() throws Exception {
        start("TSEL");
        // Upper-case RINDU still finds titles such as Rindu Pagi, because the portal lowercases
        // both sides before matching.
        Displayable list = search(2, "Cari Judul", "RINDU");
        assertEquals(Arrays.asList("Rindu Pagi", "Lagu Rindu"), items(list));
        assertEquals(Arrays.asList("Download", "Back"), labels(list));
    }

    @Test
    public void downloadSendsOperatorSmsAndReportsRating() throws Exception {
        start("TSEL");
        choose(0);
        waitFor("Daftar");
        // The second Top Hits item carries code 1002, which shows up in both the SMS text and the
        // rating request.
        choose(1);
        press("Download");
        dismissAlert();
        assertEquals(Arrays.asList("RING SUB 1002 DIKIRIM KE 1212"), items(waitFor("STATUS SMS")));
        waitForOutput("SMS to 1212: RING SUB 1002");
        waitForOutput("rating.php?kdlagu=1002&oprid=TSEL");
    }

    @Test
    public void backKembaliCancelReturnToMenuAndExitEnds() throws Exception {
        start("TSEL");
        Displayable menu = current();
        choose(0);
        waitFor("Daftar");
        press("Back");
        assertEquals(menu, waitFor("RingBackTone"));
        choose(1);
        waitFor("Cari Artis");
        press("Kembali");
        waitFor("RingBackTone");
        // Shows the wait canvas directly, and the loop waits until the display reports it before
        // Cancel is pressed.
        Display.getDisplay(midlet).setCurrent(midlet.mWaitCanvas);
        for (int i = 0; i < 200 && current() != midlet.mWaitCanvas; i++) Thread.sleep(50);
        press("Cancel");
        waitFor("RingBackTone");
        press("Exit");
        // Exit destroys the MIDlet, so the bridge no longer returns this instance.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void decode64DecodesBase64() throws Exception {
        start("TSEL");
        assertEquals("RingBackTone", midlet.decode64("UmluZ0JhY2tUb25l"));
    }

    @Test
    public void decode64DropsPadding() throws Exception {
        start("TSEL");
        assertEquals("a", midlet.decode64("YQ=="));
        assertEquals("ab", midlet.decode64("YWI="));
    }

    @Test
    public void eachOperatorGetsItsSmsAndOthersNone() throws Exception {
        start("TSEL");
        // Each row gives the operator, the SMS text expected for song code 7, and the number it
        // goes to.
        String[][] cases = {
            {"TSEL", "RING SUB 7", "1212"}, {"ISAT", "SET 7", "808"}, {"XL", "7", "1818"},
            {"FLEXI", "RING SUB 7", "1212"}, {"AXIS", "ON 7", "333"}, {"THREE", "RBT 7", "1212"},
            {"ESIA", "RING 7", "888"}};
        for (String[] c : cases) {
            // Calls request directly, without the list screens, so only the operator changes from
            // row to row.
            midlet.request("7", c[0]);
            // The number, the colon and the trailing newline pin down the whole SMS, so for
            // example XL must send exactly "7" to 1818.
            waitForOutput("SMS to " + c[2] + ": " + c[1] + "\n");
            waitForOutput("kdlagu=7&oprid=" + c[0]);
            dismissAlert();
            assertEquals(c[1] + " DIKIRIM KE " + c[2], items(waitFor("STATUS SMS")).get(0));
            press("Back");
            waitFor("RingBackTone");
        }
        out.reset();
        // SMART appears in no row; after the reset and a half-second wait, no SMS line may appear.
        midlet.request("7", "SMART");
        Thread.sleep(500);
        assertFalse(out.toString().contains("SMS to"));
    }

    @Test
    public void operatorNoneOffersExitAndNoDownload() throws Exception {
        start("none");
        // Under operator none, search results offer Back and Exit but no Download.
        assertEquals(Arrays.asList("Back", "Exit"), labels(search(1, "Cari Artis", "Band Senja")));
        press("Back");
        waitFor("RingBackTone");
        choose(0);
        assertEquals(Arrays.asList("Exit"), labels(waitFor("Daftar")));
    }

    @Test
    public void noMatchOffersBackAndExit() throws Exception {
        start("TSEL");
        Displayable list = search(1, "Cari Artis", "zzz");
        // The portal answers a search with no match with "Pencarian Tidak Ditemukan*;", which
        // becomes a single list item.
        assertEquals(Arrays.asList("Pencarian Tidak Ditemukan"), items(list));
        assertEquals(Arrays.asList("Back", "Exit"), labels(list));
        press("Back");
        waitFor("RingBackTone");
        assertEquals(Arrays.asList("Back", "Exit"), labels(search(2, "Cari Judul", "zzz")));
    }

    @Test
    public void searchTextWithSpaceAndAmpersandReachesPortalWhole() throws Exception {
        start("TSEL");
        // The portal splits the raw query on '&' before decoding it, so both of these songs come
        // back only if the MIDlet sends the space and the ampersand encoded.
        assertEquals(Arrays.asList("Surat Cinta", "Malam Minggu"), items(search(1, "Cari Artis", "Dua & Tiga")));
    }
}
