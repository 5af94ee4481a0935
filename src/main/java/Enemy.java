/**
 * An AI creature (team 1). Map enemies follow their own parameters; spawned ones a BulletMovement.
 * An enemy on the hero's cell hits the hero every 20 ticks. Kinds 2, 3 and 4 also attack from up
 * to 5 cells away with Trap types -4, -5 and -6 (kinds 2 and 3 only along a row or column), every
 * 40 ticks; kind 3 wears a helmet.
 */
public final class Enemy extends Creature {
    public boolean fromSpawner;
    public BulletMovement movement;
    private byte mode;	// 0 stands, 1 wanders, 2 chases the hero
    private int sight;	// chase range in cells, 0 = any
    private int damage = 20;
    private int hitTimer;
    private int detour;	// wandering steps left after the chase was blocked

    /**
     * Map enemy: speedLevel 0 never moves, chaseRange is in cells (0 = any); the other values are
     * not used.
     */
    public Enemy(byte x, byte y, byte type, byte hitPoints, byte speedLevel, byte moveMode, byte contactDamage, byte chaseRange, byte p6, byte p7, boolean p8, boolean p9, boolean p10, byte p11, byte p12, boolean p13, byte p14) {
        super(type, x, y);
        team = 1;
        hp = hitPoints > 0 ? hitPoints : 30;
        stepSpeed = speedLevel * 10 + 20;
        mode = speedLevel > 0 ? moveMode : 0;
        damage = contactDamage;
        sight = chaseRange;
        if (kind == 3) {
            wearHelmet(5);
        }
    }

    // spawned enemy: placed by init
    public Enemy(byte type, byte level) {
        super(type, (byte) -1, (byte) 0);
        team = 1;
        hp = 30 + (level > 0 ? level * 10 : 0);
        if (kind == 3) {
            wearHelmet(5);
        }
    }

    public void init(byte x, byte y, boolean spawned) {
        setCell(x, y);
        World.creatures.addElement(this);
    }

    public void update() {
        if (!dead && !moving && !isPaused()) {
            if (movement != null) {
                movement.step();
            } else if (mode == 1) {
                wander();
            } else if (mode == 2) {
                chase();
            }
        }
        super.update();
        if (!dead && !moving) {
            attack();
        }
        if (hitTimer > 0) {
            hitTimer--;
        }
        Creature hero = World.hero;
        if (!dead && hero != null && !hero.dead && hero.cellX == cellX && hero.cellY == cellY && hitTimer == 0) {
            hero.hit(damage, team, -1, false);
            hitTimer = 20;
        }
    }

    // faces the hero and launches this kind's attack at it
    void attack() {
        Creature hero = World.hero;
        if (kind < 2 || kind > 4 || cooldown > 0 || hero == null || hero.dead) {
            return;
        }
        int dx = hero.cellX - cellX;
        int dy = hero.cellY - cellY;
        if (dx == 0 && dy == 0 || kind != 4 && dx != 0 && dy != 0 || Math.abs(dx) + Math.abs(dy) > 5) {
            return;
        }
        dir = Directions.directionTo(cellX, cellY, hero.cellX, hero.cellY);
        Trap.create((byte) (-2 - kind), cellX, cellY, this, null).nearTarget = hero;
        cooldown = 40;
    }

    // toward the hero along the longer axis, else the shorter one, else a random turn
    void chase() {
        Creature hero = World.hero;
        if (hero == null || hero.dead || sight > 0 && Math.abs(hero.cellX - cellX) + Math.abs(hero.cellY - cellY) > sight) {
            return;
        }
        if (hero.cellX == cellX && hero.cellY == cellY) {
            return;
        }
        if (detour > 0) {
            detour--;
            wander();
            return;
        }
        byte d = Directions.directionTo(cellX, cellY, hero.cellX, hero.cellY);
        walk(d);
        if (!moving) {
            int dx = hero.cellX - cellX;
            int dy = hero.cellY - cellY;
            if (d == 0 || d == 2) {
                if (dx != 0) {
                    walk((byte) (dx > 0 ? 3 : 1));
                }
            } else if (dy != 0) {
                walk((byte) (dy > 0 ? 0 : 2));
            }
        }
        if (!moving) {
            detour = 4;
            wander();
        }
    }

    // keeps its direction, turning at random or when blocked
    void wander() {
        byte d = getDirection();
        if (GameState.random.nextInt(5) == 0) {
            d = (byte) GameState.random.nextInt(4);
        }
        walk(d);
        if (!moving) {
            walk(Directions.turnRight(d));
        }
    }
}
