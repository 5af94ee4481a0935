/**
 * Loads on a background thread: it sets loadStep to 1, initializes progress and stats, loads
 * resources, then begins the game.
 */
final class LoadThread extends Thread
{
    private final Game game;

    LoadThread(Game game)
    {
        this.game = game;
    }

    public final void run()
    {
        this.game.loadStep = 1;
        GameState.initProgress();
        GameState.initStats();
        Game.loadResources();
        this.game.beginGame();
    }
}
