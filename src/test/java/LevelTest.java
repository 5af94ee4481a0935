/*
 * Drives one shared Game through the campaign levels. The tests run in name order and each relies
 * on what the one before left behind. Test a leaves the cursor on level 0. Test c leaves the
 * player on the level select without a win. Test d unlocks level 1, pays 500 and leaves the cursor
 * on 1. Test e moves the cursor back before it plays again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A campaign level through the program's own path: level select, GameStartThread, the World's
 * ticks (one per painted frame), ExitThread and back to the menus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest
{
    /**
     * Set once by start and shared by every test, so the cursor and screen carry over between
     * tests.
     */
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        // From the main menu, one DOWN and FIRE open the level select with the cursor on level 0.
        game = Emulator.startToMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(Game.LEVELS, game.screenId);
        Emulator.settle();
    }

    static void backInMenus() throws Exception {
        // Polls until the program is back in screen mode 1 (the menu mode seen in the locked-level
        // test) and the game no longer counts as playing. A level's end reaches the menus only
        // after some frames, so checking at once would be too early.
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return GameState.screenMode == 1 && !Game.isPlaying(game); } });
        Emulator.settle();
    }

    @Test
    public void a_aLockedLevelDoesNotStart() throws Exception {
        // Only level 0 is open at the start, so moving to row 1 and firing must leave the world
        // unloaded. LEFT then puts the cursor back on level 0 for the next test.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, game.cursor);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, GameState.screenMode);
        assertNull(GameState.world);
        Emulator.press(Emulator.LEFT);
    }

    /**
     * Each key press gets 8 ticks, enough for the hero to finish a one-cell move before the next
     * press. In test b, two presses of '2' take cellY from 3 to 1.
     */
    static void step(int key, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.press(key);
            Emulator.ticks(8);
        }
    }

    @Test
    public void b_theHeroWalksAndStopsAtObstacles() throws Exception {
        // Level 0 puts the hero on (5, 3).
        Emulator.play(game);
        Creature hero = World.hero;
        assertEquals(5, hero.cellX);
        assertEquals(3, hero.cellY);
        step('2', 2);
        assertEquals(1, hero.cellY);
        // left along row 1 up to the crate on (1, 1)
        step(Emulator.LEFT, 4);
        // Four LEFT presses from x 5 give only three moves, 5 to 2, because the crate on (1, 1)
        // blocks the fourth. The hero still turns to face left, which is direction 1.
        assertEquals(2, hero.cellX);
        assertEquals(1, hero.cellY);
        assertNotNull(World.cells[1][1].occupant);
        assertEquals(1, hero.getDirection());
    }

    @Test
    public void c_pauseOffersResumeAndQuitReturnsToTheLevelSelect() throws Exception {
        // The right soft key pauses the world and FIRE resumes it.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(World.active);
        Emulator.press(Emulator.FIRE);
        assertTrue(World.active);
        // the canvas hidden pauses the world, shown again resumes it
        GameState.gameCanvas.hideNotify();
        assertFalse(World.active);
        GameState.gameCanvas.showNotify();
        assertTrue(World.active);
        // The first press pauses and the second quits. A quit is not a win, so unlockedLevel stays
        // 0.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.frame();
        backInMenus();
        assertEquals(Game.LEVELS, game.screenId);
        assertNull(GameState.world);
        assertEquals(0, GameState.unlockedLevel);
    }

    @Test
    public void d_theLastEnemysDeathWinsPaysAndUnlocksTheNextLevel() throws Exception {
        Emulator.play(game);
        // Records the hero's count of the selected item before firing, so the test can confirm
        // there was something to throw.
        int melons = World.hero.stats[World.selected];
        // the hero faces down at the enemy two cells away
        Emulator.press(Emulator.FIRE);
        // Ticks one at a time for at most 20 frames and stops as soon as the game ends.
        for (int f = 0; f < 20 && !World.gameOver; f++) Emulator.ticks(1);
        assertTrue(World.gameOver);
        backInMenus();
        assertEquals(Game.RESULT, game.screenId);
        assertEquals(1, GameState.unlockedLevel);
        // Winning level 0 raises unlockedLevel from 0 to 1 and sets money to 500.
        assertEquals(500, GameState.money);
        Emulator.press(Emulator.FIRE);
        assertEquals(Game.LEVELS, game.screenId);
        assertEquals(1, game.cursor);
        assertTrue(melons > 0);
    }

    @Test
    public void e_theHerosDeathLosesAndReturnsToTheLevelSelect() throws Exception {
        // Test d leaves the cursor on level 1, so LEFT goes back to level 0.
        Emulator.press(Emulator.LEFT);
        Emulator.play(game);
        Creature hero = World.hero;
        // two steps down put the hero on the enemy, which hits it until it dies
        step('8', 2);
        assertEquals(5, hero.cellY);
        // Allows up to 2000 frames for the enemy to wear the hero's hp down.
        for (int f = 0; f < 2000 && !hero.dead; f++) Emulator.frame();
        assertTrue(hero.dead);
        Emulator.frame();
        backInMenus();
        assertEquals(Game.LEVELS, game.screenId);
        // A loss keeps the unlock and money that test d earned.
        assertEquals(1, GameState.unlockedLevel);
        assertEquals(500, GameState.money);
    }
}
