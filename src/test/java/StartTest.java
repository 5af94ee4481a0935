/*
 * Starts the program to its title and checks it is in screen mode 1 on the title screen. Then the
 * left soft key must open the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startReachesTheTitleAndTheMainMenu() throws Exception {
        Game game = Emulator.startToTitle();
        assertEquals(1, GameState.screenMode);
        assertEquals(Game.TITLE, game.screenId);
        Emulator.settle();
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(Game.MAIN, game.screenId);
    }
}
