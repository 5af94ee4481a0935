/**
 * Worn equipment (the helmet).
 */
public final class Equipment {
    public int durability;
}
