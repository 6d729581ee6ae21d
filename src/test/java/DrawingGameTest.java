/*
 * Runs this same class in a child JVM, whose main drives the MIDlet through its commands and
 * prints each screen it sees as a line starting with "> ". The test keeps only those lines, joins
 * them with "|" and compares them with the expected walk. The child's output goes to a temporary
 * log file, so the emulator's own messages appear whenever the test fails. The child ends itself
 * with System.exit, and the parent waits at most 30 seconds before killing it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DrawingGame on the README's class path in a JVM of its own, in the emulator's headless mode
 * and its MIDlet class loader, and walks its screens through its commands.
 */
class DrawingGameTest {

    @Test
    void menuCanvasOptionsAboutAndBack() throws Exception {
        Path log = Files.createTempFile("drawinggame", ".log");
        // Entries are separated by ':', and the "*" entry is expanded to the jars of that folder
        // by the java launcher, not by a shell.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/lib/microemulator-2.0.4.jar:target/classes:target/lib/*:target/test-classes", "DrawingGameTest")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // waitFor gives false on timeout; destroyForcibly runs in both cases so no child is left
        // running, and the log is read before asserting so it becomes the failure message.
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(ended, out);
        // Expected walk: the menu and its three entries, the canvas before and after redraw, the
        // menu after back, the options list with its title, size 10 and tenth entry, the menu
        // again, the About alert's title, version check and timeout (-2 is Alert.FOREVER), then
        // the destroyed check.
        assertEquals("Main Menu [DrawingGame, Options, About]|DrawingGameCanvas|DrawingGameCanvas|Main Menu"
                + "|Resolution 10 12|Main Menu|Drawing Game true -2|destroyed true",
                out.lines().filter(l -> l.startsWith("> ")).map(l -> l.substring(2)).collect(Collectors.joining("|")), out);
    }

    /** The started JVM: the MIDlet's own classes come from the emulator's class loader, so they are reached by name. */
    public static void main(String[] args) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "DrawingGame"});
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        CommandListener listener = (CommandListener) game;
        // The commands are public static fields read by reflection, since the MIDlet class comes
        // from the emulator's loader and is not named at compile time.
        Command select = command(game, "selectCommand");
        Command back = command(game, "backCommand");
        Display display = Display.getDisplay(game);
        // Waits up to 50 times 100 ms, five seconds, for the first screen.
        for (int i = 0; i < 50 && display.getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        List menu = (List) current(display);
        show(menu.getTitle() + " [" + menu.getString(0) + ", " + menu.getString(1) + ", " + menu.getString(2) + "]");

        // Selecting an entry and then calling commandAction imitates a user picking it and
        // pressing the select command.
        menu.setSelectedIndex(0, true);
        listener.commandAction(select, menu);
        Displayable canvas = current(display);
        show(canvas.getClass().getName());
        listener.commandAction(command(game, "redrawCommand"), canvas);
        show(current(display).getClass().getName());
        listener.commandAction(back, canvas);
        show(((List) current(display)).getTitle());

        menu.setSelectedIndex(1, true);
        // This entry is chosen with List.SELECT_COMMAND, the implicit select of a list, rather
        // than the MIDlet's own select command.
        listener.commandAction(List.SELECT_COMMAND, menu);
        List options = (List) current(display);
        show(options.getTitle() + " " + options.size() + " " + options.getString(9));
        options.setSelectedIndex(9, true);
        listener.commandAction(select, options);
        show(((List) current(display)).getTitle());

        menu.setSelectedIndex(2, true);
        listener.commandAction(select, menu);
        Alert about = (Alert) current(display);
        show(about.getTitle() + " " + about.getString().contains("Version: 1.0") + " " + about.getTimeout());

        // Back on the main menu should end the MIDlet; after 200 ms its context is expected to be
        // gone.
        listener.commandAction(back, menu);
        Thread.sleep(200);
        show("destroyed " + (MIDletBridge.getMIDletContext(game) == null));
        // System.exit ends the child whatever threads the emulator still runs, so the parent's
        // waitFor can return.
        System.exit(0);
    }

    private static void show(String line) {
        System.out.println("> " + line);
    }

    private static Command command(MIDlet game, String name) throws Exception {
        return (Command) game.getClass().getField(name).get(null);
    }

    private static Displayable current(Display display) throws InterruptedException {
        // The pause gives a screen change made by the last command time to take effect before the
        // current screen is read.
        Thread.sleep(200);
        return display.getCurrent();
    }
}
