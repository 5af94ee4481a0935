/**
 * Requests a canvas repaint about every 50 ms while Bootstrap.runState is non-negative or a menu
 * is showing.
 */
final class RepaintThread extends Thread
{
    public final void run() {
        Bootstrap.gcMode = 3;
        while (Bootstrap.runState >= 0 || GameState.inMenu) {
            GameState.gameCanvas.repaint();
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex) {}
            Thread.yield();
        }
    }
}
