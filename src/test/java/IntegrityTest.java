/*
 * Starts the emulator on "midlets", waits three seconds and paints one frame, then checks the
 * program stays in screen mode 2 with no game data and the menu flag set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntegrityTest
{
    @Test
    public void aJadWhoseMidletEntryDoesNotEndInMidletStaysOnTheBootScreen() throws Exception {
        Emulator.start("midlets");
        Thread.sleep(3000);
        Emulator.frame();
        assertEquals(2, GameState.screenMode);
        assertNull(GameState.gameData);
        assertTrue(GameState.inMenu);
    }
}
