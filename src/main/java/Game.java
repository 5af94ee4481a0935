/*
 * Runs the menu screens and the hand-off into and out of a level. initialize reads the saved
 * upgrades and settings from two persistent stores, counts the maps and shows the title. After
 * that, setScreen picks the texts and layout, drawScreen paints the current screen every frame,
 * and onKeyPressed routes keys by screenId. Starting a level marks GameState.shuttingDown and runs
 * GameStartThread; setMode(0) during play runs ExitThread, and resumeGame returns to the menus.
 * Live upgrade arrays are static and are copied into GameState by saveProgress before each
 * autosave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menus and the start and end of a level (GameState.gameData). Screens: the title, the main
 * menu (0), the result of a won level (13), the level select (34), the shop and the options.
 * Menu texts are ^N~ tags resolved from /lang.txt.
 */
public final class Game
{
    /**
     * Values of screenId; setScreen, drawScreen and onKeyPressed each branch on them.
     */
    public static final int MAIN = 0, TITLE = 1, RESULT = 13, SHOP = 20, OPTIONS = 21, LEVELS = 34;
    /**
     * Main-menu row ids. rows holds the last six or five of them, so hiding Continue drops only id
     * 0.
     */
    private static final int CONTINUE = 0, NEW_GAME = 1, LEVEL_SELECT = 2, SHOP_ROW = 3, OPTIONS_ROW = 4, EXIT = 5;

    /**
     * Spinner drawn during the entering animation while loadStep is above 0.
     */
    public static AnimatedSprite hudIcon;
    /**
     * Live values (14 stats, 11 shop levels indexed like ItemTypes, 6 equipment). saveProgress
     * copies them into GameState.
     */
    public static int[] statValues, equipValues, itemValues;
    public static int progressCounter;
    /**
     * Number of consecutive maps found from map 0, set by loadResources.
     */
    public static int levelCount;
    public int screenId;
    public int nextStage;
    /**
     * Above 0 while the entering animation runs; drawScreen advances it and clears it after 8, and
     * keys are ignored meanwhile.
     */
    public int loadStep;
    /**
     * Selected row, or the selected level index on the level screen.
     */
    public int cursor;
    public int totalBonus;
    /**
     * Stays 1 once scheduleBonus has started its thread, so the thread starts only once.
     */
    public int bonusTimer;
    public AnimatedMenuItem topWidget, leftWidget, rightWidget;

    private boolean active;
    /**
     * 1 while a level is being played; isPlaying tests it.
     */
    private int mode;
    private int selectedLevel;
    private boolean won;
    private World stage;
    private int[] rows;
    /**
     * Level grid columns and cells per page. They start at 1 so the divisions by them work before
     * rebuildLayout first runs.
     */
    private int columns = 1, pageSize = 1;
    /**
     * Frames left to show the "+bonus" notice.
     */
    private int bonusNotice;
    /**
     * Passed to GameCanvas.openMenu: 0 on the title, 4 on the result, 1 elsewhere.
     */
    private int layout;

    public Game() {
    }

    /**
     * Runs on the start-up thread after the fonts and trap tables. The saved inventory and the
     * progress replace the defaults only when their stores load with a valid key.
     */
    public void initialize() {
        GameState.initGame();
        Localizer.loadStrings();
        GameState.loadSounds();
        final PersistentStore save = new PersistentStore("btautosave", true);
        try {
            // Every read happens before the first GameState assignment, so any failing read leaves
            // all of initGame's defaults in place.
            final int coins = save.getInt("btcoins");
            final int[] stats = read(save, "wcount", 14), items = read(save, "sk", 11), equip = read(save, "picount", 6);
            GameState.money = save.getInt("bm");
            GameState.coins = coins;
            GameState.eventCounter = coins;
            updateCounter(GameState.eventCounter + this.totalBonus);
            GameState.savedStats = stats;
            GameState.savedUpgrades = items;
            GameState.savedItems = equip;
            // Separate copies, so shop changes touch the saved arrays only when saveProgress
            // copies them back.
            statValues = copy(stats);
            itemValues = copy(items);
            equipValues = copy(equip);
        }
        catch (Exception ex) {}
        save.close();
        final PersistentStore progress = new PersistentStore("btprogress", true);
        // Fields are assigned as they are read, so a failure partway keeps the values read so far
        // and the defaults for the rest.
        try {
            GameState.unlockedLevel = progress.getInt("lvl");
            GameState.hasSaveData = progress.getBoolean("save");
            GameState.musicOn = progress.getBoolean("mon");
            GameState.musicVolume = progress.getInt("mv");
            GameState.sfxOn = progress.getBoolean("son");
            GameState.sfxVolume = progress.getInt("sv");
            GameState.vibrateEnabled = progress.getBoolean("vib");
        }
        catch (Exception ex) {}
        progress.close();
        hudIcon = GameState.loadSprite("gfx/loading.png", 16, 16);
        this.topWidget = new AnimatedMenuItem("");
        this.leftWidget = new AnimatedMenuItem("");
        this.leftWidget.anchor = 1;
        this.rightWidget = new AnimatedMenuItem("");
        this.rightWidget.anchor = 2;
        loadResources();
        this.setScreen(TITLE);
    }

