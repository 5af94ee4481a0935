/**
 * Holds a label string together with a count and a one-byte kind.
 */
final class LabelEntry
{
    public String label;
    public byte kind;
    public int count;

    public LabelEntry(String label, int count, byte kind)
    {
        this.label = label;
        this.kind = kind;
        this.count = count;
    }
}
