/*
 * Keeps the game's shared state in public static fields, plus the setup and helper routines that
 * fill and use them. initGame sets default keys, audio settings and a player name, then calls
 * initProgress and initStats to rebuild the progress and stat arrays held here and in Game. The
 * other helpers pack ints into big-endian byte arrays, load sprites, sounds and music, shorten
 * text to a pixel width, transliterate names, and charge or award money. Any class can read or
 * change these fields. loadSounds and playMusic use soundManager, and playMusic also uses random,
 * so those must be assigned before the calls.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Global game state and widely shared helpers: settings, key codes, progress and save arrays,
// sound ids and small text/byte utilities.
public final class GameState {
    public static boolean loaded = false;
    public static boolean started = false;
    public static boolean soundDisabled = false;
    public static StringUtil textRenderer = null;
    /**
     * The sizes 14, 6 and 11 match the stat, equipment and item arrays that initProgress and
     * initStats allocate in Game.
     */
    public static int[] statLevels = new int[14];
    public static int[] equipLevels = new int[6];
    public static int[] itemCounts = new int[11];
    public static boolean tutorialDone = false;
    public static boolean inGame = false;

    public static boolean hasSaveData = false;
    public static boolean active = true;

    public static boolean isFirstRun;
    public static String appVersion = "";
    public static boolean screenReady;
    public static String languageCode;
    public static String lastMessage;

    public static String currentTitle;
    public static long startTime;

    public static int screenMode;
    public static byte gameMode = 0;
    public static boolean paintPending;
    public static boolean shuttingDown = true;
    public static boolean inMenu = false;
    public static int menuIndex = 0;

    public static byte difficulty = 1;
    public static boolean cheatUnlocked = false;
    public static boolean tutorialShown = false;
    public static int saveSlot = 0;
    public static int lastSaveSlot = 0;

    public static GameCanvas gameCanvas;

    public static World world;
    public static Game gameData;

    public static BitmapFont font;
    public static int screenWidth;
    public static int screenHeight;
    public static Font smallFont = null;
    public static SoundManager soundManager;
    public static int moveSound;
    public static int openSound;
    public static int pain1Sound;
    public static int pain2Sound;
    public static int death1Sound;
    public static int death2Sound;
    public static int jumpSound;
    public static int buySound;
    public static int boinkSound;
    public static int eggSound;
    public static int explosionSound;
    public static int getSound;
    public static int healSound;
    public static int infectSound;
    public static int putSound;
    public static int rakeSound;
    public static int stepSound;
    public static int throwSound;
    public static int deniedSound;
    public static int thunderSound;
    /**
     * Heap figures are in thousands of bytes and are set by updateMemoryStats. The peak value only
     * ever grows.
     */
    private static int heapTotalKb = 0;
    private static int heapFreeKb = 0;
    private static int peakMemoryKb = 0;
    /**
     * Zero means the display has not been queried yet, so updateMemoryStats fills these lazily.
     */
    private static int numColors = 0;
    private static int numAlphaLevels = 0;

    /**
     * dirDx and dirDy are read together by index: 0 is (0,1), 1 is (-1,0), 2 is (0,-1) and 3 is
     * (1,0). Adding 2 modulo 4 gives the opposite direction.
     */
    public static final byte[] dirDx = new byte[]{0, -1, 0, 1};
    public static final byte[] dirDy = new byte[]{1, 0, -1, 0};

    public static int keyAction1Alt;
    public static int softKeyLeft;
    public static int softKeyRight;
    public static int clearKey;
    public static int menuKey;
    public static int keyDown;
    public static int keyLeft;
    public static int keyUp;
    public static int keyRight;
    public static int keyFire;
    public static int keyAction1;
    public static int keyAction2;
    public static int keyAction2Alt;
    public static int keyAction3;
    public static int keyAction3Alt;

    /**
     * initGame sets both to -1, which is used as the "no key" value.
     */
    public static int lastKey;
    public static int lastKeyRepeat;
    public static boolean inputLocked = false;

    public static long tickCount = 0;
    public static String keyPrefix;
    public static String reversedSeed;
    public static boolean platformEricsson;

    public static boolean soundEnabled;
    public static int musicVolume;
    public static int sfxVolume;
    public static boolean musicOn;
    public static boolean sfxOn;
    public static boolean vibrateEnabled;
    public static boolean platformChecked;

    public static String playerName;
    public static int scoreThisRun;
    public static int bestScore;
    public static int unlockedLevel;

    public static byte menuPage;
    public static byte maxPages;
    public static int eventCounter;
    public static int coins;
    public static long playTime;
    public static byte mapIndex;
    public static byte stageIndex;
    public static int[] upgradeLevels;
    public static int[] itemSlots;
    public static int[] weaponLevels;
    /**
     * upgradeUnlocked and weaponUnlocked are created by initProgress with 14 and 6 entries.
     */
    public static boolean[] upgradeUnlocked;
    public static boolean[] weaponUnlocked;

    public static int mapNumber = 0;

    public static boolean gameOver;
    public static byte selectedItem;
    public static byte selectedMenu;
    public static byte selectedOption;

    public static boolean pauseMenu;
    public static boolean ericssonMode;
    public static int maxEnergy;

    /**
     * The saved copies are allocated and filled by initStats alongside the live Game arrays.
     */
    public static int[] savedStats;
    public static int[] savedUpgrades;
    public static int[] savedItems;
    public static int money;

    public static boolean loadingMap = false;
    public static Random random;

    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;

    public static byte maxLevel = 2;

    public static byte minLevel = 3;

    /**
     * Grows with every appendLog call, and each entry is followed by a single space.
     */
    private static String logBuffer = "";

    static {
        int[] table = {91, 109};
    }

    /**
     * The highlight and normal tags are stored on the font object. bigDigits uses 14 by 17 pixel
     * frames and ends up null if the image cannot be loaded, because loadSprite returns null then.
     */
    public static void initFonts() {
        font = new BitmapFont("/font/font.png", "/font/font.txt", "/font/font.cfg");
        font.highlightTag = "`1~";
        font.normalTag = "`0~";

        BitmapFont.bigDigits = GameState.loadSprite("font/numbers_big.png", 14, 17);
        BitmapFont.initDigits();
    }

    public static void updateMemoryStats() {
        // The cast applies to the byte count before the division by 1000, so 2,048,000 bytes gives
        // 2048.
        heapTotalKb = (int) Runtime.getRuntime().totalMemory() / 1000;
        heapFreeKb = (int) Runtime.getRuntime().freeMemory() / 1000;

        // Used memory is total minus free, and peakMemoryKb keeps the largest value seen across
        // calls.
        int usedKb = heapTotalKb - heapFreeKb;
        if (usedKb > peakMemoryKb) {
            peakMemoryKb = usedKb;
        }

        // The display is queried only while the cached value is still zero. A display that reports
        // zero would be queried again on every call.
        if (numColors == 0) {
            numColors = Display.getDisplay(midlet.inst).numColors();
        }

        if (numAlphaLevels == 0) {
            numAlphaLevels = Display.getDisplay(midlet.inst).numAlphaLevels();
        }
    }

    /**
     * Restores every setting to its default and then resets progress. initStats runs after
     * initProgress and reallocates Game.statValues, equipValues and itemValues, so those end up
     * holding initStats values. The unlock flags, maxEnergy and page counters set by initProgress
     * survive.
     */
    public static void initGame() {
        screenReady = true;
        isFirstRun = false;
        // The soft and clear keys use negative codes, which cannot collide with the Canvas.KEY_NUM
        // constants because those are the positive character codes of the digits.
        softKeyLeft = -6;
        softKeyRight = -7;
        clearKey = -21;
        menuKey = -22;
        keyDown = Canvas.KEY_NUM8;
        keyLeft = Canvas.KEY_NUM4;
        keyUp = Canvas.KEY_NUM2;
        keyRight = Canvas.KEY_NUM6;
        keyFire = Canvas.KEY_NUM5;
        keyAction1 = Canvas.KEY_NUM1;
        keyAction3 = Canvas.KEY_NUM9;
        keyAction3Alt = Canvas.KEY_NUM9;
        keyAction2 = Canvas.KEY_NUM3;
        keyAction2Alt = Canvas.KEY_NUM3;
        keyAction1Alt = Canvas.KEY_NUM1;
        vibrateEnabled = true;
        unlockedLevel = 0;
        gameMode = 0;
        paintPending = false;
        scoreThisRun = 0;
        bestScore = 0;
        soundEnabled = true;
        selectedMenu = 0;
        selectedItem = 1;
        pauseMenu = false;
        selectedOption = 0;
        // Both volumes start at 40. The getters return 0 when the matching on flag is false.
        musicVolume = 40;
        sfxVolume = 40;
        musicOn = true;
        sfxOn = true;
        gameOver = false;
        lastKey = -1;
        lastKeyRepeat = -1;
        inputLocked = false;
        tickCount = 0;
        keyPrefix = "bogesobe";
        // build a 14-digit seed (zero-padded) and store it reversed
        String seed = "11111111111111";
        if ("11111111111111".equals("")) {
            seed = new StringBuffer().append(System.currentTimeMillis()).toString();
        }
        // Longer strings keep only their last 14 characters, so a 16-digit value loses its first
        // two.
        if (seed.length() > 14) {
            seed = seed.substring(seed.length() - 14, seed.length());
        }
        // Short strings get leading zeros: "1234567890123" becomes "01234567890123", which the
        // loop below reverses to "32109876543210".
        while (seed.length() < 14) {
            seed = new StringBuffer("0").append(seed).toString();
        }
        String reversed = "";
        for (int i = seed.length() - 1; i >= 0; i--) {
            reversed = new StringBuffer().append(reversed).append(seed.charAt(i)).toString();
        }
        reversedSeed = reversed;
        platformChecked = false;
        // If the platform property is missing, toLowerCase throws NullPointerException, and the
        // catch sets both flags to false.
        try {
            ericssonMode = System.getProperty("microedition.platform").toLowerCase().indexOf("ericsson") != -1;
            platformEricsson = ericssonMode;
        } catch (Exception ex) {
            ericssonMode = false;
            platformEricsson = false;
        }
        platformChecked = true;
        ericssonMode = false;
        platformEricsson = false;

        playerName = PersistentStore.getBluetoothName();
        // The name is transliterated before capitalization, so case changes apply to Latin
        // letters.
        playerName = transliterate(playerName);
        // fall back to "Player" if the name is empty
        if (playerName.equals("")) {
            playerName = "Player";
        }
        // capitalize the first character, lowercase the rest
        playerName = new StringBuffer().append(playerName.substring(0, 1).toUpperCase()).append(playerName.substring(1, playerName.length()).toLowerCase()).toString();

        initProgress();
        initStats();
    }

    /**
     * Clears progress and starts stats 0 and 3 unlocked at 40 and 10, and weapon slot 5 unlocked
     * at 3. It finishes by calling Game.resetProgress.
     */
    public static void initProgress() {
        unlockedLevel = 0;
        stageIndex = 0;
        playTime = 0;

        Game.statValues = new int[14];
        upgradeUnlocked = new boolean[14];
        for (int i = 0; i < 14; i++) {
            Game.statValues[i] = 0;
            upgradeUnlocked[i] = false;
        }
        Game.statValues[0] = 40;
        Game.statValues[3] = 10;
        upgradeUnlocked[0] = true;
        upgradeUnlocked[3] = true;

        maxEnergy = 250;
        eventCounter = 0;

        Game.itemValues = new int[11];
        for (int i = 0; i < 11; i++) {
            Game.itemValues[i] = 0;
        }

        Game.equipValues = new int[6];
        weaponUnlocked = new boolean[6];
        for (int i = 0; i < 6; i++) {
            Game.equipValues[i] = 0;
            weaponUnlocked[i] = false;
        }
        Game.equipValues[5] = 3;
        weaponUnlocked[5] = true;

        menuPage = 0;
        maxPages = 3;
        Game.resetProgress();
    }

    /**
     * Fills the live Game arrays and their saved copies from the same Trap base tables, so both
     * start equal. It expects Trap.typeBonuses to hold at least 14 entries and Trap.levelBonuses
     * at least 6.
     */
    public static void initStats() {
        Game.statValues = new int[14];
        Game.equipValues = new int[6];
        Game.itemValues = new int[11];
        coins = 0;
        Game.progressCounter = 0;
        // copy the base tables into both the live and the saved arrays
        savedStats = new int[14];
        for (int i = 0; i < 14; i++) {
            Game.statValues[i] = Trap.typeBonuses[i];
            savedStats[i] = Trap.typeBonuses[i];
        }
        money = 0;
        // savedUpgrades has 11 entries like itemValues, and savedItems has 6 like equipValues.
        savedUpgrades = new int[11];
        for (int i = 0; i < 11; i++) {
            savedUpgrades[i] = 0;
            Game.itemValues[i] = 0;
        }
        savedItems = new int[6];
        for (int i = 0; i < 6; i++) {
            Game.equipValues[i] = Trap.levelBonuses[i];
            savedItems[i] = Trap.levelBonuses[i];
        }
    }

    /**
     * Returns true for World.gameType 0 whatever the mode. For any other game type it returns true
     * only when gameMode is 1 or 2.
     */
    public static boolean canContinue() {
        if (World.gameType == 0) {
            return true;
        }
        if (gameMode != 1 && gameMode != 2) {
            return false;
        }
        return true;
    }

    /**
     * Writes the value big-endian, most significant byte first, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int x) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) x;
        bytes[2] = (byte) (x >> 8);
        bytes[1] = (byte) (x >> 16);
        bytes[0] = (byte) (x >> 24);
        return bytes;
    }

    /**
     * Reads only the first four bytes. An array shorter than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        return packBytes(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    public static int packBytes(byte a, byte b, byte c, byte d) {
        int[] ints = new int[4];
        // Masking with 255 stops negative bytes from sign-extending into the higher bits. For
        // example {-1, 0, 0, 1} gives 0xFF000001, which is -16777215. Adding gives the same result
        // as OR because the shifted ranges never overlap.
        ints[0] = a & 255;
        ints[1] = b & 255;
        ints[2] = c & 255;
        ints[3] = d & 255;
        return (ints[0] << 24) + (ints[1] << 16) + (ints[2] << 8) + ints[3];
    }

    public static byte[] intsToBytes(int[] ints) {
        // Each int takes four bytes, so the output length is ints.length shifted left by 2.
        byte[] bytes = new byte[ints.length << 2];
        int index = 0;
        for (int i = 0; i < ints.length; i++) {
            byte[] temp = intToBytes(ints[i]);
            for (int j = 0; j < 4; j++) {
                bytes[index] = temp[j];
                index++;
            }
        }
        return bytes;
    }

    public static int[] bytesToInts(byte[] bytes) {
        // Trailing bytes that do not make a full group of four are ignored: 10 bytes yield 2 ints.
        int[] ints = new int[bytes.length / 4];
        int index = 0;
        for (int i = 0; i < ints.length; i++) {
            ints[i] = packBytes(bytes[index], bytes[index + 1], bytes[index + 2], bytes[index + 3]);
            index += 4;
        }
        return ints;
    }

    /**
     * Both bounds are inclusive, so inRange(5, 0, 5, 5) is true, while any negative coordinate is
     * false.
     */
    public static boolean inRange(int x, int y, int maxX, int maxY) {
        if (x < 0 || y < 0 || x > maxX || y > maxY) {
            return false;
        }
        return true;
    }

    /**
     * A leading slash is prepended so the path resolves from the resource root. The method returns
     * null if either the image or the AnimatedSprite cannot be created, so callers must check for
     * null.
     */
    public static AnimatedSprite loadSprite(String path, int width, int height) {
        Image img;
        try {
            img = Image.createImage(new StringBuffer("/").append(path).toString());
        } catch (Exception ex) {
            return null;
        }
        try {
            return new AnimatedSprite(img, width, height);
        } catch (Exception ex2) {
            return null;
        }
    }

    /**
     * Returns without touching any sound id when sound is unsupported. Otherwise each id comes
     * from soundManager.loadSound with a flag of 0 or 1 and a number that falls from 200 to 10
     * down the list.
     */
    public static void loadSounds() {
        if (!SoundManager.soundSupported) {
            return;
        }
        explosionSound = soundManager.loadSound("/explosion.wav", 1, 200);
        jumpSound = soundManager.loadSound("/jump.wav", 1, 190);
        healSound = soundManager.loadSound("/heal.wav", 1, 180);
        openSound = soundManager.loadSound("/open.wav", 1, 170);
        deniedSound = soundManager.loadSound("/denied.wav", 1, 175);
        eggSound = soundManager.loadSound("/egg.wav", 0, 160);
        thunderSound = soundManager.loadSound("/thunder.wav", 1, 155);
        putSound = soundManager.loadSound("/put.wav", 0, 150);
        rakeSound = soundManager.loadSound("/rake.wav", 1, 140);
        infectSound = soundManager.loadSound("/infect.wav", 1, 130);
        buySound = soundManager.loadSound("/buy.wav", 0, 120);
        getSound = soundManager.loadSound("/get.wav", 0, 110);
        boinkSound = soundManager.loadSound("/boink.wav", 0, 100);
        death1Sound = soundManager.loadSound("/death1.wav", 0, 70);
        death2Sound = soundManager.loadSound("/death2.wav", 0, 70);
        pain1Sound = soundManager.loadSound("/pain1.wav", 0, 50);
        pain2Sound = soundManager.loadSound("/pain2.wav", 0, 50);
        throwSound = soundManager.loadSound("/throw.wav", 0, 30);
        moveSound = soundManager.loadSound("/move.wav", 0, 20);
        stepSound = soundManager.loadSound("/step.wav", 0, 10);
    }

    public static int getSfxVolume() {
        if (sfxOn)
            return sfxVolume;
        return 0;
    }

    public static int getMusicVolume() {
        if (musicOn)
            return musicVolume;
        return 0;
    }

    /**
     * Each entry is appended with a trailing space, and the buffer is never cleared here.
     */
    public static void appendLog(String text) {
        logBuffer = new StringBuffer().append(logBuffer).append(text).append(" ").toString();
    }

    /**
     * menuState is set to -1 before StartupThread starts.
     */
    public static void startLoading() {
        GameCanvas.menuState = -1;
        new StartupThread().start();
    }

    // shortens the text before the first tag marker so that the whole text fits maxWidth, adding "..."
    public static String truncateText(String text, int maxWidth, BitmapFont font) {
        // Text that already fits is returned unchanged, tag markup included.
        if (font.stringWidth(text) <= maxWidth) return text;
        int up = text.indexOf(BitmapFont.tagMarker);
        String tag = "";
        String tail;
        String head;
        // Everything from the first tag marker on is kept whole as the tail, and only the plain
        // head before it gets shortened.
        if (up >= 0) {
            tail = text.substring(up, text.length());
            head = text.substring(0, up);
        } else {
            tail = tag;
            head = text;
        }
        // The room left for the head is maxWidth minus the tail and the ellipsis. For 6-pixel
        // glyphs, maxWidth 40 and no tag, the limit is 40 - 0 - 18 = 22.
        int limit = (maxWidth - font.stringWidth(tail)) - font.stringWidth("...");
        String shown = "";
        for (int i = 0; i < head.length(); i++) {
            shown = new StringBuffer().append(shown).append(head.charAt(i)).toString();
            // With that limit, the fourth character brings the width to 24, which exceeds 22. That
            // character is dropped, leaving three characters plus "...". If the limit is negative,
            // only "..." and the tail remain. If the whole head fits, no ellipsis is added.
            if (font.stringWidth(shown) > limit) {
                shown = new StringBuffer().append(shown.substring(0, shown.length() - 1)).append("...").toString();
                break;
            }
        }
        return new StringBuffer().append(shown).append(tail).toString();
    }

    public static void playMusic(int which) {
        if (getMusicVolume() == 0) return;
        if (!SoundManager.musicSupported) return;
        // A value of 0 or above 2 picks music_game0 or music_game1 at random. A value of 1 or 2
        // selects file index which minus 1.
        if (which == 0 || which > 2) {
            soundManager.playMusic(new StringBuffer("/midi/music_game").append(random.nextInt(2)).append(".mid").toString(), 0);
        } else {
            soundManager.playMusic(new StringBuffer("/midi/music_game").append(which - 1).append(".mid").toString(), 0);
        }
    }

    // Cyrillic to Latin transliteration; other characters are kept
    public static String transliterate(String src) {
        String dst = "";
        for (int i = 0; i < src.length(); i++) {
            String ch;
            char c = src.charAt(i);
            if (c == 1072 || c == 1040) {
                ch = "a";
            } else if (c == 1073 || c == 1041) {
                ch = "b";
            } else if (c == 1074 || c == 1042) {
                ch = "v";
            } else if (c == 1075 || c == 1043) {
                ch = "g";
            } else if (c == 1076 || c == 1044) {
                ch = "d";
            } else if (c == 1077 || c == 1045) {
                ch = "e";
            } else if (c == 1105 || c == 1025) {
                ch = "e";
            } else if (c == 1078 || c == 1046) {
                ch = "zh";
            } else if (c == 1079 || c == 1047) {
                ch = "z";
            } else if (c == 1080 || c == 1048) {
                ch = "i";
            } else if (c == 1081 || c == 1049) {
                ch = "j";
            } else if (c == 1082 || c == 1050) {
                ch = "k";
            } else if (c == 1083 || c == 1051) {
                ch = "l";
            } else if (c == 1084 || c == 1052) {
                ch = "m";
            } else if (c == 1085 || c == 1053) {
                ch = "n";
            } else if (c == 1086 || c == 1054) {
                ch = "o";
            } else if (c == 1087 || c == 1055) {
                ch = "p";
            } else if (c == 1088 || c == 1056) {
                ch = "r";
            } else if (c == 1089 || c == 1057) {
                ch = "s";
            } else if (c == 1090 || c == 1058) {
                ch = "t";
            } else if (c == 1091 || c == 1059) {
                ch = "u";
            } else if (c == 1092 || c == 1060) {
                ch = "f";
            } else if (c == 1093 || c == 1061) {
                ch = "h";
            } else if (c == 1094 || c == 1062) {
                ch = "ts";
            } else if (c == 1095 || c == 1063) {
                ch = "ch";
            } else if (c == 1096 || c == 1064) {
                ch = "sh";
            } else if (c == 1097 || c == 1065) {
                ch = "sch";
            } else if (c == 1098 || c == 1066) {
                ch = "";
            } else if (c == 1099 || c == 1067) {
                ch = "y";
            } else if (c == 1100 || c == 1068) {
                ch = "'";
            } else if (c == 1101 || c == 1069) {
                ch = "e";
            } else if (c == 1102 || c == 1070) {
                ch = "ju";
            } else if (c == 1103 || c == 1071) {
                ch = "ja";
            } else {
                ch = String.valueOf(c);
            }
            dst = new StringBuffer().append(dst).append(ch).toString();
        }
        return dst;
    }

    /**
     * For example, stage 3 gives "campaign/map3.map".
     */
    public static String mapPath(int stage) {
        return new StringBuffer("campaign/map").append(stage).append(".map").toString();
    }

    // true if the map resource exists and is not empty
    public static boolean mapExists(int stage) {
        try {
            // getResourceAsStream returns null for a missing resource, so available() throws and
            // the catch returns false. The full path here becomes "/maps/campaign/map3.map" for
            // stage 3.
            InputStream stream = ((Object) midlet.inst).getClass()
                    .getResourceAsStream(new StringBuffer("/maps/").append(mapPath(stage)).toString());
            // A resource reporting zero available bytes is treated as absent.
            boolean exists = stream.available() != 0;
            stream.close();
            return exists;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Charges nothing in free play or while costs are inactive. Otherwise it subtracts multiplier
     * times 10 times the type cost, divided by the type weight with truncation: multiplier 2, cost
     * 30 and weight 4 give 150. A weight of zero throws ArithmeticException.
     */
    public static void spendCost(int typeIndex, int multiplier) {
        if (World.isFreePlay()) return;
        if (World.costsActive) {
            money -= (multiplier * 10 * Trap.typeCosts[typeIndex]) / Trap.typeWeights[typeIndex];
            // Money is clamped at zero rather than going negative.
            if (money < 0) money = 0;
        }
    }

    /**
     * Works the same way as spendCost but uses the per-level value and cap tables indexed by
     * levelIndex.
     */
    public static void spendCostAlt(int levelIndex, int multiplier) {
        if (World.isFreePlay()) return;
        if (World.costsActive) {
            money -= (multiplier * 10 * Trap.levelValues[levelIndex]) / Trap.levelCaps[levelIndex];
            if (money < 0) money = 0;
        }
    }

    /**
     * Adds 500 per unit. A negative multiplier subtracts instead, and the result is clamped: 300
     * with multiplier -1 gives 0.
     */
    public static void addMoney(int multiplier) {
        money += multiplier * 500;
        if (money < 0) money = 0;
    }

    /**
     * Passes the message to appendLog, so it lands in logBuffer followed by a space.
     */
    public static void logMessage(String msg) {
        appendLog(msg);
    }
}
