import javax.microedition.lcdui.Graphics;

/**
 * The boot screen (screenMode 2) and the end of start-up. runState is 0 while booting, 1 once
 * booted and -1 after destroyApp; it must start at 0 so the repaint pump runs from the start.
 */
public final class Bootstrap
{
    public static int runState = 0;
    public static int gcMode;
    private static int dots;

    public static void begin() {
        runState = 1;
        GameState.gameData.setScreen(Game.TITLE);
        GameCanvas.showStartMenu();
        GameState.shuttingDown = false;
        GameState.gameData.setActive(true);
    }

    /**
     * The bitmap font is not loaded yet, so the system font draws "Loading" with 0 to 3 dots.
     */
    public static void drawLoading(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xFFFFFF);
        String text = "Loading";
        for (int i = 0; i < dots / 5 % 4; i++) {
            text = new StringBuffer().append(text).append('.').toString();
        }
        dots++;
        g.drawString(text, GameState.screenWidth / 2 - g.getFont().stringWidth("Loading...") / 2, GameState.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The boot screen takes no input.
     */
    public static void handleKey(final int keyCode) {
    }

    public static void refreshStartMenu() {
        if (GameState.gameData != null) {
            GameState.gameData.rebuildLayout();
        }
    }
}
