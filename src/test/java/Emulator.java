import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host inside the test JVM and drives it:
 * keys go to the canvas and frames are painted onto an offscreen image.
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet with a JAD whose MIDlet-1 names the given class entry. */
    static void start(String midletEntry) throws Exception {
        File jad = File.createTempFile("melons", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("MIDlet-1: Melon Battle, /icon.png, " + midletEntry + "\nMIDlet-Name: Melon Battle\n"
                + "MIDlet-Vendor: test\nMIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\n").getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] { "--appclassloader", "system", "midlet", "--propertiesjad", jad.getPath() });
    }

    /** Starts the MIDlet and waits for the title screen. */
    static Game startToTitle() throws Exception {
        start("midlet");
        waitFor(new Check() { public boolean ok() { return GameState.gameData != null && Bootstrap.runState == 1 && !GameState.inMenu; } });
        return GameState.gameData;
    }

    /** Starts the MIDlet and goes from the title to the main menu. */
    static Game startToMainMenu() throws Exception {
        Game game = startToTitle();
        settle();
        press(SOFT_LEFT);
        return game;
    }

    /** Starts the level under the level-select cursor and waits until the World runs. */
    static void play(final Game game) throws Exception {
        press(FIRE);
        waitFor(new Check() { public boolean ok() { return GameState.screenMode == 0 && World.active && Game.isPlaying(game); } });
    }

    interface Check { boolean ok(); }

    static void waitFor(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Paints one frame, which also runs one World tick while a level is shown. */
    static void frame() {
        Image image = Image.createImage(Math.max(1, GameState.screenWidth), Math.max(1, GameState.screenHeight));
        GameState.gameCanvas.paint(image.getGraphics());
    }

    /** Paints frames until the World has ticked n times: a frame painted while the host paints is dropped. */
    static void ticks(int n) {
        long end = World.frameCounter + n;
        for (int i = 0; i < n * 10 && World.frameCounter < end; i++) frame();
    }

    /** Paints frames until the menu's entering animation is over. */
    static void settle() {
        for (int i = 0; i < 12; i++) frame();
    }

    static void press(int code) {
        GameState.gameCanvas.keyPressed(code);
        GameState.gameCanvas.keyReleased(code);
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) press(code);
    }
}
