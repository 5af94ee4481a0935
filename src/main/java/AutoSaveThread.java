/**
 * Saves progress to the "btautosave" store on its own thread: coins, 14 stat counts, 11 upgrades,
 * 6 item counts and money. Each group's count is stored first under its own key. Because load is
 * false, the save replaces the earlier contents rather than merging with them.
 */
final class AutoSaveThread extends Thread
{
    public final void run() {
        final PersistentStore persistentStore = new PersistentStore("btautosave", false);
        persistentStore.putLong("btcoins", GameState.coins);
        persistentStore.putByte("wtypes", (byte)14);
        for (int i = 0; i < 14; ++i) {
            persistentStore.putLong(new StringBuffer("wcount").append(i).toString(), GameState.savedStats[i]);
        }
        persistentStore.putByte("sks", (byte)11);
        for (int j = 0; j < 11; ++j) {
            persistentStore.putLong(new StringBuffer("sk").append(j).toString(), GameState.savedUpgrades[j]);
        }
        persistentStore.putByte("pitypes", (byte)6);
        for (int k = 0; k < 6; ++k) {
            persistentStore.putLong(new StringBuffer("picount").append(k).toString(), GameState.savedItems[k]);
        }
        persistentStore.putLong("bm", GameState.money);
        persistentStore.save();
        persistentStore.close();
    }
}
