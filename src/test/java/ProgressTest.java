import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Shop, options, saved progress, the timed bonus and texts, through Game as the start-up runs it.
 * The bonus test runs last: the first bonus (10 to 20 s after start) must not save mid-test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest
{
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.startToMainMenu();
    }

    /** Chooses a main-menu row: 3 = Shop, 4 = Options; the first row, Continue, shows only with progress. */
    private static void open(int row) {
        game.setScreen(Game.MAIN);
        Emulator.settle();
        int index = GameState.hasSaveData || GameState.unlockedLevel > 0 ? row : row - 1;
        while (game.cursor != index) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
    }

    /** Re-runs the start-up's load of the saved progress and settings. */
    private static void restart() throws Exception {
        Thread.sleep(500);
        game.initialize();
    }

    @Test
    public void a_theShopSellsAnUpgradeForItsCostAndRefusesWhatTheMoneyCannotCover() throws Exception {
        GameState.money = 100;
        open(3);
        assertEquals(Game.SHOP, game.screenId);
        Emulator.settle();
        Emulator.press(Emulator.DOWN, 4);
        int level = Game.itemValues[4];
        Emulator.press(Emulator.FIRE);
        assertEquals(100 - ItemTypes.getItemCost(4), GameState.money);
        assertEquals(level + 1, Game.itemValues[4]);
        Emulator.press(Emulator.FIRE);
        assertEquals(level + 1, Game.itemValues[4]);
        assertEquals(100 - ItemTypes.getItemCost(4), GameState.money);
        // the purchase is kept: a restart reads it back
        restart();
        assertEquals(level + 1, Game.itemValues[4]);
        assertEquals(100 - ItemTypes.getItemCost(4), GameState.money);
    }

    @Test
    public void b_optionsChangeTheVolumesAtOnceAndSurviveARestartWithTheLevelReached() throws Exception {
        open(4);
        assertEquals(Game.OPTIONS, game.screenId);
        Emulator.settle();
        Emulator.press(Emulator.DOWN, 3);
        Emulator.press(Emulator.RIGHT);
        assertEquals(50, GameState.getSfxVolume());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, GameState.getSfxVolume());
        // leaving the options saves them with the level reached
        GameState.unlockedLevel = 2;
        Emulator.press(Emulator.SOFT_RIGHT);
        GameState.unlockedLevel = 0;
        restart();
        assertFalse(GameState.sfxOn);
        assertEquals(50, GameState.sfxVolume);
        assertEquals(2, GameState.unlockedLevel);
    }

    @Test
    public void c_aHandEditedStoreIsDroppedAndTheDefaultsStay() throws Exception {
        GameState.coins = 700;
        GameState.money = 300;
        Game.saveProgress(game);
        Thread.sleep(500);
        RecordStore store = RecordStore.openRecordStore("btautosave", false);
        byte[] data = store.getRecord(1);
        // the entry is: name length, "bm", kind 1, text length, "300"; the key must cover it too
        int at = new String(data, "ISO-8859-1").indexOf("bm\u0001") + 4;
        assertEquals('3', data[at]);
        data[at] = '9';
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        game.initialize();
        assertEquals(0, GameState.coins);
        assertEquals(0, GameState.money);
    }

    @Test
    public void c_newGameStartsOverWithoutTheLevelReachedTheMoneyOrTheUpgradesAndSavesThat() throws Exception {
        GameState.unlockedLevel = 1;
        GameState.money = 1000;
        open(3);
        Emulator.settle();
        Emulator.press(Emulator.FIRE);
        assertTrue(Game.itemValues[0] > 0);
        open(1);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return game.screenId == Game.LEVELS; } });
        restart();
        assertEquals(0, GameState.unlockedLevel);
        assertEquals(0, GameState.money);
        assertEquals(0, Game.itemValues[0]);
    }

    @Test
    public void c_theBonusLineShowsTheSavedCoinsAfterARestart() throws Exception {
        GameState.coins = 70;
        Game.saveProgress(game);
        restart();
        assertEquals(70, Game.progressCounter);
    }

    @Test
    public void e_theTimedBonusIsPaidCountedAndSaved() throws Exception {
        final int coins = GameState.coins;
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return GameState.coins > coins; } });
        assertEquals(game.totalBonus, Game.progressCounter - GameState.eventCounter);
        Thread.sleep(500);
        assertEquals(GameState.coins, new PersistentStore("btautosave", true).getInt("btcoins"));
    }

    @Test
    public void d_aFlagWrittenToANewStoreIsReadBack() {
        midlet.write_to_RMS("flagtest", 1, true);
        assertTrue(midlet.read_from_RMS("flagtest", 1, false));
    }

    @Test
    public void d_aTaggedLineIsShortenedBeforeItsTag() {
        String line = "Bowling-melon hard" + Trap.getTypeTag(1);
        String cut = GameState.truncateText(line, 60, GameState.font);
        assertTrue(cut.endsWith("...^38~"));
        assertTrue(GameState.font.stringWidth(cut) <= 60);
        assertEquals("Bowling-melon hard", Game.localize(Trap.getTypeTag(1)));
    }
}
