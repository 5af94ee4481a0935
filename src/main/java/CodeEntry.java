/**
 * Represents code entry.
 */
public final class CodeEntry {
    public CodeEntry(byte kind, byte major, byte minor, byte payload[]) {
        this.kind = kind;
        this.major = major;
        this.minor = minor;
        this.payload = payload;
        // Every kind 3 construction is counted, whether or not the entry is ever stored in
        // World.records.
        if (this.kind == 3)
            World.kindThreeCount++;
    }

    /**
     * Returns the first entry matching both major and minor. Returns null when the list is null or
     * empty, or has no match.
     */
    public static CodeEntry find(byte major, byte minor) {
        if (World.records != null && World.records.size() > 0) {
            for (int i = 0; i < World.records.size(); i++) {
                if (((CodeEntry) World.records.elementAt(i)).major == major &&
                    ((CodeEntry) World.records.elementAt(i)).minor == minor)
                    return (CodeEntry) World.records.elementAt(i);
            }
        }
        return null;
    }

    public byte kind, major, minor; public byte payload[];
}
