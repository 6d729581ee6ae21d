import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts DrawingGame in the emulator's headless mode and walks its screens through its commands. */
class DrawingGameTest {

    @Test
    void menuCanvasOptionsAboutAndBack() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "DrawingGame"});
        DrawingGame game = (DrawingGame) MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(game);
        for (int i = 0; i < 50 && display.getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        List menu = (List) current(display);
        assertEquals("Main Menu", menu.getTitle());
        assertEquals("DrawingGame", menu.getString(0));
        assertEquals("Options", menu.getString(1));
        assertEquals("About", menu.getString(2));

        menu.setSelectedIndex(0, true);
        game.commandAction(DrawingGame.selectCommand, menu);
        Displayable canvas = current(display);
        assertTrue(canvas instanceof DrawingGameCanvas);
        game.commandAction(DrawingGame.redrawCommand, canvas);
        assertSame(canvas, current(display));
        game.commandAction(DrawingGame.backCommand, canvas);
        assertSame(menu, current(display));

        menu.setSelectedIndex(1, true);
        game.commandAction(List.SELECT_COMMAND, menu);
        List options = (List) current(display);
        assertEquals("Resolution", options.getTitle());
        assertEquals(10, options.size());
        assertEquals("12", options.getString(9));
        options.setSelectedIndex(9, true);
        game.commandAction(DrawingGame.selectCommand, options);
        assertSame(menu, current(display));

        menu.setSelectedIndex(2, true);
        game.commandAction(DrawingGame.selectCommand, menu);
        Alert about = (Alert) current(display);
        assertEquals("Drawing Game", about.getTitle());
        assertTrue(about.getString().contains("Version: 1.0"));
        assertEquals(Alert.FOREVER, about.getTimeout());

        game.commandAction(DrawingGame.backCommand, menu);
        Thread.sleep(200);
        assertNull(MIDletBridge.getMIDletContext(game));
    }

    private static Displayable current(Display display) throws InterruptedException {
        Thread.sleep(200);
        return display.getCurrent();
    }
}
