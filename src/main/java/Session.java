/*
 * Session is an abstract base that keeps a queue, pendingItems, together with position and
 * connection state, while subclasses supply the actual send operations. The bulk methods pause,
 * resume, flush or cancel every queued item in list order. notifyPeer sends a one-byte signal
 * through sendBytes and then flushes every item. drainQueue empties the queue under the session's
 * lock and runs each entry as a Task.
 */
import java.util.Vector;

/**
 * Represents session.
 */
abstract class Session {
    protected Vector pendingItems;
    protected Manager manager;
    protected Listener listener;

    public Session(Manager m, Listener l) {
        position = 0;
        pendingItems = new Vector();
        this.manager = m;
        this.listener = l;
    }

    public int getItemCount() {
        return pendingItems.size();
    }

    abstract void init();

    public void reset() {
    }

    public void configure(String host, int port, byte payload[], byte type, boolean reliable, boolean asyncMode) {
    }

    public final void notifyPeer() {
        byte sig[] = new byte[1]; 
        sig[0] = 110;
        sendBytes(sig);
        flushAll();
    }

    // --- IO section ---
    abstract void sendTo(Item target, byte data[]);
    abstract void sendBytes(byte data[]);
    abstract void sendWithType(byte data[], byte type);
    abstract void sendToIndex(int index, byte data[]);
    // --- end of IO ---

    public final void pauseAll() {
        for (int i = 0; i < pendingItems.size(); i++) {
            ((Item) pendingItems.elementAt(i)).pause();
        }
    }

    public final void resumeAll() {
        for (int i = 0; i < pendingItems.size(); i++) {
            ((Item) pendingItems.elementAt(i)).resume();
        }
    }

    public final byte itemValueAt(byte slot) {
        // Slots are offset by two: slot 2 reads item 0 and slot 3 reads item 1. A slot below 2
        // gives a negative index.
        return ((Item)pendingItems.elementAt((int) (slot - 2))).value;
    }

    public final void flushAll() {
        for (int i = 0; i < pendingItems.size(); i++) {
            ((Item) pendingItems.elementAt(i)).flush();
        }
    }

    public final void cancelAll() {
        for (int i = 0; i < pendingItems.size(); i++) {
            ((Item) pendingItems.elementAt(i)).cancel();
        }
    }

    protected final void drainQueue() {
        synchronized (this) {
        // This wakes one thread waiting on this session's monitor. Entries are then cast to Task,
        // each removed before it runs, with the lock held throughout.
        notify();
        while (pendingItems.size() != 0) { 
            Task task = (Task) (pendingItems.elementAt(0)); 
            pendingItems.removeElementAt(0); 
            task.run(); 
        }
        }
    }

    public int position;
    public boolean connected;
}
