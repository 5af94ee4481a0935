/**
 * Runs one Bluetooth service search for a DiscoveryManager on a separate thread. It may first wait
 * five seconds, and it stops if the search was cancelled. Otherwise it marks the search started,
 * calls searchServices on the manager's agent for the listed UUIDs and remote device, and stores
 * the returned handle. It then reports done, or failed on any exception.
 */
final class ServiceSearchThread extends Thread
{
    private final DiscoveryManager manager;
    
    ServiceSearchThread(final DiscoveryManager manager) {
        this.manager = manager;
    }
    
    public final void run() {
        if (DiscoveryManager.shouldWait(this.manager)) {
            try {
                Thread.sleep(5000L);
            }
            catch (Exception ex) {}
        }
        if (DiscoveryManager.isCancelled(this.manager)) {
            return;
        }
        DiscoveryManager.markStarted(this.manager);
        try {
            DiscoveryManager.setSearchHandle(this.manager, DiscoveryManager.getDiscoveryAgent(this.manager).searchServices(null, BluetoothUuids.serviceUuids, DiscoveryManager.getRemoteDevice(this.manager), DiscoveryManager.getListener(this.manager)));
            DiscoveryManager.onSearchDone(this.manager);
        }
        catch (Exception ex2) {
            new StringBuffer("ss ex ").append(ex2);
            DiscoveryManager.onSearchFailed(this.manager);
        }
    }
}
