/*
 * Runs a MIDP application whose main menu opens the chord-pattern canvas, a list for choosing its
 * angular step, or an About alert. startApp builds the canvas and main menu once and makes this
 * object every screen's command listener, so all navigation passes through commandAction.
 * commandAction dispatches first on the source screen and then on the command. The options list
 * and the alert are built on first use and then reused. A chosen step is pushed into the shared
 * canvas before control returns to the main menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class DrawingGame extends MIDlet implements CommandListener {

    private Display display;
    /**
     * Commands are shared across screens and told apart by reference in commandAction.
     */
    public static final Command selectCommand = new Command("Select", Command.OK, 1);    
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command redrawCommand = new Command("Redraw", Command.SCREEN, 100);
    public static final Command optionsCommand = new Command("Options", Command.SCREEN, 1);    
    /**
     * Step values in degrees, in the same order as the options list labels; null until that list
     * is first opened.
     */
    private int []inc;
    private List mainMenu;
    private List options;
    private DrawingGameCanvas canvas;
    Displayable current;
    private Alert alertScreen;

    public void startApp() {        
        display = Display.getDisplay(this);
        // A null current screen means the first start; after a pause the screens already exist and
        // only the main menu is shown again.
        current = display.getCurrent();
        if (current == null) {
            canvas = new DrawingGameCanvas(display);
            canvas.addCommand(redrawCommand);
            canvas.addCommand(backCommand);                        
            canvas.setCommandListener(this);            
            String[] itemLabels =new String[]{"DrawingGame", "Options", "About"};
            mainMenu = new List("Main Menu", List.IMPLICIT, itemLabels, null);               
            mainMenu.addCommand(selectCommand);
            mainMenu.addCommand(backCommand);
            mainMenu.setCommandListener( this);   
            Vector v = new Vector();                                    
            display.setCurrent(mainMenu);
        } else {
            display.setCurrent(mainMenu);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Reuses one Alert: it is created on the first call and retitled on later ones, and each call
     * resets its text and FOREVER timeout so the user must dismiss it.
     */
    public Alert createAlert(String title, String text) {
        if(alertScreen == null){
            alertScreen  = new Alert(title);            
        }else{
            alertScreen.setTitle(title);            
        }
        
        alertScreen.setTimeout(Alert.FOREVER);
        alertScreen.setString(text);
        return alertScreen;
    }

    public void commandAction(Command command, Displayable d) {
        if (d == mainMenu) {
            if (command == selectCommand || command == List.SELECT_COMMAND) {
                // Index order follows the labels built in startApp: 0 canvas, 1 options, 2 about.
                switch (mainMenu.getSelectedIndex()) {
                    case 0:                                                
                        display.setCurrent(canvas);
                         break;
                    case 1:
                        if (options == null){
                            // Labels and inc must keep the same order and length, since this
                            // list's selected index is used directly into inc.
                            String[] itemLabels =new String[]{"1","2","3","4","5","6","8","9","10", "12"};                            
                            inc = new int[]{1,2,3,4,5,6,8,9,10,12};
                            options = new List("Resolution", List.IMPLICIT, itemLabels, null);
                            options.addCommand(selectCommand);                            
                            // Not kept in a field, so commandAction treats it like any non-select
                            // command on this list: it goes back to the main menu and leaves the
                            // step unchanged.
                            Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
                            options.addCommand(cancelCommand);
                            options.setCommandListener(this);
                        }
                        display.setCurrent(options);
                        break;
                    case 2:                        
                        // The About text is set only when the alert is first built.
                        if(alertScreen == null){
                            String s =new String("Do you wonder how patterns are generated?\n"
                            + "Imagine two sprinters start running along with circumference of a circle at t = 0 "
                            + "and the second sprinter runs k times faster than first sprinter. At regular interval,"
                            + " lines is drawnconnecting the instantaneous position of the sprinters. This is how the drawing gamepatterns"
                            + " are generated. There is a unique pattern for each value of k.\n\nDrawingGame pattern can be constructed by simply connecting "
                            + "the two sinusoidal functions with same amplitude and frequency ratio k in polar coordinates. "
                            + "The similar pattern can be observe in carrier wave and signal wave used in frequency modulation "
                            + "where the signal wave frequency is k times that of carrier wave. "
                            + " The generated pattern are like spider's web. Also they look like decorative maypole of Vogel kop Bowerbird and avenues of "
                            + "Satin Bowerbird and Great Bowerbird and other avenue-builders.\nVersion: 1.0\n");
                            alertScreen = createAlert("Drawing Game",s);
                        }                        
                        display.setCurrent(alertScreen);                                                 
                        break;
                    default:
                        System.out.println("no commandd");
                        break;
                }
            }

            if (command == backCommand) {
                    notifyDestroyed();
            }
        }

        if (d == canvas) {//canvas->main menu canvas
            if (command == redrawCommand) {
                // The repaint draws with a new random multiplier and colour.
                canvas.repaint();
            } else if (command == backCommand) {
                display.setCurrent(mainMenu);
            }
        }
       
        if (d == options){
            if (command == selectCommand || command == List.SELECT_COMMAND) {
                // Choosing label "8" gives index 6 and inc[6] = 8, so chords are drawn every 8
                // degrees.
                canvas.setStep(this.inc[this.options.getSelectedIndex()]);
            }
            display.setCurrent(mainMenu);            
        }
    }
}
