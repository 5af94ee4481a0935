/**
 * Pairs a kind, group and item key with a data payload. Building a record of kind 3 increments
 * World.kindThreeCount. find scans World.records in order and returns the first entry whose group
 * and item ids both match, or null when none does or the vector is null or empty.
 */
public final class Record
{
    public byte groupId;
    public byte itemId;
    public byte kind;
    public byte[] data;

    public Record(byte kind, byte groupId, byte itemId, byte[] data)
    {
        this.kind = kind;
        this.groupId = groupId;
        this.itemId = itemId;
        this.data = data;
        if (this.kind == 3)
            World.kindThreeCount++;
    }

    public static Record find(byte groupId, byte itemId)
    {
        if (World.records != null && World.records.size() > 0)
        {
            for (int i = 0; i < World.records.size(); i++)
            {
                if (((Record)World.records.elementAt(i)).groupId == groupId && ((Record)World.records.elementAt(i)).itemId == itemId)
                    return (Record)World.records.elementAt(i);
            }
        }
        return null;
    }
}
