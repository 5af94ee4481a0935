/**
 * Movement pattern of a spawned Enemy: 0 chases the hero, 1 wanders, 2 patrols along x (along y
 * when mirrored), 3 stands still and is spawned once. Homing always chases.
 */
public final class BulletMovement {
    private Enemy owner;
    private byte pattern;
    private byte dir;
    private boolean homing;

    public BulletMovement(Enemy owner, byte pattern) {
        this.owner = owner;
        this.pattern = pattern;
    }

    public void configure(byte speed, byte x, byte y, boolean mirrored, boolean homing) {
        owner.stepSpeed = speed * 10 + 20;
        this.homing = homing;
        dir = (byte) (mirrored ? 0 : 3);
    }

    public boolean stopsSpawner() {
        return pattern == 3;
    }

    public void step() {
        if (homing || pattern == 0) {
            owner.chase();
        } else if (pattern == 1) {
            owner.wander();
        } else if (pattern == 2) {
            owner.walk(dir);
            if (!owner.moving) {
                dir = Directions.opposite(dir);
            }
        }
    }
}
