/**
 * Base for handlers bound to a Channel. The on* hooks do nothing by default and getStatus returns
 * 0, while the final methods pass data, priority and forwarded values straight to the channel. The
 * channel starts out null, so it must be set before any of those methods is called.
 */
abstract class ProtocolHandler {
    protected Channel channel;
    public boolean flag;
    public int count;

    public ProtocolHandler() {
        this.channel = null;
        this.count = 0;
    }

    public final void sendData(byte[] data) {
        this.channel.send(data);
    }

    public void onStart() {}
    public void onStop() {}
    public void onPause() {}
    public void onEvent(int event) {}
    public void onClose() {}
    public void onTick() {}

    public int getStatus() {
        return 0;
    }

    public final void setPriority(int priority) {
        channel.priority = priority;
    }

    public final void forward(int value) {
        channel.forward(value);
    }

    /**
     * notifyStart pauses the channel and notifyStop resumes it.
     */
    public final void notifyStart() {
        channel.pauseChannel();
    }

    public final void notifyStop() {
        channel.resumeChannel();
    }
}
