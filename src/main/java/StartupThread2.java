/**
 * Waits a random time, then vibrates and credits the bonus. The bonus is added to the score, the
 * bonus tally and totalBonus, and maxEnergy and the event counter are refreshed. Progress is then
 * saved and the next bonus is scheduled with the timer cleared.
 */
final class StartupThread2 extends Thread
{
    private final Game game;

    StartupThread2(Game game)
    {
        this.game = game;
    }

    public final void run()
    {
        // waits between 10 and 20 seconds
        try
        {
            // nextInt(10000) yields 0 to 9999, so the sleep lasts 10000 to 19999 ms. An interrupt
            // cuts the wait short, and the bonus is still credited.
            Thread.sleep(GameState.random.nextInt(10000) + 10000);
        }
        catch (Exception ignored) { }
        GameCanvas.vibrate(500, 1);
        this.game.onBonus();

        this.game.addScore(this.game.getBonus());
        Game.addBonus(this.game, this.game.getBonus());

        this.game.totalBonus = this.game.totalBonus + this.game.getBonus();
        GameState.maxEnergy = Game.getMaxEnergy(this.game);

        Game.updateCounter(GameState.eventCounter + this.game.totalBonus);
        Game.saveProgress(this.game);

        this.game.bonusTimer = 0;
        Game.scheduleBonus(this.game);
    }
}
