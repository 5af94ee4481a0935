/**
 * Starts a level on a background thread. It prepares the game, builds a new World for the selected
 * level's map, begins play, then sets mode 1.
 */
final class GameStartThread extends Thread
{
    private final Game game;
    
    GameStartThread(final Game game) {
        this.game = game;
    }
    
    public final void run() {
        Game.prepare();
        GameState.mapNumber = Game.getSelectedLevel(this.game);
        GameState.world = new World();
        World.gameOver = false;
        World.currentLevel = 0;
        World.mapId = GameState.mapPath(Game.getSelectedLevel(this.game));
        Game.beginPlay();
        this.game.setMode(1, false);
    }
}
