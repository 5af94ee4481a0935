/*
 * Paints and routes keys for whichever screen GameState.state selects: 0 is the menu, 1 the game,
 * 2 the splash, and any other value, or a missing menu or game object, falls to a black progress
 * screen. While midlet.inst.iaActive is set, both painting and key handling are taken over by an
 * overlay that shows an info text, then an image or spinner, with soft keys that call back into
 * midlet.inst. Static fields hold the single instance, the Display, a shared animation counter and
 * the current mode, so the static show methods reach the canvas through instance once the
 * constructor has run. showNotify and hideNotify use hidden as a guard so resume and pause fire
 * once per visibility change.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends BaseCanvas {
    /**
     * Set by hideNotify and cleared by showNotify; while true, vibrateOnChange does nothing.
     */
    public static boolean hidden = false;
    public static Display display;
    /**
     * Shared by the overlay spinner and drawProgress and advanced on each spinner draw; taken
     * modulo 12, it cycles the spinner through frames 0 to 11.
     */
    private static int animFrame = 0;
    public static MainCanvas instance;
    public boolean painting = false;
    /**
     * Stays -1 until a show method runs; refresh passes it to startMode, which ignores -1.
     */
    public static int mode = -1;
    protected static boolean inGame;

    public MainCanvas() {
        // The static show methods call startScreen through instance, so a canvas must be
        // constructed before any of them runs.
        instance = this;
    }


    public final void paint(final Graphics graphics) {
        if (midlet.inst.iaActive) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(255, 255, 255);
            // First overlay phase: the text is drawn, the right soft key uses frame 83, and the
            // left soft key with frame 84 appears only for the workshop variant.
            if (midlet.inst.iaShowFirstInfo) {
                TextRenderer.drawText(graphics, midlet.inst.iaInfoString, GameState.screenWidth / 2, 10, GameState.screenWidth / 2, 2);
                if (midlet.inst.iaWorkshopAD) {
                    Sprites.softKey.frame = 84;
                    Sprites.softKey.setPosition(3, this.getHeight() - Sprites.softKey.height - 5);
                    Sprites.softKey.draw(graphics);
                }
                Sprites.softKey.frame = 83;
                Sprites.softKey.setPosition(this.getWidth() - Sprites.softKey.width - 5, this.getHeight() - Sprites.softKey.height - 5);
                Sprites.softKey.draw(graphics);
            } else {
                Sprites.softKey.frame = 84;
                Sprites.softKey.setPosition(3, this.getHeight() - Sprites.softKey.height - 5);
                Sprites.softKey.draw(graphics);
                // After the info phase the left soft key is always drawn; the image is centred and
                // the right key added only once loading is done and the image is non-null,
                // otherwise a centred spinner animates while loading.
                if (midlet.inst.iaImageLoaded) {
                    if (midlet.inst.iaImage != null) {
                        graphics.drawImage(midlet.inst.iaImage, this.getWidth() / 2 - midlet.inst.iaImage.getWidth() / 2, this.getHeight() / 2 - midlet.inst.iaImage.getHeight() / 2, 0);
                        Sprites.softKey.frame = 83;
                        Sprites.softKey.setPosition(this.getWidth() - Sprites.softKey.width - 5, this.getHeight() - Sprites.softKey.height - 5);
                        Sprites.softKey.draw(graphics);
                    }
                } else if (Sprites.spinner != null) {
                    Sprites.spinner.frame = MainCanvas.animFrame % 0xC;
                    Sprites.spinner.setPosition(GameState.screenWidth / 2 - Sprites.spinner.width / 2, GameState.screenHeight / 2 - Sprites.spinner.height / 2);
                    Sprites.spinner.draw(graphics);
                    ++MainCanvas.animFrame;
                }
                TextRenderer.drawText(graphics, midlet.inst.iaAD, GameState.screenWidth / 2, 5, GameState.screenWidth - 10, 2);
            }
            // Returning here skips the normal screens and leaves the painting flag untouched.
            return;
        }
        // Guards against re-entrant paint: a nested call draws nothing rather than drawing a
        // screen half-way through another paint.
        if (this.painting) {
            return;
        }
        this.painting = true;
        graphics.setFont(GameState.font);
        if (GameState.state == 0 && GameState.menu != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.menu.draw(graphics);
            // BaseCanvas.paint runs after the screen is drawn so its output lands on top; the
            // menu's endFrame comes last.
            super.paint(graphics);
            GameState.menu.endFrame();
        } else if (GameState.state == 1 && GameState.game != null) {
            GameState.game.draw(graphics);
            super.paint(graphics);
        } else if (GameState.state == 2) {
            Splash.draw(graphics);
            super.paint(graphics);
        } else {
            drawProgress(graphics);
            super.paint(graphics);
        }
        this.painting = false;
    }

    public static void drawProgress(final Graphics graphics) {
        // Refreshed first so the screen size and progress fields read below are current.
        GameState.refresh();
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (GameState.progressValue > 0) {
            if (Sprites.progressBar != null) {
                // The total is picked by phase, index 0 in the first phase and 1 after it; with
                // progressValue 30 and a total of 60 the frame is 30 * 12 / 60 = 6. When
                // progressValue is 0 or less only the black fill is drawn.
                final int frame = GameState.progressValue * 0xC / GameState.progressTotals[GameState.isFirstPhase ? 0 : 1];
                Sprites.progressBar.frame = frame;
                Sprites.progressBar.setPosition(GameState.screenWidth - Sprites.progressBar.width - 12, 12);
                Sprites.progressBar.draw(graphics);
            } else if (Sprites.spinner != null) {
                Sprites.spinner.frame = MainCanvas.animFrame % 0xC;
                Sprites.spinner.setPosition(GameState.screenWidth - Sprites.spinner.width - 12, 12);
                Sprites.spinner.draw(graphics);
                ++MainCanvas.animFrame;
            }
        }
    }

    @Override
    public final void keyPressed(int n) {
        if (midlet.inst.iaActive) {
            if (midlet.inst.iaShowFirstInfo) {
                // Fire or select ends the info phase and starts either the start or the workshop
                // advert, depending on iaWorkshopAD.
                if (n == GameState.keyFire || n == GameState.keySelect) {
                    midlet.inst.iaShowFirstInfo = false;
                    if (!midlet.inst.iaWorkshopAD) {
                        midlet.inst.iaShowStartAD();
                    } else {
                        midlet.inst.iaShowWorkshopAD();
                    }
                    this.repaint();
                }
                // In the workshop variant the soft keys close the whole overlay by clearing
                // iaActive, so later paints and keys go to the normal screens.
                if (midlet.inst.iaWorkshopAD && (n == GameState.keyLeftSoft || n == GameState.keyRightSoft)) {
                    midlet.inst.iaShowFirstInfo = false;
                    midlet.inst.iaActive = false;
                    this.repaint();
                }
            } else {
                // A click is sent only when an image is present; a soft key skips at any time in
                // this phase.
                if (midlet.inst.iaImage != null && (n == GameState.keyFire || n == GameState.keySelect)) {
                    midlet.inst.iaClick();
                }
                if (n == GameState.keyLeftSoft || n == GameState.keyRightSoft) {
                    midlet.inst.iaSkip();
                }
            }
            return;
        }
        // Presses reach the screens only once inGame is set; the splash screen (state 2) gets
        // presses but no releases.
        if (inGame) {
            // key code -20 acts as fire, -21 is ignored
            if (n == -20) {
                n = GameState.keyFire;
            }
            if (n == -21) {
                return;
            }
            if (GameState.state == 0 && GameState.menu != null) {
                GameState.menu.keyPressed(n);
            } else if (GameState.state == 1 && GameState.game != null) {
                GameState.game.keyPressed(n);
            } else if (GameState.state == 2) {
                Splash.handleKey(n);
            }
        }
    }

    @Override
    public final void keyReleased(int n) {
        // Releases are dropped during the overlay; unlike keyPressed there is no inGame check, and
        // -20 and -21 get the same mapping as in keyPressed.
        if (midlet.inst.iaActive) {
            return;
        }
        if (n == -20) {
            n = GameState.keyFire;
        }
        if (n == -21) {
            return;
        }
        if (GameState.state == 0 && GameState.menu != null) {
            GameState.menu.keyReleased(n);
        } else if (GameState.state == 1 && GameState.game != null) {
            GameState.game.keyReleased(n);
        }
    }

    public static void vibrateOnChange(final int n, final int n2) {
        // Vibrates for 200 ms only when vibration is enabled, the canvas is visible and n2 equals
        // the current state; any exception from vibrate is dropped so the caller carries on.
        if (GameState.vibrateEnabled && !MainCanvas.hidden && n2 == GameState.state) {
            try {
                MainCanvas.display.vibrate(200);
            } catch (Exception ex) {
            }
        }
    }

    public final void updateSize() {
        GameState.screenWidth = this.getWidth();
        GameState.screenHeight = this.getHeight();
    }

    public final void showNotify() {
        if (!MainCanvas.hidden) {
            return;
        }
        MainCanvas.hidden = false;
        if (GameState.lifecycle != null) {
            GameState.lifecycle.resume();
        }
        // The menu is re-entered only when the state is the menu, no Scene is running and the game
        // is not paused.
        if (GameState.state == 0 && !Scene.running && !GameState.paused && GameState.menu != null) {
            GameState.menu.enter(false, false);
        }
    }

    public final void hideNotify() {
        if (MainCanvas.hidden) {
            return;
        }
        MainCanvas.hidden = true;
        if (GameState.lifecycle != null) {
            GameState.lifecycle.pause();
        }
        // The menu is paused only if a Scene is running at the moment of hiding.
        if (GameState.state == 0 && GameState.menu != null && Scene.running) {
            GameState.menu.pause();
        }
    }

    public final void onSizeChanged(final int n, final int n2) {
        // Returns at once when both dimensions match the stored size, so repeated size notices
        // cost nothing.
        if (n == GameState.screenWidth) {
            if (n2 == GameState.screenHeight) {
                return;
            }
        }
        this.updateSize();
        if (Scene.scene != null) {
            // The scene is laid out again with its stored width, height and mode, and its view
            // reset to pick up the new size.
            Scene.layout(Scene.layoutWidth, Scene.layoutHeight, Scene.layoutMode);
            if (Scene.scene.view != null) {
                Scene.scene.view.reset();
            }
        }
        if (GameState.game != null) {
            if (GameState.game.view != null) {
                GameState.game.view.reset();
            }
            // Only stage 34 reloads its layout on resize.
            if (GameState.game.stage == 34) {
                GameState.game.reloadLayout();
            }
            if (GameState.game.panel != null) {
                // The panel is centred half its width in from the left with its centre just below
                // the bottom edge; for a 240x320 screen and a 100x40 panel that is x 50, y 340.
                // The header is placed the same way past the right edge.
                GameState.game.panel.setX(GameState.game.panel.getWidth() / 2);
                GameState.game.panel.setY(GameState.screenHeight + GameState.game.panel.getHeight() / 2);
            }
            if (GameState.game.header != null) {
                GameState.game.header.setX(GameState.screenWidth + GameState.game.header.getWidth() / 2);
                GameState.game.header.setY(GameState.screenHeight + GameState.game.header.getHeight() / 2);
            }
        }
    }

    /**
     * Values 0 to 4 open the menu, settings, scores, help and credits; any other value, including
     * the initial -1, does nothing.
     */
    public static void startMode(final int n) {
        if (n == 0) {
            showMenu();
            return;
        }
        if (n == 1) {
            showSettings();
            return;
        }
        if (n == 2) {
            showScores();
            return;
        }
        if (n == 3) {
            showHelp();
            return;
        }
        if (n == 4) {
            showCredits();
        }
    }

    public final void refresh() {
        // Re-opens the screen for the current mode.
        startMode(MainCanvas.mode);
        if (midlet.inst.iaActive) {
            return;
        }
    }

    public static void showMenu() {
        // Unlike the other show methods, this one does not check iaActive before switching mode.
        MainCanvas.mode = 0;
        instance.startScreen(instance, false, true, -1, GameState.keyLeftSoft, true, -1, GameState.keyFire, -1, 0, null, null, 0, null, null, 0, 0, false, 0);
    }

    public static void showSettings() {
        if (midlet.inst.iaActive) {
            return;
        }
        MainCanvas.mode = 1;
        // wideLayout comes from BaseCanvas and picks between two six-entry arrangements; the two
        // arrays are paired entry by entry and match the count 6 passed before them.
        final boolean wideLayout = MainCanvas.wideLayout;
        if (wideLayout) {
            instance.startScreen(instance, true, true, -1, GameState.keyLeftSoft, true, -1, GameState.keyFire, -1, 6, new int[] { -1, 0, -1, -1, -1, -1 }, new int[] { 0, 53, 0, 0, 0, 0 }, 0, null, null, 0, 0, false, 0);
        } else {
            instance.startScreen(instance, true, true, -1, GameState.keyLeftSoft, true, -1, GameState.keyFire, -1, 6, new int[] { -1, -1, 0, -1, -1, -1 }, new int[] { 0, 0, 53, 0, 0, 0 }, 0, null, null, 0, 0, false, 0);
        }
    }

    public static void showScores() {
        if (midlet.inst.iaActive) {
            return;
        }
        MainCanvas.mode = 2;
        final boolean wideLayout = MainCanvas.wideLayout;
        if (wideLayout) {
            // Scores passes 53 where the menu passes keyLeftSoft, and each layout pairs its own
            // order of entries with keys.
            instance.startScreen(instance, true, true, -1, 53, true, -1, GameState.keyFire, -1, 6, new int[] { 3, 2, 6, 5, 7, 4 }, new int[] { GameState.keyOption, 53, 35, 48, 57, GameState.keyFire }, 0, null, null, 0, 0, false, 0);
        } else {
            instance.startScreen(instance, true, true, -1, 53, true, -1, GameState.keyFire, -1, 6, new int[] { 2, 5, 4, 3, 6, 7 }, new int[] { 53, 48, GameState.keyFire, GameState.keyOption, 35, 57 }, 0, null, null, 0, 0, false, 0);
        }
    }

    public static void showHelp() {
        if (midlet.inst.iaActive) {
            return;
        }
        MainCanvas.mode = 3;
        final boolean wideLayout = MainCanvas.wideLayout;
        if (wideLayout) {
            // Help passes false for the flags that the other screens set to true, with 0 for the
            // keys that follow them.
            instance.startScreen(instance, true, false, -1, 0, false, -1, 0, -1, 6, new int[] { 3, 2, -1, -1, 6, 1 }, new int[] { GameState.keyOption, 53, 0, 0, 35, GameState.keyFire }, 0, null, null, 0, 0, false, 0);
        } else {
            instance.startScreen(instance, true, false, -1, 0, false, -1, 0, -1, 6, new int[] { 2, -1, 6, 3, -1, 1 }, new int[] { 53, 0, 35, GameState.keyOption, 0, GameState.keyFire }, 0, null, null, 0, 0, false, 0);
        }
    }

    public static void showCredits() {
        if (midlet.inst.iaActive) {
            return;
        }
        MainCanvas.mode = 4;
        final boolean wideLayout = MainCanvas.wideLayout;
        // Same soft key and fire setup as showMenu, with mode 4 recorded.
        instance.startScreen(instance, true, true, -1, GameState.keyLeftSoft, true, -1, GameState.keyFire, -1, 0, null, null, 0, null, null, 0, 0, false, 0);
    }

    @Override public final boolean canRun() {
        // Returns false only while the game is paused and the mode is not the menu.
        if (GameState.paused && MainCanvas.mode != 0) {
            return false;
        }
        return true;
    }
}
