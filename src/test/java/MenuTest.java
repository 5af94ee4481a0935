import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenuTest
{
    private static int keypad(String name) throws Exception {
        Field field = VirtualKeypad.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void keysAndTheOnScreenKeypadReachEveryScreenAndExitEndsTheMidlet() throws Exception {
        final Game game = Emulator.startToTitle();
        Emulator.settle();
        // a touch on the left soft-key band of the title selects
        assertTrue(VirtualKeypad.hasPointer);
        GameState.gameCanvas.pointerPressed(4, GameState.gameCanvas.getHeight() - 4);
        GameState.gameCanvas.pointerReleased(4, GameState.gameCanvas.getHeight() - 4);
        assertEquals(Game.MAIN, game.screenId);
        int row = game.cursor;
        // the lower quarter of the on-screen d-pad is "down"
        int x = keypad("dpadX") + keypad("dpadSize") / 2, y = keypad("dpadY") + keypad("dpadSize") - 4;
        GameState.gameCanvas.pointerPressed(x, y);
        GameState.gameCanvas.pointerReleased(x, y);
        assertEquals(row + 1, game.cursor);
        Emulator.press(Emulator.UP);
        // New game, Level select, Shop, Options, Exit (no save yet, so no Continue)
        int[] screens = { Game.LEVELS, Game.SHOP, Game.OPTIONS };
        for (int i = 0; i < screens.length; i++) {
            Emulator.press('8');
            Emulator.press('5');
            assertEquals(screens[i], game.screenId);
            Emulator.settle();
            Emulator.press(Emulator.SOFT_RIGHT);
            assertEquals(Game.MAIN, game.screenId);
        }
        // New game runs the loader, which ends on the level select
        Emulator.press(Emulator.UP, 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return game.screenId == Game.LEVELS && game.loadStep == 0; } });
        assertTrue(GameState.hasSaveData);
        Emulator.press(Emulator.SOFT_RIGHT);
        // with a save the menu gains Continue; Exit is the last row
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(-1, Bootstrap.runState);
    }
}
