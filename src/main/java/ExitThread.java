/**
 * Tears down the current stage and world on its own thread and resets the game when needsReset
 * holds. It then picks the next screen: stage 70 and the result screen after a win, or otherwise
 * stage 71 and the main screen when checkSecondExit holds. Input and state are reset and
 * shuttingDown is cleared before a game that is still playing resumes.
 */
final class ExitThread extends Thread
{
    private final Game game;

    ExitThread(Game game)
    {
        this.game = game;
    }

    public final void run()
    {
        // Halt has to run while GameState.world is still set, because it is nulled a few lines
        // below.
        if (Game.isPlaying(this.game))
        {
            GameState.world.halt();
        }

        Game.getStage(this.game).unload();
        Game.getStage(this.game).clear();
        // The world's link is cleared before the static reference is dropped, and System.gc()
        // below only requests a collection.
        GameState.world.link = null;
        GameState.world = null;
        Game.releaseResources(this.game);
        System.gc();

        if (Game.needsReset(this.game))
        {
            this.game.reset();
        }

        if (Game.hasWon(this.game))
        {
            this.game.nextStage = 70;
            Game.prepareStage(this.game);

            this.game.setScreen(Game.RESULT);
            this.game.loadStep = 1;
            this.game.cursor = -1;
        }
        else if (Game.checkSecondExit(this.game))
        {
            this.game.nextStage = 71;
            Game.prepareStage(this.game);

            this.game.setScreen(Game.MAIN);
            this.game.loadStep = 1;
            this.game.cursor = -1;
        }
        Game.resetInput(this.game);
        Game.resetState(this.game);

        GameState.shuttingDown = false;
        if (Game.isPlaying(this.game))
        {
            this.game.resumeGame();
        }
    }
}
