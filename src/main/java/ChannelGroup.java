/*
 * Abstract base holding a Vector of channels for one host within an environment. Subclasses supply
 * processing, receiving and sending, while the final notify methods pass one lifecycle call
 * (start, stop, pause, resume) to every channel in index order. flushChannels treats the same
 * vector as a queue of Waiter objects, removing and waking each from the front under the object's
 * monitor until it is empty.
 */
import java.util.Vector;

abstract class ChannelGroup {
    protected Vector channels = new Vector();
    protected Environment context;
    protected Host owner;
    public boolean ready;
    public int state;

    public ChannelGroup(Host owner, Environment context) {
        this.state = 0;
        this.owner = owner;
        this.context = context;
    }

    public int getChannelCount() {
        return this.channels.size();
    }

    // Implemented by subclasses
    abstract void process();
    abstract void receive(byte[] data);
    abstract void sendTo(Channel channel, byte[] data);
    abstract void sendMessage(int msgType, byte[] data);

    public final void notifyStart() {
        for (int i = 0; i < this.channels.size(); i++) {
            ((Channel) this.channels.elementAt(i)).startChannel();
        }
    }

    public final void notifyStop() {
        for (int i = 0; i < this.channels.size(); i++) {
            ((Channel) this.channels.elementAt(i)).stopChannel();
        }
    }

    /**
     * The event lookup is offset by two: b of 2 reads element 0 and b of 3 reads element 1. A b
     * below 2, or above the count plus one, makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public final byte peekChannelEvent(byte b) {
        return ((Channel) this.channels.elementAt(b - 2)).event;
    }

    abstract void sendCommand(byte[] data, byte cmd);

    public final void notifyHalt() {
        for (int i = 0; i < this.channels.size(); i++) {
            ((Channel) this.channels.elementAt(i)).pauseChannel();
        }
    }

    public final void notifyResume() {
        for (int i = 0; i < this.channels.size(); i++) {
            ((Channel) this.channels.elementAt(i)).resumeChannel();
        }
    }

    /**
     * notify() wakes one thread waiting on this group's monitor before the queue drains. Each
     * element is removed before its wake() is called, so the loop ends once the vector is empty.
     * Any element that is not a Waiter makes the cast throw.
     */
    protected final void flushChannels() {
        synchronized (this) {
            notify();
            while (this.channels.size() != 0) {
                Waiter waiter = (Waiter) this.channels.elementAt(0);
                this.channels.removeElementAt(0);
                waiter.wake();
            }
            return;
        }
    }

    // Hooks with empty default bodies
    public void onReset() {}
    public void onMessage(String name, int key, byte[] data, byte flags, boolean isIncoming) {}
}
