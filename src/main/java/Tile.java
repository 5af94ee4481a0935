/**
 * One map cell: terrain frame, raw section-1 value, obstacle and object slots.
 */
public final class Tile {
    public int code;
    public byte data;
    public Obstacle occupant;
    public int[] triggerSlots, armSlots;
}
