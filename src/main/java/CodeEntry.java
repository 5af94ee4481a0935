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
        // GameState.codeEntries.
        if (this.kind == 3)
            GameState.typeThreeCount++;
    }

    /**
     * Returns the first entry matching both major and minor. Returns null when the list is null or
     * empty, or has no match.
     */
    public static CodeEntry find(byte major, byte minor) {
        if (GameState.codeEntries != null && GameState.codeEntries.size() > 0) {
            for (int i = 0; i < GameState.codeEntries.size(); i++) {
                if (((CodeEntry) GameState.codeEntries.elementAt(i)).major == major &&
                    ((CodeEntry) GameState.codeEntries.elementAt(i)).minor == minor)
                    return (CodeEntry) GameState.codeEntries.elementAt(i);
            }
        }
        return null;
    }

    public byte kind, major, minor; public byte payload[];
}