    /**
     * Reads keys formed as key plus index, e.g. "sk0".."sk10" for count 11. A single failed getInt
     * throws and discards the whole array.
     */
    private static int[] read(final PersistentStore store, final String key, final int count) throws StoreException {
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i) {
            values[i] = store.getInt(new StringBuffer(key).append(i).toString());
        }
        return values;
    }

    static int[] copy(final int[] values) {
        final int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    /**
     * Keeps the level reached, the continue flag and the options; the autosave store cannot hold
     * them, since every autosave replaces its whole contents.
     */
    public static void saveSettings() {
        final PersistentStore store = new PersistentStore("btprogress", false);
        store.putLong("lvl", GameState.unlockedLevel);
        store.putBoolean("save", GameState.hasSaveData);
        store.putBoolean("mon", GameState.musicOn);
        store.putLong("mv", GameState.musicVolume);
        store.putBoolean("son", GameState.sfxOn);
        store.putLong("sv", GameState.sfxVolume);
        store.putBoolean("vib", GameState.vibrateEnabled);
        store.save();
        store.close();
    }

    /**
     * Activating also schedules the bonus, which scheduleBonus lets happen only once.
     */
    public void setActive(final boolean a) {
        this.active = a;
        if (a) {
            scheduleBonus(this);
        }
    }

    // ---- text helpers: the bitmap font, or the system font while it is empty

    /**
     * Replaces every ^N~ tag with entry N of /lang.txt.
     */
    public static String localize(String text) {
        int start;
        int end;
        // Loops until no tag remains. With the marker '^', "^56~" becomes Localizer entry 56. The
        // text between marker and '~' must be digits, or parseInt throws.
        while ((start = text.indexOf(BitmapFont.tagMarker)) >= 0 && (end = text.indexOf('~', start)) > start) {
            text = new StringBuffer().append(text.substring(0, start)).append(Localizer.getString(Integer.parseInt(text.substring(start + 1, end)))).append(text.substring(end + 1)).toString();
        }
        return text;
    }

    /**
     * The bitmap font counts only when loaded with a positive height; otherwise the system
     * smallFont draws, in white.
     */
    private static boolean bitmapFont() {
        return GameState.font != null && GameState.font.height() > 0;
    }

    public static int textWidth(final String text) {
        return bitmapFont() ? GameState.font.stringWidth(text) : GameState.smallFont.stringWidth(text);
    }

    public static int textHeight() {
        return bitmapFont() ? GameState.font.height() : GameState.smallFont.getHeight();
    }

    /**
     * anchor 0 = left, 1 = right, 2 = centred on x; y is the top of the line.
     */
    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        if (bitmapFont()) {
            GameState.font.drawText(g, text, x, y, -1, anchor);
            return;
        }
        g.setFont(GameState.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | (anchor == 0 ? Graphics.LEFT : anchor == 1 ? Graphics.RIGHT : Graphics.HCENTER));
    }

    // ---- screens

    public void setScreen(final int id) {
        this.screenId = id;
        // Each screen change resets the cursor and the default title, soft keys and layout before
        // the branches override them.
        this.cursor = 0;
        String title = "Melon Battle";
        String left = "^56~";
        String right = "^57~";
        this.layout = 1;
        if (id == TITLE) {
            right = "^55~";
            this.layout = 0;
        } else if (id == MAIN) {
            // Continue shows once there is progress; the rows are swapped in whole, since the
            // paint thread reads them.
            final int count = GameState.hasSaveData || GameState.unlockedLevel > 0 ? 6 : 5;
            final int[] shown = new int[count];
            for (int i = 0; i < count; ++i) {
                shown[i] = EXIT - count + 1 + i;
            }
            this.rows = shown;
            // Restores the last main-menu row, unless it is past the end of the shorter list.
            this.cursor = GameState.selectedMenu < count ? GameState.selectedMenu : 0;
            right = "^55~";
        } else if (id == LEVELS) {
            title = "^52~";
            // The level cursor starts at the last selected level; rebuildLayout clamps it to the
            // available maps.
            this.cursor = this.selectedLevel;
        } else if (id == SHOP) {
            title = "^53~";
            left = "^68~";
        } else if (id == OPTIONS) {
            title = "^54~";
        } else if (id == RESULT) {
            // The result title is the tag numbered nextStage, e.g. nextStage 70 gives "^70~".
            title = new StringBuffer("^").append(this.nextStage).append("~").toString();
            this.layout = 4;
        }
        this.topWidget.setText(localize(title));
        this.topWidget.layout();
        this.leftWidget.setText(localize(left));
        this.leftWidget.layout();
        this.rightWidget.setText(localize(right));
        this.rightWidget.layout();
        // Runs after the cursor is set, so the level page follows the cursor.
        this.rebuildLayout();
        GameCanvas.openMenu(this.layout);
        GameState.soundManager.play(GameState.openSound, 0);
    }

    /**
     * The level grid depends on the screen size: columns of 40 px, rows of 40 px below the title.
     */
    public void rebuildLayout() {
        // Example: a 240x320 screen gives (240-20)/40 = 5 columns and (320-80)/40 = 6 rows, so 30
        // levels per page. 31 levels then give 2 pages.
        this.columns = Math.max(1, (GameState.screenWidth - 20) / 40);
        this.pageSize = this.columns * Math.max(1, (GameState.screenHeight - 80) / 40);
        if (this.screenId == LEVELS) {
            GameState.maxPages = (byte) ((levelCount + this.pageSize - 1) / this.pageSize);
            // With no maps the cursor first becomes -1, then the next check lifts it to 0.
            if (this.cursor >= levelCount) {
                this.cursor = levelCount - 1;
            }
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            GameState.menuPage = (byte) (this.cursor / this.pageSize);
        }
    }

    public void drawScreen(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        final int w = GameState.screenWidth;
        // Row height is the text height plus 4. Rows run from below the title to one line above
        // the soft keys.
        final int line = textHeight() + 4;
        final int top = line + 8;
        final int bottom = GameState.screenHeight - line - 4;
        String[] texts = null;
        if (this.screenId == TITLE) {
            texts = new String[] { GameState.playerName, "", new StringBuffer("v").append(GameState.appVersion).toString() };
        } else if (this.screenId == MAIN) {
            final int[] rows = this.rows;
            texts = new String[rows.length];
            for (int i = 0; i < texts.length; ++i) {
                // Row labels: CONTINUE uses ^51~, NEW_GAME uses ^50~, and the others use 50+id,
                // e.g. SHOP_ROW gives ^53~.
                texts[i] = new StringBuffer("^").append(50 + (rows[i] == CONTINUE ? 1 : rows[i] == NEW_GAME ? 0 : rows[i])).append("~").toString();
            }
            // The counter takes the bottom line, so the menu rows end one line higher (see the
            // bottom passed to drawRows).
            drawText(g, new StringBuffer(localize("^73~")).append(": ").append(progressCounter).toString(), w / 2, bottom - line, 2);
        } else if (this.screenId == LEVELS) {
            this.drawLevels(g, top);
        } else if (this.screenId == SHOP) {
            drawText(g, new StringBuffer(localize("^60~")).append(": ").append(GameState.money).toString(), w / 2, top, 2);
            texts = new String[11];
            for (int i = 0; i < 11; ++i) {
                // Each shop row shows name, owned level / top level, and cost, cut to the screen
                // width minus 16.
                texts[i] = GameState.truncateText(new StringBuffer(ItemTypes.getItemName(i)).append(" ").append(itemValues[i]).append("/").append(ItemTypes.getItemLevel(i)).append("  ").append(ItemTypes.getItemCost(i)).toString(), w - 16, GameState.font);
            }
        } else if (this.screenId == OPTIONS) {
            texts = new String[5];
            for (int i = 0; i < 5; ++i) {
                texts[i] = this.optionText(i);
            }
        } else if (this.screenId == RESULT) {
            texts = new String[] { "^72~", new StringBuffer("^60~: ").append(GameState.money).toString(), GameState.playerName };
        }
        if (texts != null) {
            // Shop rows start one line lower, below the money line.
            this.drawRows(g, texts, this.screenId == SHOP ? top + line : top, this.screenId == MAIN ? bottom - line : bottom, line);
        }
        if (this.bonusNotice > 0) {
            // Counts down once per painted frame; onBonus sets 40 frames.
            this.bonusNotice--;
            drawText(g, new StringBuffer("+").append(this.getBonus()).toString(), w - 4, top, 1);
        }
        this.topWidget.update();
        this.topWidget.draw(g);
        this.leftWidget.update();
        this.leftWidget.draw(g);
        this.rightWidget.update();
        this.rightWidget.draw(g);
        // The entering animation: the spinner turns for a few frames and input waits.
        if (this.loadStep > 0) {
            if (hudIcon != null) {
                // The spinner frame follows loadStep, which runs from 1 to 8 before clearing.
                hudIcon.frame = this.loadStep % 12;
                hudIcon.setPosition(w - hudIcon.frameWidth - 12, 12);
                hudIcon.paint(g);
            }
            if (++this.loadStep > 8) {
                this.loadStep = 0;
                // A negative cursor is lifted to 0 once the animation ends.
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
            }
        }
    }

    /**
     * Draws the rows that fit between top and bottom, scrolled so the cursor row shows; the cursor
     * row is highlighted on the menu screens.
     */
    private void drawRows(final Graphics g, final String[] texts, final int top, final int bottom, final int line) {
        // At least one row is shown. The first row keeps the cursor centred but never leaves empty
        // space at the end. Example: 11 rows, 6 shown, cursor 9 gives min(9-3, 11-6) = 5, so rows
        // 5..10 are drawn.
        final int shown = Math.max(1, (bottom - top) / line);
        final int first = Math.max(0, Math.min(this.cursor - shown / 2, texts.length - shown));
        // The title and result screens list plain lines with no cursor marker.
        final boolean menu = this.screenId != TITLE && this.screenId != RESULT;
        for (int i = first; i < texts.length && i < first + shown; ++i) {
            String text = texts[i];
            if (menu && i == this.cursor) {
                text = new StringBuffer(bitmapFont() ? GameState.font.highlightTag : "").append("> ").append(text).toString();
            }
            // Localized after the marker is added, so tags inside the row text still resolve.
            drawText(g, localize(text), GameState.screenWidth / 2, top + (i - first) * line, 2);
        }
    }

    /**
     * Rows 0..4 match the rows of changeOption; any other row shows vibration.
     */
    private String optionText(final int row) {
        final String on = "^66~", off = "^67~";
        switch (row) {
            case 0: return new StringBuffer("^61~: ").append(GameState.musicOn ? on : off).toString();
            case 1: return new StringBuffer("^62~: ").append(GameState.musicVolume).toString();
            case 2: return new StringBuffer("^63~: ").append(GameState.sfxOn ? on : off).toString();
            case 3: return new StringBuffer("^64~: ").append(GameState.sfxVolume).toString();
            default: return new StringBuffer("^65~: ").append(GameState.vibrateEnabled ? on : off).toString();
        }
    }

    private void drawLevels(final Graphics g, final int top) {
        final int first = GameState.menuPage * this.pageSize;
        // Cells sit 40 px apart from x=20 and show the level number, or "x" in grey when locked;
        // the cursor cell is yellow. Example: 5 columns, offset 7 gives x=100, y=top+40.
        for (int n = first; n < levelCount && n < first + this.pageSize; ++n) {
            final int x = 20 + (n - first) % this.columns * 40;
            final int y = top + (n - first) / this.columns * 40;
            final boolean locked = n > GameState.unlockedLevel;
            g.setColor(n == this.cursor ? 0xFFFF00 : locked ? 0x606060 : 0x40A040);
            g.drawRect(x, y, 34, 34);
            drawText(g, locked ? "x" : String.valueOf(n + 1), x + 17, y + 17 - textHeight() / 2, 2);
        }
        // A hint two lines above the bottom explains a locked cursor level.
        if (this.cursor >= 0 && this.cursor > GameState.unlockedLevel) {
            drawText(g, localize("^59~"), GameState.screenWidth / 2, GameState.screenHeight - (textHeight() + 4) * 2 - 4, 2);
        }
    }

    // ---- keys

    public void onKeyPressed(final int code) {
        // Keys are dropped while inactive, during the entering animation, or while
        // GameState.inputLocked is set.
        if (!this.active || this.loadStep > 0 || GameState.inputLocked) {
            return;
        }
        int action = 0;
        try {
            // getGameAction can throw for a code with no game action; action then stays 0.
            action = GameState.gameCanvas.getGameAction(code);
        }
        catch (Exception ex) {}
        // Select is fire, the left soft key or the FIRE action. Back is only the right soft key,
        // which leaves the app from the title and main menu.
        final boolean select = code == GameState.keyFire || code == GameState.softKeyLeft || action == Canvas.FIRE;
        final boolean back = code == GameState.softKeyRight;
        final int dy = code == GameState.keyUp || action == Canvas.UP ? -1 : code == GameState.keyDown || action == Canvas.DOWN ? 1 : 0;
        final int dx = code == GameState.keyLeft || action == Canvas.LEFT ? -1 : code == GameState.keyRight || action == Canvas.RIGHT ? 1 : 0;
        if (this.screenId == TITLE) {
            if (select) {
                this.setScreen(MAIN);
            } else if (back) {
                midlet.inst.exit();
            }
        } else if (this.screenId == MAIN) {
            if (dy != 0) {
                // Wraps at both ends, e.g. cursor 0 moving up with 6 rows goes to 5.
                this.cursor = (this.cursor + dy + this.rows.length) % this.rows.length;
                GameState.selectedMenu = (byte) this.cursor;
            } else if (back) {
                midlet.inst.exit();
            } else if (select) {
                this.choose(this.rows[this.cursor]);
            }
        } else if (this.screenId == LEVELS) {
            if (dx != 0 || dy != 0) {
                // Left and right move one cell, up and down move one row of columns. Example: 5
                // columns, cursor 3 moving down gives 8. Moves outside 0..levelCount-1 are
                // ignored, and a sideways move at a row end continues on the next row.
                final int next = this.cursor + dx + dy * this.columns;
                if (next >= 0 && next < levelCount) {
                    this.cursor = next;
                    GameState.menuPage = (byte) (next / this.pageSize);
                }
            } else if (back) {
                this.setScreen(MAIN);
            } else if (select) {
                if (this.cursor > GameState.unlockedLevel) {
                    GameState.soundManager.play(GameState.deniedSound, 0);
                } else {
                    this.startLevel(this.cursor);
                }
            }
        } else if (this.screenId == SHOP) {
            if (dy != 0) {
                this.cursor = (this.cursor + dy + 11) % 11;
            } else if (back) {
                this.setScreen(MAIN);
            } else if (select) {
                this.buy(this.cursor);
            }
        } else if (this.screenId == OPTIONS) {
            if (dy != 0) {
                this.cursor = (this.cursor + dy + 5) % 5;
            } else if (back) {
                saveSettings();
                this.setScreen(MAIN);
            } else if (dx != 0 || select) {
                // Select passes 0 and left/right pass dx. Toggle rows ignore delta, so any of
                // these flips them.
                this.changeOption(this.cursor, select ? 0 : dx);
            }
        } else if (this.screenId == RESULT) {
            if (select || back) {
                // Moves to the next level, capped at the last map, and returns to level select.
                this.selectedLevel = Math.min(this.selectedLevel + 1, levelCount - 1);
                this.setScreen(LEVELS);
            }
        }
    }

    public void onKeyReleased(final int code) {
    }

    private void choose(final int row) {
        if (row == CONTINUE) {
            // Continue starts the furthest unlocked level, capped at the last map. Example:
            // unlocked 5 with 3 maps gives 2; with no maps, min gives -1 and max lifts it to 0.
            this.startLevel(Math.max(0, Math.min(GameState.unlockedLevel, levelCount - 1)));
        } else if (row == NEW_GAME) {
            new LoadThread(this).start();
        } else if (row == LEVEL_SELECT) {
            this.setScreen(LEVELS);
        } else if (row == SHOP_ROW) {
            this.setScreen(SHOP);
        } else if (row == OPTIONS_ROW) {
            this.setScreen(OPTIONS);
        } else {
            midlet.inst.exit();
        }
    }

    /**
     * Raises an ItemTypes entry by one level for its cost; refused at the top level or when the
     * money does not cover the cost.
     */
    public boolean buy(final int item) {
        // Refused when the entry is at its top level (ItemTypes.getItemLevel) or costs more than
        // the money held.
        if (itemValues[item] >= ItemTypes.getItemLevel(item) || GameState.money < ItemTypes.getItemCost(item)) {
            GameState.soundManager.play(GameState.deniedSound, 0);
            return false;
        }
        GameState.money -= ItemTypes.getItemCost(item);
        itemValues[item]++;
        GameState.soundManager.play(GameState.buySound, 0);
        // Every purchase snapshots the upgrades and autosaves at once.
        saveProgress(this);
        return true;
    }

    /**
     * delta 0 toggles an on/off row; volumes move in steps of 10 within 0..100.
     */
    private void changeOption(final int row, final int delta) {
        if (row == 0) {
            GameState.musicOn = !GameState.musicOn;
        } else if (row == 1) {
            // Steps of 10 clamped to 0..100, e.g. 95 up gives 100, and 0 down stays 0.
            GameState.musicVolume = Math.max(0, Math.min(100, GameState.musicVolume + delta * 10));
        } else if (row == 2) {
            GameState.sfxOn = !GameState.sfxOn;
        } else if (row == 3) {
            GameState.sfxVolume = Math.max(0, Math.min(100, GameState.sfxVolume + delta * 10));
        } else {
            GameState.vibrateEnabled = !GameState.vibrateEnabled;
        }
        GameState.soundManager.play(GameState.moveSound, 0);
    }

    private void startLevel(final int map) {
        this.selectedLevel = map;
        // The level screen is set first so it is behind the level. Clearing active and setting
        // shuttingDown blocks keys until GameStartThread takes over.
        this.setScreen(LEVELS);
        GameState.shuttingDown = true;
        this.setActive(false);
        GameState.menuIndex = 1;
        GameState.screenMode = 3;
        new GameStartThread(this).start();
    }

    // ---- level start and end

    /**
     * mode 1 enters play; mode 0 while playing leaves it through ExitThread. The mode stays 1
     * until resumeGame, since ExitThread tests isPlaying.
     */
    public void setMode(final int mode, final boolean won) {
        if (mode == 1) {
            this.mode = 1;
            GameState.shuttingDown = false;
            // A map that failed to load ends the level at once.
            if (World.gameOver) {
                this.setMode(0, false);
            }
        } else if (this.mode == 1 && !GameState.shuttingDown) {
            this.won = won;
            GameState.shuttingDown = true;
            GameState.menuIndex = 1;
            GameState.screenMode = 3;
            new ExitThread(this).start();
        }
    }

    public void beginGame() {
        // A new game counts as saved progress, so the main menu shows Continue from now on.
        GameState.hasSaveData = true;
        saveSettings();
        saveProgress(this);
        this.selectedLevel = 0;
        this.setScreen(LEVELS);
        // Skips the entering animation for the level screen.
        this.loadStep = 0;
    }

    public void reset() {
        GameState.initProgress();
        saveSettings();
    }

    public void resumeGame() {
        // Runs after a level ends: clears play mode, restores the menu screen mode and reactivates
        // key input.
        this.mode = 0;
        GameState.screenMode = 1;
        GameState.menuIndex = 0;
        this.setActive(true);
        GameCanvas.openMenu(this.layout);
    }

    public void onBonus() {
        this.bonusNotice = 40;
    }

    public int getBonus() {
        return 10;
    }

    public void addScore(final int n) {
        GameState.scoreThisRun += n;
    }

    /**
     * Stops at the first missing map, e.g. maps 0..2 present and 3 absent gives 3; never more than
     * 99.
     */
    public static void loadResources() {
        levelCount = 0;
        while (levelCount < 99 && GameState.mapExists(levelCount)) {
            levelCount++;
        }
    }

    public static void prepare() {
        GameState.soundManager.stopMusic();
        // Music is closed for good before loading; see stopMusic.
        System.gc();
    }

    /**
     * Loads the World's level, then gives the hero what the shop's upgrades add: 50 hp per Health
     * level, 5 of a weapon per weapon level, one Berserker or Invisibility per level.
     */
    public static void beginPlay() {
        // loadingMap stays true for the load. The hero gains upgrades only if the load succeeds
        // and a hero exists; the stage is stored either way.
        GameState.loadingMap = true;
        final World world = GameState.world;
        if (world.load() && World.hero != null) {
            final Creature hero = World.hero;
            hero.hp += 50 * itemValues[0];
            // Maps shop entry i to a hero stat, e.g. entry 2 to stats[0] and entry 8 to stats[11].
            // Entries 0 and 1 are skipped by the loop: 0 is health and 1 is used by prepareStage.
            final int[] weapons = { -1, -1, 0, 2, 3, 5, 7, 9, 11 };
            for (int i = 2; i < 9; ++i) {
                hero.stats[weapons[i]] += 5 * itemValues[i];
            }
            // Entries 9 and 10 add to hero levels 1 and 2.
            hero.levels[1] += itemValues[9];
            hero.levels[2] += itemValues[10];
        }
        GameState.gameData.stage = world;
        GameState.loadingMap = false;
        GameCanvas.showShopMenu();
        GameState.screenMode = 0;
        GameState.menuIndex = 0;
    }

    public static void resetProgress() {
        if (GameState.gameData != null) {
            GameState.gameData.selectedLevel = 0;
            GameState.gameData.totalBonus = 0;
        }
    }

    public static void updateCounter(final int v) {
        progressCounter = v;
    }

    /**
     * 250 plus the accumulated bonus.
     */
    public static int getMaxEnergy(final Game g) {
        return 250 + g.totalBonus;
    }

    public static void saveProgress(final Game g) {
        // Snapshots are copied, so changes made while AutoSaveThread writes do not reach what it
        // saves.
        GameState.savedStats = copy(statValues);
        GameState.savedUpgrades = copy(itemValues);
        GameState.savedItems = copy(equipValues);
        new AutoSaveThread().start();
    }

    public static void scheduleBonus(final Game g) {
        if (g.bonusTimer == 0) {
            g.bonusTimer = 1;
            new StartupThread2(g).start();
        }
    }

    public static void addBonus(final Game g, final int n) {
        GameState.coins += n;
    }

    public static int getSelectedLevel(final Game g) {
        return g.selectedLevel;
    }

    public static boolean isPlaying(final Game g) {
        return g.mode == 1;
    }

    public static World getStage(final Game g) {
        return g.stage;
    }

    public static void releaseResources(final Game g) {
        g.stage = null;
        GameState.loadingMap = false;
    }

    /**
     * A reset is needed only after a loss when GameState.canContinue is false.
     */
    public static boolean needsReset(final Game g) {
        return !g.won && !GameState.canContinue();
    }

    public static boolean hasWon(final Game g) {
        return g.won;
    }

    public static boolean checkSecondExit(final Game g) {
        return false;
    }

    /**
     * A won level unlocks the next one and pays 500, plus 500 per Money level.
     */
    public static void prepareStage(final Game g) {
        // nextStage 70 counts as a won level.
        if (g.nextStage == 70) {
            // max keeps a higher unlock when an earlier level is replayed.
            GameState.unlockedLevel = Math.max(GameState.unlockedLevel, g.selectedLevel + 1);
            // Passes 1 plus the Money upgrade level, e.g. level 2 passes 3.
            GameState.addMoney(1 + itemValues[1]);
            saveSettings();
        }
        // Progress is autosaved whether the level was won or not.
        saveProgress(g);
    }

    public static void resetInput(final Game g) {
        // Forgets the last key and its repeat, and releases the input lock, so nothing carries
        // over from the level.
        GameState.lastKey = -1;
        GameState.lastKeyRepeat = -1;
        GameState.inputLocked = false;
    }

    public static void resetState(final Game g) {
        g.bonusNotice = 0;
        GameState.pauseMenu = false;
        GameState.gameOver = false;
    }
}
