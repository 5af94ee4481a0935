/**
 * Thrown by PersistentStore when a name is not in the store.
 */
public final class StoreException extends Exception
{
    public StoreException() {
    }
}
