/**
 * Sends a one-byte message to the game's channel group and signals it to halt. After two seconds
 * it starts loading, passing whether loadState was -3.
 */
final class SplashThread extends Thread
{
    private final Game game;
    
    SplashThread(final Game game) {
        this.game = game;
    }
    
    public final void run() {
        final ChannelGroup channelGroup = this.game.channelGroup;
        channelGroup.receive(new byte[] { 110 });
        channelGroup.notifyHalt();
        try {
            Thread.sleep(2000L);
        }
        catch (Exception ex) {}
        this.game.startLoading(true, this.game.loadState == -3);
    }
}
