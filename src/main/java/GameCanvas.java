/*
 * Routes painting and key events to the screen that GameState.screenMode selects: 0 is the World,
 * 1 is gameData, 2 is the Bootstrap loader, and anything else is a plain HUD. It pauses and
 * resumes sound and the world when the canvas is hidden or shown. When the size changes it lays
 * widgets out again. For each menu it configures the inherited virtual keypad. menuState remembers
 * the last menu opened, so an orientation change can rebuild that menu's keypad.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends VirtualKeypad
{
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, vibrate does nothing, and each
     * notify method returns early when the state already matches.
     */
    public static boolean isPaused;
    public static GameCanvas instance;
    public static Display display;
    public boolean isPainting;
    /**
     * The last menu opened through the show*Menu methods, from 0 to 4. It is -1 from the static
     * initialiser until a menu is opened.
     */
    public static int menuState;
    /**
     * Counts HUD icon draws. Only its value modulo 12 is used.
     */
    private static int animFrame;
    /**
     * While this is false, keyPressed drops every key.
     */
    protected static boolean inputEnabled;
    
    public GameCanvas() {
        this.isPainting = false;
        // This static handle is used by every show*Menu method, so no menu can be opened before a
        // GameCanvas has been built.
        instance = this;
    }
    
    /**
     * isPainting drops a paint that arrives while one is still running; it is cleared however the
     * paint ends.
     */
    public final void paint(final Graphics graphics) {
        if (this.isPainting) {
            return;
        }
        this.isPainting = true;
        try {
            graphics.setFont(GameState.smallFont);
            // read once: ExitThread may null GameState.world while this frame is drawn
            final World world = GameState.world;
            // If the object a mode needs is null, the mode falls through to the plain HUD branch
            // below. A mode 0 frame with no world, for example, draws the HUD.
            if (GameState.screenMode == 0 && world != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                world.draw(graphics);
                // In every branch the VirtualKeypad layer is painted after the screen's own
                // drawing.
                super.paint(graphics);
                world.endFrame();
            }
            else if (GameState.screenMode == 1 && GameState.gameData != null) {
                GameState.gameData.drawScreen(graphics);
                super.paint(graphics);
            }
            else if (GameState.screenMode == 2) {
                Bootstrap.drawLoading(graphics);
                super.paint(graphics);
            }
            else {
                drawHud(graphics);
                super.paint(graphics);
            }
        }
        finally {
            this.isPainting = false;
        }
    }
    
    public static void drawHud(final Graphics graphics) {
        GameState.updateMemoryStats();
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (GameState.menuIndex > 0 && Game.hudIcon != null) {
            // The icon cycles through frames 0 to 11 and sits 12 pixels in from the top and right
            // edges. With a 240-pixel screen and a 30-pixel frame it is placed at x 198.
            Game.hudIcon.frame = GameCanvas.animFrame % 12;
            Game.hudIcon.setPosition(GameState.screenWidth - Game.hudIcon.frameWidth - 12, 12);
            Game.hudIcon.paint(graphics);
            ++GameCanvas.animFrame;
        }
    }
    
    public final void keyPressed(int keyCode) {
        if (GameCanvas.inputEnabled) {
            // Key code -20 is treated as the right soft key and -21 is swallowed, both on press
            // and on release.
            if (keyCode == -20) {
                keyCode = GameState.softKeyRight;
            }
            if (keyCode == -21) {
                return;
            }
            final World world = GameState.world;
            if (GameState.screenMode == 0 && world != null) {
                world.onKeyDown(keyCode);
            }
            else if (GameState.screenMode == 1 && GameState.gameData != null) {
                GameState.gameData.onKeyPressed(keyCode);
            }
            else if (GameState.screenMode == 2) {
                Bootstrap.handleKey(keyCode);
            }
        }
    }
    
    /**
     * Unlike keyPressed, releases are not gated by inputEnabled. A key held while input was
     * disabled still gets its release.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == -20) {
            keyCode = GameState.softKeyRight;
        }
        if (keyCode == -21) {
            return;
        }
        final World world = GameState.world;
        if (GameState.screenMode == 0 && world != null) {
            world.onKeyUp(keyCode);
        }
        else if (GameState.screenMode == 1 && GameState.gameData != null) {
            GameState.gameData.onKeyReleased(keyCode);
        }
    }
    
    public static void vibrate(final int duration, final int mode) {
        if (!GameState.vibrateEnabled) {
            return;
        }
        // Vibrates only when vibration is on, the canvas is shown, and the request is for the current
        // screen mode.
        if (!GameCanvas.isPaused && mode == GameState.screenMode) {
            try {
                // Any exception from the device vibration call is swallowed, so a failed vibration
                // never reaches the caller.
                GameCanvas.display.vibrate(duration);
            }
            catch (Exception ex) {}
        }
    }
    
    public final void updateScreenSize() {
        GameState.screenWidth = this.getWidth();
        GameState.screenHeight = this.getHeight();
    }
    
    public final void showNotify() {
        // Because of this guard, showNotify acts once per hide. A show with no hide before it does
        // nothing, since isPaused starts false.
        if (!GameCanvas.isPaused) {
            return;
        }
        GameCanvas.isPaused = false;
        if (GameState.soundManager != null) {
            GameState.soundManager.resume();
        }
        final World world = GameState.world;
        // The world is refreshed only when it is not already active and the game is not shutting
        // down. hideNotify pauses it only when it is active.
        if (GameState.screenMode == 0 && !World.active && !GameState.shuttingDown && world != null) {
            world.refresh(false, false);
        }
    }
    
    public final void hideNotify() {
        if (GameCanvas.isPaused) {
            return;
        }
        GameCanvas.isPaused = true;
        if (GameState.soundManager != null) {
            GameState.soundManager.pause();
        }
        final World world = GameState.world;
        if (GameState.screenMode == 0 && world != null && World.active) {
            world.pause();
        }
    }
    
    public final void onLayoutHint(final int width, final int height) {
        // Nothing is laid out again if the hint matches the stored screen size.
        if (width == GameState.screenWidth && height == GameState.screenHeight) {
            return;
        }
        // The new size is read from the canvas itself, not from the hint arguments.
        this.updateScreenSize();
        if (World.hud != null) {
            // World.relayout receives the layout values World already stores, not the width and
            // height passed in.
            World.relayout(World.layoutWidth, World.layoutHeight, World.layoutMode);
            if (World.hud.panel != null) {
                World.hud.panel.layout();
            }
        }
        if (GameState.gameData != null) {
            if (GameState.gameData.topWidget != null) {
                GameState.gameData.topWidget.layout();
            }
            // Only the LEVELS screen is rebuilt in full. Other screens only lay out their top
            // widget again.
            if (GameState.gameData.screenId == Game.LEVELS) {
                GameState.gameData.rebuildLayout();
            }
            if (GameState.gameData.leftWidget != null) {
                // Both side widgets are placed below the bottom edge. For a 40 by 20 widget on a
                // 240 by 320 screen, the left one gets x 20, y 330 and the right one gets x 260, y
                // 330.
                GameState.gameData.leftWidget.setX(GameState.gameData.leftWidget.getWidth() / 2);
                GameState.gameData.leftWidget.setY(GameState.screenHeight + GameState.gameData.leftWidget.getHeight() / 2);
            }
            if (GameState.gameData.rightWidget != null) {
                GameState.gameData.rightWidget.setX(GameState.screenWidth + GameState.gameData.rightWidget.getWidth() / 2);
                GameState.gameData.rightWidget.setY(GameState.screenHeight + GameState.gameData.rightWidget.getHeight() / 2);
            }
        }
    }
    
    public static void openMenu(final int layout) {
        // Any value other than 0 to 4 opens nothing and leaves menuState unchanged.
        if (layout == 0) {
            showStartMenu();
        }
        else if (layout == 1) {
            showLevelMenu();
        }
        else if (layout == 2) {
            showShopMenu();
        }
        else if (layout == 3) {
            showStatsMenu();
        }
        else if (layout == 4) {
            showOptionsMenu();
        }
    }
    
    public final void onOrientationChanged() {
        // Reopens the current menu so its keypad setup follows the new orientation. While
        // menuState is still -1 this does nothing.
        openMenu(GameCanvas.menuState);
        if (GameCanvas.menuState == 0) {
            Bootstrap.refreshStartMenu();
        }
    }
    
    public static void showStartMenu() {
        GameCanvas.menuState = 0;
        // The start and options menus pass a count of 0 with null arrays. The other menus pass
        // six-entry arrays, chosen by the inherited portrait flag.
        GameCanvas.instance.configure(GameCanvas.instance, false, true, GameState.softKeyLeft, true, GameState.softKeyRight, 0, null, null);
    }
    
    public static void showLevelMenu() {
        GameCanvas.menuState = 1;
        if (!portrait) {
            // The two arrays are passed with the count 6, so both must keep six entries. Portrait
            // and landscape use different orders.
            GameCanvas.instance.configure(GameCanvas.instance, true, true, GameState.softKeyLeft, true, GameState.softKeyRight, 6, new int[] { -1, 0, -1, -1, -1, -1 }, new int[] { 0, GameState.keyFire, 0, 0, 0, 0 });
        }
        else {
            GameCanvas.instance.configure(GameCanvas.instance, true, true, GameState.softKeyLeft, true, GameState.softKeyRight, 6, new int[] { -1, -1, 0, -1, -1, -1 }, new int[] { 0, 0, GameState.keyFire, 0, 0, 0 });
        }
    }
    
    public static void showShopMenu() {
        GameCanvas.menuState = 2;
        if (!portrait) {
            GameCanvas.instance.configure(GameCanvas.instance, true, true, GameState.keyFire, true, GameState.softKeyRight, 6, new int[] { 3, 2, 6, 5, 7, 4 }, new int[] { GameState.keyAction2, GameState.keyFire, Canvas.KEY_POUND, Canvas.KEY_NUM0, GameState.keyAction3, GameState.softKeyRight });
        }
        else {
            GameCanvas.instance.configure(GameCanvas.instance, true, true, GameState.keyFire, true, GameState.softKeyRight, 6, new int[] { 2, 5, 4, 3, 6, 7 }, new int[] { GameState.keyFire, Canvas.KEY_NUM0, GameState.softKeyRight, GameState.keyAction2, Canvas.KEY_POUND, GameState.keyAction3 });
        }
    }
    
    public static void showStatsMenu() {
        GameCanvas.menuState = 3;
        if (!portrait) {
            // Unlike the other menus, the stats menu passes false and 0 for both soft-key
            // arguments.
            GameCanvas.instance.configure(GameCanvas.instance, true, false, 0, false, 0, 6, new int[] { 3, 2, -1, -1, 6, 1 }, new int[] { GameState.keyAction2, GameState.keyFire, 0, 0, Canvas.KEY_POUND, GameState.softKeyRight });
        }
        else {
            GameCanvas.instance.configure(GameCanvas.instance, true, false, 0, false, 0, 6, new int[] { 2, -1, 6, 3, -1, 1 }, new int[] { GameState.keyFire, 0, Canvas.KEY_POUND, GameState.keyAction2, 0, GameState.softKeyRight });
        }
    }
    
    public static void showOptionsMenu() {
        GameCanvas.menuState = 4;
        GameCanvas.instance.configure(GameCanvas.instance, true, true, GameState.softKeyLeft, true, GameState.softKeyRight, 0, null, null);
    }
    
    public final boolean isVisible() {
        // During shutdown, only the start menu still reports the canvas as visible.
        return !GameState.shuttingDown || GameCanvas.menuState == 0;
    }
    
    static {
        GameCanvas.isPaused = false;
        GameCanvas.menuState = -1;
        GameCanvas.animFrame = 0;
    }
}
