/**
 * Starts its own thread in the constructor; that thread only changes state from 0 to 2 and then
 * ends.
 */
public final class BackgroundTask implements Runnable {
	
	public String threadName;
	public byte state;
	
	public BackgroundTask(String threadName) {
		this.state = 0;
		this.threadName = threadName;
		new Thread(this).start();
	}

	public final void run() {
		this.state = 2;
	}
	
}
