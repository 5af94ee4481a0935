/**
 * Represents map entity.
 */
public final class MapEntity {
        
    public int posX, posY, radius;
    public MapEntity(AnimatedSprite level, byte type, int x, int y, int dir) {
        // The cell is the pixel position divided by 30, so x = 95 gives cell 3. An entity on an
        // invalid cell keeps its default fields and is never added to World.mapEntities.
        if (!GameObject.isCellValid((byte) (x / 30), (byte) (y / 30))) return;
        this.level = level;
        this.posX = x;
        this.posY = y;
        this.radius = dir;
        this.kind = type;
        this.visible = false;
        if (World.mapEntities != null) {
            // The counter counts entities already on the same cell. From the second match onward,
            // each matching existing entity is marked crowded; the new entity itself is never
            // marked.
            int counter = 0;
            for (int i = 0; i < World.mapEntities.size(); i++) {
                if (((MapEntity) World.mapEntities.elementAt(i)).posX / 30 == posX / 30 &&
                    ((MapEntity) World.mapEntities.elementAt(i)).posY / 30 == posY / 30)
                    {
                        if (++counter >= 2)
                            ((MapEntity) (World.mapEntities.elementAt(i))).crowded = true;
                    }
            }
        }
        if (World.mapEntities != null)
            World.mapEntities.addElement(this);
    }

    /**
     * This constructor skips both the cell check and the crowding scan and registers the entity
     * unconditionally.
     */
    public MapEntity(AnimatedSprite sprite, int x, int y, int dir, boolean visible) {
        this.sprite = sprite;
        this.posX = x;
        this.posY = y;
        this.radius = dir;
        this.visible = visible;
        if (World.mapEntities != null)
            World.mapEntities.addElement(this);
    }

    public AnimatedSprite level; public byte kind;
    public AnimatedSprite sprite; public boolean visible, crowded;
}
