/*
 * Models a thrown or placed item on a grid of 30-pixel cells. Per getTypeName these run from
 * rolling and bouncing melons, a brick, a bomb and a sock to a banana skin, a rake and a mine.
 * create runs the constructor, which sets the sprite or companion animation, speed, timers and
 * missile parameters by type, launches most moving types in the owner's direction, marks solid
 * traps in the shared occupied grid and adds the trap to World.trapList. Each frame update moves
 * the trap and looks for a nearby creature, then place and trigger spawn a Tower missile with
 * sounds and splashes, and deactivate sets done. Static helpers query World.trapList by cell and
 * hold per-type tables and names.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two coordinate scales meet here: cells are 30 pixels wide with centers at cell * 30 + 15, while
 * the code divides Actor positions by 10 to get pixels. For example cell 2 has its center at 75
 * pixels, which a sprite holds as pixelX 750.
 */
public final class Trap {

    /**
     * initTables fills this with 14 slots, one per type index 0 to 13 as named by getTypeName,
     * each set to 5. It is null until initTables runs.
     */
    public static int[] typeWeights;
    /**
     * Six slots for indices 0 to 5, the range getItemName names, each set to 1 by initTables.
     */
    public static int[] levelCaps;
    /**
     * Per-type cost set by initTables, e.g. 10 for type 3 and 45 for types 6 and 8.
     */
    public static int[] typeCosts;
    /**
     * Per-index value for 0 to 5 from initTables, e.g. 50 for index 2 and 15 for index 0.
     */
    public static int[] levelValues;
    /**
     * Holds each value 0 to 13 exactly once, so indexing it with a type 0 to 13 yields another
     * index in the same range.
     */
    public static final int[] remapTable = {
        1, 0, 6, 5, 4, 8, 7, 2,
        9, 12, 3, 13, 11, 10
    };
    /**
     * Per-type bonus set in initTables; several types get an explicit 0.
     */
    public static int[] typeBonuses;
    /**
     * Six slots; initTables sets indices 0 to 4, and index 5 keeps the array default of 0.
     */
    public static int[] levelBonuses;
    /**
     * Distance in pixels within which the hero makes a rake (type 11) switch its companion to
     * animation state 4; farther away the rake falls back to state 0.
     */
    private static int closeRange = 90;
    /**
     * Frame code lists passed to companion.start and sprite.anim.start.
     */
    private static byte alertCodes[] = {10, 13};

    /**
     * Played on the rake's companion when the rake resets after its cell empties and the companion
     * had reached frame 10 or later.
     */
    private static byte idleCodes[] = {12, 11, 10, 9, 8, 7, 6, 5, 4, 6, 6, 6, 5, 4};

    /**
     * Played by a bouncing melon (types 5 and 6) on an action press when its animation is not
     * already playing.
     */
    private static byte walkCodes[] = {8, 8, 9, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 0, 0, 1, 1, 2, 7};
    /**
     * The sock's starting timer and cooldown, the amount passed to missile.charge, and the
     * duration argument of its flash Animation.
     */
    private static int maxValue = 250;
    /**
     * Distance in pixels at which a trap counts as clear of its owner and at which a creature is
     * close enough to set it off.
     */
    private static int reachRange = 20;
    /**
     * The constructor has cases for -6, -5, -4, -3, -1 and 0 to 13; only 0 to 13 are named by
     * getTypeName.
     */
    public byte type;
    /**
     * Set by deactivate and never cleared here; deactivate does not take the trap out of
     * World.trapList.
     */
    public boolean done;
    /**
     * Moving traps copy their cell from the sprite on each update, and the final check in update
     * deactivates a trap once this cell leaves the map.
     */
    public byte cellX;
    public byte cellY;
    /**
     * Start at the spawn cell. Type -5 compares against them to see that it has left its spawn
     * cell, and type 6 overwrites them with the cell of each creature it hits so that it does not
     * hit the same cell twice.
     */
    private byte lastCellX;
    private byte lastCellY;
    /**
     * For walkers this mirrors sprite.onGround on each update, and with type 7, 8 or -6 it makes
     * isInvisible true. The rake also sets it when sprung and clears it again.
     */
    private boolean grounded;
    /**
     * Used by the moving types. Stationary types 10, 11 and 13 use companion instead, drawn at the
     * cell center, and types -1 and -3 have neither, so draw shows nothing for them.
     */
    private Actor sprite;
    private AnimatedSprite companion;
    /**
     * The creature that threw or placed the trap, or null for one laid without an owner. Power
     * comes from Creature.getPower with this owner, and most traps wait until the owner has moved
     * away before they look for targets.
     */
    public Creature owner;
    /**
     * The creature handed to Tower.create as the missile's target; launch sets it to its target
     * argument, which is often the owner.
     */
    private Creature currentTarget;
    /**
     * The creature found nearby by seekTarget or Creature.findAllAt, kept between frames; trigger
     * acts on it. Type 8 instead resolves it from params[1].
     */
    public Creature nearTarget;
    private boolean moved;
    /**
     * While false the trap still waits on its owner; update flips it once the owner is away, and
     * from then on the trap searches for creatures. Type 1 also uses it as a state flag in its
     * redirect sequence.
     */
    private boolean needsTarget;
    /**
     * For walkers it means the trap has cleared its owner, for shooters that a launched trap may
     * now burst on a nearby creature, and for the rake that it can be sprung again.
     */
    private boolean ready;
    /**
     * -1 means no countdown. Shooters count it down to a burst in place, the sock counts its
     * lifetime after firing, the rake counts its remaining uses and type 6 uses it as a second-hit
     * flag.
     */
    private int timer;
    /**
     * Set by launch and by a rake trigger. launch returns at once while it is true, so code that
     * relaunches clears it first.
     */
    public boolean placed;
    /**
     * When set, and the owner has 5 energy or less and no cooldown, update relaunches a shooter in
     * the owner's direction or springs a stationary trap on the owner.
     */
    public boolean redirect;
    /**
     * The pathData given to create. Index 0 sets the speed of types 7 and 8 (times 6), index 1 is
     * the creature id that type 8 homes in on, and for types 5 and 6 the bytes are directions
     * followed on each bump.
     */
    private byte[] params;
    /**
     * Index into params for the bounce path of types 5 and 6; type 1 uses it as its redirect step
     * 0, 1 or 2.
     */
    private byte pathStep;
    /**
     * Set once a bouncing trap has been relaunched by a bump; from then on update pulls the sprite
     * toward its cell's center line.
     */
    private boolean pushed;
    /**
     * Only type -4 sets this; such a trap calls onHit on contact instead of firing a missile.
     */
    private boolean melee;
    /**
     * Velocity size that launch gives along the chosen axis; it is separate from sprite.speed,
     * which applyEffects reads.
     */
    private int speed;
    /**
     * For type 6 the number of extra hits left, for the rake its starting use count, and for the
     * sock the value passed to its burst splash. For shooters it starts equal to timer.
     */
    private int cooldown;
    /**
     * Damage from Creature.getPower, passed to Tower.create or Creature.hit. launch, trigger and
     * the bouncing types change it along the way.
     */
    private int power;
    /**
     * phase and kind are passed unchanged to Tower.create to choose the missile; launch and
     * trigger overwrite phase for shooters.
     */
    private byte phase;
    private byte kind;
    /**
     * Type -5's sprite.collides value, held while its collisions are off at spawn.
     */
    private boolean savedFlag;
    /**
     * Grid shared by all traps, sized World.mapWidth by World.mapHeight when the first trap is
     * built; a cell is true while a solid trap stands on it.
     */
    public static boolean[][] occupied;
    /**
     * Set for shooter types 3, 4 and 12 at spawn; hasArmedAt reports cells holding one that has
     * not been launched yet.
     */
    public boolean armed;
    /**
     * Set for types -3, -1, 10, 11 and 13. These mark occupied, and trigger treats them specially
     * when called without force.
     */
    public boolean solid;
    /**
     * Set for the launched walker types; the constructor reads it when deciding on the type -5
     * collision switch.
     */
    private boolean timed;
    /**
     * Animation attached to a type -6 sprite during its rise and fall, stopped before the next one
     * is made.
     */
    private Animation effect;

    /**
     * Sets all per-type state and may launch at once, so the order inside each case matters:
     * sprite and speed are assigned before launch, which reads both. pixelX and pixelY are the
     * cell center, so cell (1, 2) spawns at (45, 75). The switch has no default, so a type without
     * a case gets no sprite or companion.
     */
    private Trap(final byte type, byte cellX, byte cellY, Creature owner, byte[] pathData) {
        int pixelX;
        int pixelY;
        this.type = type;
        this.cellX = cellX;
        lastCellX = cellX;
        this.cellY = cellY;
        lastCellY = cellY;
        pixelX = (cellX * 30) + 15;
        pixelY = (cellY * 30) + 15;
        // Allocated lazily, so World.mapWidth and World.mapHeight must be set before the first
        // trap is built; later traps reuse the same grid.
        if (occupied == null) {
            occupied = new boolean[World.mapWidth][World.mapHeight];
        }
        this.owner = owner;
        // Starts as the owner; launch and trigger may replace it.
        currentTarget = owner;
        params = pathData;
        cooldown = -1;
        timer = -1;
        // Power is worked out before the switch, so launch calls inside the cases can already
        // divide it.
        power = Creature.getPower(this.owner, this.type);
        switch (this.type) {
            // Type -6 gets no velocity, because launch zeroes it, and is handled by the last
            // branch of update, which lifts it and drops it onto a cell.
            case -6:
                sprite = new Actor(World.spriteNeg6, (byte) 0, pixelX, pixelY, 1, 1, 1, false);
                sprite.ignoreWalls = true;
                needsTarget = false;
                ready = false;
                sprite.behavior = Actor.BEHAVIOR_STOP;
                kind = 6;
                phase = 3;
                grounded = true;
                cooldown = -1;
                timer = -1;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                break;
            // Type -5 is launched ignoring walls, with its collisions held off until it leaves the
            // spawn cell.
            case -5:
                sprite = new Actor(World.spriteNeg5, (byte) 0, pixelX, pixelY, 500, 0, 100, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                sprite.ignoreWalls = true;
                speed = 100;
                cooldown = -1;
                timer = -1;
                phase = 2;
                kind = 4;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                break;
            // Type -4 is the only melee type: it hits a creature directly through onHit instead of
            // making a missile.
            case -4:
                sprite = new Actor(World.spriteNeg4, (byte) 0, pixelX, pixelY, 20, 0, 5, true);
                speed = 150;
                phase = 0;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                melee = true;
                break;
            // Types -3 and -1 have no sprite and no companion; they are solid and search for
            // creatures from the start.
            case -3:
                solid = true;
                needsTarget = true;
                break;
            case -1:
                solid = true;
                needsTarget = true;
                phase = -1;
                break;
            // Types 0 and 1 roll off at speed 150 with no timer; type 1 also starts with
            // needsTarget set, which drives its redirect sequence in update.
            case 0:
                sprite = new Actor(World.sprite0, (byte) 2, pixelX, pixelY, 100, 0, 1, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                speed = 150;
                cooldown = -1;
                timer = -1;
                phase = 2;
                kind = 1;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                break;
            case 1:
                sprite = new Actor(World.sprite1, (byte) 2, pixelX, pixelY, 100, 0, 1, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                speed = 150;
                cooldown = -1;
                timer = -1;
                phase = 2;
                needsTarget = true;
                kind = 8;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                break;
            case 2:
                // The brick starts on a random frame of its animation and rolls at speed 100.
                sprite = new Actor(World.sprite2, (byte) 0, pixelX, pixelY, 300, 0, 1, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                sprite.anim.frame = (byte) GameState.random.nextInt(sprite.anim.data.frameCount);
                speed = 100;
                phase = 1;
                kind = 2;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                break;
            // Types 3 and 4 are not launched here. They wait armed until update finds a creature
            // near them, and burst on their own after 75 updates of searching.
            case 3:
                sprite = new Actor(World.sprite3, (byte) 2, pixelX, pixelY, 200, 1, 10, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                speed = 160;
                cooldown = 75;
                timer = 75;
                phase = 3;
                kind = 1;
                armed = true;
                break;
            case 4:
                sprite = new Actor(World.sprite4, (byte) 2, pixelX, pixelY, 200, 100, 0, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                speed = 100;
                cooldown = 75;
                timer = 75;
                phase = 3;
                kind = 8;
                armed = true;
                break;
            // Type 5 is the only type launched even without an owner, heading in direction 0.
            case 5:
                sprite = new Actor(World.sprite5, (byte) 2, pixelX, pixelY, 200, 100, 0, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                sprite.bouncy = true;
                speed = 50;
                phase = 3;
                kind = 1;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                } else {
                    launch((byte) 0, null);
                }
                timed = true;
                break;
            // cooldown 1 and timer 0 give type 6 two hits; see trigger.
            case 6:
                sprite = new Actor(World.sprite6, (byte) 2, pixelX, pixelY, 200, 100, 0, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                sprite.bouncy = true;
                speed = 60;
                phase = 3;
                cooldown = 1;
                timer = 0;
                kind = 8;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                timed = true;
                break;
            // Types 7 and 8 take their speed from pathData[0], e.g. 10 gives 60, and default to 60
            // without it; they ignore walls.
            case 7:
                sprite = new Actor(World.sprite7, (byte) 0, pixelX, pixelY, 200, 0, 100, false);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                if (pathData != null) {
                    speed = pathData[0] * 6;
                } else {
                    speed = 60;
                }
                cooldown = -1;
                timer = -1;
                phase = 3;
                kind = 5;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                sprite.ignoreWalls = true;
                timed = true;
                grounded = true;
                break;
            case 8:
                sprite = new Actor(World.sprite8, (byte) 0, pixelX, pixelY, 200, 0, 100, false);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                if (pathData != null) {
                    speed = pathData[0] * 6;
                } else {
                    speed = 60;
                }
                cooldown = -1;
                timer = -1;
                phase = 3;
                kind = 7;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                }
                sprite.ignoreWalls = true;
                timed = true;
                grounded = true;
                break;
            // The sock halts when it bumps into something; its timer of 250 updates runs only
            // after it has fired.
            case 9:
                sprite = new Actor(World.sprite9, (byte) 0, pixelX, pixelY, 50, 0, 5, true);
                sprite.behavior = Actor.BEHAVIOR_STOP;
                sprite.anim.frame = (byte) GameState.random.nextInt(sprite.anim.data.frameCount);
                speed = 100;
                timer = cooldown = maxValue;
                phase = 2;
                kind = 3;
                if (this.owner != null) {
                    launch(this.owner.getDirection(), this.owner);
                    // launch stores its target in currentTarget, so it is cleared afterwards.
                    // trigger relies on a null currentTarget to play the sock's burst effects.
                    currentTarget = null;
                }
                timed = true;
                break;
            // Types 10, 11 and 13 show a companion animation at the cell center instead of a
            // moving sprite. With an owner they wait until the owner steps off the cell; without
            // one they search at once.
            case 10:
                companion = new AnimatedSprite(World.sprite10);
                companion.frame = (byte) GameState.random.nextInt(companion.data.frameCount);
                phase = 0;
                if (owner == null) {
                    needsTarget = true;
                }
                ready = true;
                solid = true;
                break;
            case 11:
                companion = new AnimatedSprite(World.sprite11);
                kind = 0;
                // The rake's use count comes from the owner's lifespan; see trigger.
                timer = cooldown = Creature.getLifespan(this.owner);
                phase = 0;
                if (owner == null) {
                    needsTarget = true;
                }
                placed = false;
                ready = true;
                solid = true;
                break;
            // Type 12 bursts after 100 updates of searching and ignores walls.
            case 12:
                sprite = new Actor(World.sprite12, (byte) GameState.random.nextInt(World.sprite12.frameCount), pixelX, pixelY, 1000, 0, 100, true);
                sprite.behavior = Actor.BEHAVIOR_ROLL;
                sprite.ignoreWalls = true;
                speed = 100;
                cooldown = 100;
                timer = 100;
                phase = 3;
                kind = 4;
                armed = true;
                break;
            case 13:
                companion = new AnimatedSprite(World.sprite13);
                kind = 6;
                phase = 2;
                if (owner == null) {
                    needsTarget = true;
                }
                placed = false;
                ready = true;
                solid = true;
                break;
        }
        // Type -5 starts with collision turned off so it does not hit anything in the cell it was
        // spawned in. update restores the saved value once the sprite reaches another cell.
        if (sprite != null && timed && type == -5) {
            savedFlag = sprite.collides;
            sprite.collides = false;
        }
        // setOccupied with false turns a false cell true, which marks the cell as occupied.
        if (solid) {
            setOccupied(cellX, cellY, false);
        }
        // Registers the trap so that getAt and the other static lookups can find it; without a
        // list the trap is built but not tracked.
        if (World.trapList != null) {
            World.trapList.addElement(this);
        }
    }

    /**
     * Builds and registers a trap. With an owner, most moving types have already been launched in
     * the owner's direction when this returns.
     */
    public static Trap create(final byte type, byte cellX, byte cellY, Creature owner, byte[] pathData) {
        return new Trap(type, cellX, cellY, owner, pathData);
    }

    /**
     * Writes !value only when the cell currently holds value. setOccupied(x, y, false) turns a
     * false cell true, and setOccupied(x, y, true) turns a true cell false. An invalid cell or an
     * unallocated grid is ignored, so repeated calls are harmless.
     */
    private static void setOccupied(byte x, byte y, boolean value) {
        if (occupied != null && GameObject.isCellValid(x, y) && occupied[x][y] == value) {
            occupied[x][y] = !value;
        }
    }

    /**
     * Types 3, 4 and 12, which wait armed and count down to a burst; update checks this first, so
     * they take its first branch.
     */
    public static boolean isShooter(final byte type) {
        if (type != 3 && type != 12 && type != 4) {
            return false;
        }
        return true;
    }

    /**
     * Types that never move: 10, 11, 13 and the slowing types -1 and -3. update checks this
     * second.
     */
    public static boolean isStationary(final byte type) {
        if (type != 10 && type != 11 && type != -1 && type != -3 && type != 13) {
            return false;
        }
        return true;
    }

    /**
     * Types whose sprite moves and reacts to bumps. A type in none of the three lists falls to
     * update's last branch, which only acts for -6.
     */
    public static boolean isWalker(final byte type) {
        if (type != 2 && type != 9 && type != 5 && type != 0 && type != 7 && type != 1 && type != 6 && type != 8 && type != -4 && type != -5) {
            return false;
        }
        return true;
    }

    /**
     * True only for types 7 and 8, the walkers that never seek targets in update.
     */
    public static boolean isSpecial(final byte type) {
        if (type != 7 && type != 8) {
            return false;
        }
        return true;
    }

    /**
     * True for types 3, 4, 5, 6, 7, 8 and 12.
     */
    public static boolean isCarrier(final byte type) {
        if (type != 3 && type != 5 && type != 12 && type != 7 && type != 4 && type != 6 && type != 8) {
            return false;
        }
        return true;
    }

    /**
     * True only for type 7, 8 or -6 while grounded.
     */
    public final boolean isInvisible() {
        if (grounded && (type == 7 || type == 8 || type == -6)) {
            return true;
        }
        return false;
    }

    /**
     * Scans World.trapList twice, first to count and then to fill, so the result has exactly the
     * right length. It is an empty array, not null, when no trap sits on the cell. Null list
     * entries are skipped, but the list itself must exist.
     */
    public static Trap[] getAt(int x, int y) {
        int count = 0;
        for (int index = 0; index < World.trapList.size(); ++index) {
            Trap trap;
            if ((trap = (Trap) World.trapList.elementAt(index)) != null && trap.cellX == x && trap.cellY == y) {
                ++count;
            }
        }
        Trap[] traps = new Trap[count];
        int fill = 0;
        for (int index = 0; index < World.trapList.size(); ++index) {
            Trap trap;
            if ((trap = (Trap) World.trapList.elementAt(index)) != null && trap.cellX == x && trap.cellY == y) {
                traps[fill++] = trap;
            }
        }
        return traps;
    }

    /**
     * Returns the traps on the cell that are both solid and ready, or null when there are none. It
     * uses the same count-then-fill approach as getAt: pass 0 counts and allocates, pass 1 copies.
     */
    public static Trap[] getSolidPlaced(int x, int y) {
        Trap[] traps;
        Trap[] result;
        if ((traps = getAt(x, y)) != null) {
            result = null;
            for (byte pass = 0; pass < 2; ++pass) {
                int found = 0;
                for (byte index = 0; index < traps.length; ++index) {
                    if (traps[index].solid && traps[index].ready) {
                        if (pass == 0) {
                            ++found;
                        } else {
                            result[found++] = traps[index];
                        }
                    }
                }
                if (pass == 0) {
                    if (found == 0) {
                        return null;
                    }
                    result = new Trap[found];
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * True when the cell holds an armed trap that has not been launched yet.
     */
    public static boolean hasArmedAt(final byte x, final byte y) {
        Trap[] traps;
        if ((traps = getAt(x, y)) != null) {
            for (byte index = 0; index < traps.length; ++index) {
                if (traps[index].armed && !traps[index].placed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any trap on the cell is solid, whether it is ready or not.
     */
    public static boolean hasSolidAt(final byte x, final byte y) {
        Trap[] traps;
        if ((traps = getAt(x, y)) != null) {
            for (byte index = 0; index < traps.length; ++index) {
                if (traps[index].solid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing once placed is set, and sets placed at the end. Any caller that wants to
     * relaunch must clear placed first, as update and MapLoader do. Reads speed, so the
     * constructor sets speed before calling it.
     */
    public final void launch(final byte dir, Creature target) {
        int offset;
        boolean shouldSkip;
        int velX;
        int velY;
        if (placed) {
            return;
        }
        // A shooter launched at a creature other than its owner bursts on the spot instead of
        // flying when that creature holds an item and has kind 3 with durability 1 or less, or has
        // kind 9. The burst uses phase 1 and a third of the power, e.g. 30 becomes 10.
        if (isShooter(type) && target != null && owner != target) {
            shouldSkip = false;
            if (target.item != null && ((target.kind == 3 && target.item.durability <= 1) || target.kind == 9)) {
                phase = 1;
                power /= 3;
                shouldSkip = true;
            }
            if (shouldSkip) {
                trigger(cellX, cellY, false);
                return;
            }
        }
        // offset becomes setVelocity's third argument. Types with no entry here, such as 3, get 0,
        // and a boosted sprite always gets 0.
        offset = 0;
        if (type == -4) {
            offset = 20;
        }
        if (type == -5) {
            offset = 30;
        }
        if (type == -6) {
            offset = 60;
        }
        if (type == 3) {
            offset = 0;
        }
        if (type == 0 || type == 1) {
            offset = 30;
        }
        if (type == 2) {
            offset = 30;
        }
        if (type == 5 || type == 6) {
            offset = 40;
        }
        if (type == 9) {
            offset = 30;
        }
        if (type == 12) {
            offset = 30;
        }
        if (type == 7 || type == 8) {
            offset = 60;
        }
        if (type == 4) {
            offset = 30;
        }
        if (sprite.boosted) {
            offset = 0;
        }
        velX = 0;
        velY = 0;
        // Direction 0 moves down (positive y), 1 left, 2 up and 3 right; any other value leaves
        // the sprite still.
        switch (dir) {
            case 0:
                velY = this.speed;
                break;
            case 1:
                velX = -this.speed;
                break;
            case 2:
                velY = -this.speed;
                break;
            case 3:
                velX = this.speed;
                break;
        }
        if (type == -6) {
            velX = 0;
            velY = 0;
        }
        sprite.setVelocity(velX, velY, offset);
        currentTarget = target;
        // Rolling melons play their animation mirrored when heading down or left, judged by the
        // velocity just set.
        if (type == 3 || type == 0 || type == 4 || type == 1) {
            shouldSkip = false;
            if (sprite.velY > 1) {
                shouldSkip = true;
            } else if (sprite.velX < 0) {
                shouldSkip = true;
            }
            sprite.anim.start(null, (byte) 0, (byte) 2, (byte) -1, (byte) sprite.anim.data.frameCount, true, shouldSkip, (byte) 10);
        }
        if (type == 2 || type == 9 || type == 12) {
            sprite.anim.start(true, false, (byte) 1);
        }
        // Set only after the animations start; the early exits above leave placed false.
        placed = true;
    }

    public final void place(byte x, byte y, boolean force) {
        trigger(x, y, force);
    }

    /**
     * Turns the trap's effect into a missile, hit or slowdown at cell (x, y). Without force, a
     * solid trap only moves the creature onto the cell and goes no further unless World.isServer
     * is on or World.isLocalGame() is true. In server mode, a creature whose id is in World.rules is
     * left alone.
     */
    private void trigger(final byte x, final byte y, boolean force) {
        int pixelX;
        int pixelY;
        int pixelZ;
        Tower missile;
        // Only the rake sets this, so only its missile is halved.
        boolean halved = false;
        pixelX = 0;
        pixelY = 0;
        pixelZ = 0;
        // On the server the code goes on below after moving the creature; a client outside a local
        // game always returns here.
        if (solid && !force) {
            if (World.isServer && nearTarget != null) {
                if (World.rules.contains(nearTarget.id)) {
                    return;
                }
                nearTarget.moveTo(false, x, y, true, false);
            }
            if (!World.isServer && !World.isLocalGame()) {
                if (World.hero == nearTarget) {
                    nearTarget.moveTo(false, x, y, true, false);
                }
                return;
            }
        }
        // With no creature, as when a rolling trap times out or bumps into something, trigger goes
        // straight to the missile code below.
        if (nearTarget != null) {
            // Slowing traps stop the creature only in server mode or a local game. They are never
            // deactivated by a trigger.
            if (type == -1 || type == -2) {
                if (World.isServer || World.isLocalGame()) {
                    nearTarget.setMotion(0, 0, 0, false, false);
                }
                return;
            }
            if (type == -3) {
                if (World.isServer || World.isLocalGame()) {
                    if (nearTarget.dead) {
                        return;
                    }
                    nearTarget.setMotion(0, 0, 0, false, false);
                }
                return;
            }
            // For the rake, timer counts remaining uses and starts at Creature.getLifespan. A
            // creature of kind 2 or one that is collected uses it up at once. ready stays false
            // until the cell is empty again (see update).
            if (type == 11) {
                if (!ready) {
                    return;
                }
                // A busy creature leaves the rake primed.
                if (nearTarget.busy) {
                    return;
                }
                if (nearTarget.kind == 2) {
                    timer = 0;
                }
                // A collected creature gives its reward as the hit's power and uses up the rake.
                // Otherwise the companion plays alertCodes and the rake is marked grounded.
                if (nearTarget.collected) {
                    power = nearTarget.reward;
                    timer = 0;
                } else {
                    grounded = true;
                    companion.playing = false;
                    companion.start(alertCodes, false, false, (byte) 0);
                }
                // this hit alone is halved, so the rake's power stays whole for its next uses
                if (!(World.isLocalGame() || Directions.isFriendly(nearTarget, owner))) {
                    halved = true;
                }
                // Worked case: a rake with lifespan 3 survives two steps and is deactivated on the
                // third, when timer reaches 0; a kind 2 creature drops it to -1 at once.
                --timer;
                if (timer <= 0) {
                    deactivate();
                }
                ready = false;
                placed = true;
                if (GameObject.isCellInViewport(x, y)) {
                    GameState.soundManager.play(GameState.rakeSound, 0);
                }
            } else if (type == 10) {
                if (World.isServer || World.isLocalGame()) {
                    if (nearTarget.kind == 2) {
                        return;
                    }
                    byte mode = 2;
                    byte targetId = -1;
                    if (owner != null) {
                        targetId = owner.id;
                    }
                    byte tile = World.tileAt(cellX, cellY);
                    // mode stays 2 in a local game, while paint is pending or for a friendly
                    // creature; it drops to 0 only for an unfriendly creature in a networked game.
                    if (!World.isLocalGame() && !GameState.paintPending && !Directions.isFriendly(nearTarget, owner)) {
                        mode = 0;
                    }
                    nearTarget.startMove(cellX, cellY, nearTarget.idleMode, (byte) power, false, false, false, tile, targetId, (byte) 2, mode);
                }
                deactivate();
                return;
            } else if (type == 13) {
                // In a networked game with no paint pending, an unfriendly creature does not set
                // off the mine.
                if (!World.isLocalGame() && !GameState.paintPending && !Directions.isFriendly(nearTarget, owner)) {
                    return;
                }
                // the mine bursts on the creature that stepped on it, whoever placed it
                currentTarget = nearTarget;
            }
        }
        // The moved latch lets a trap fire at most one missile. Type 11 clears it again below so
        // it can fire every time a creature steps on it, and type 6 clears it after its first hit
        // (in update).
        if (moved) {
            return;
        }
        moved = true;
        if (type == 11) {
            moved = false;
        }
        // A shooter that was launched and then fires does so at phase 3 with two thirds of its
        // power, e.g. 30 becomes 20. One bursting from launch's early path arrives with placed
        // still false, so it keeps phase 1 and a third of its power.
        if ((type == 3 || type == 12 || type == 4) && placed) {
            power = (power << 1) / 3;
            phase = 3;
        }
        // The missile starts at the cell center, or at the sprite's own position and height when
        // there is a sprite; the brick starts 5 lower.
        pixelX = (x * 30) + 15;
        pixelY = (y * 30) + 15;
        int startY = pixelZ;
        if (sprite != null) {
            pixelX = sprite.pixelX / 10;
            pixelY = sprite.pixelY / 10;
            startY = sprite.height;
            if (type == 2) {
                startY -= 5;
            }
        }
        // No missile is made when power is 0 or Tower.create returns null, but the sounds,
        // splashes and deactivation below still happen.
        if (power != 0 && (missile = Tower.create(kind, phase, pixelX, pixelY, startY, halved ? power / 2 : power, owner, currentTarget, type)) != null) {
            if (type == 2) {
                if (GameObject.isCellInViewport(x, y)) {
                    GameState.soundManager.play(GameState.rakeSound, 0);
                }
                // splashMode carries the brick's damage from Creature.getDamage.
                missile.splashMode = (byte) Creature.getDamage(owner, type);
                if (World.isLocalGame()) {
                    // In a local game the brick's damage is doubled, e.g. 7 becomes 14. The byte
                    // cast wraps values above 127.
                    missile.splashMode = (byte) (missile.splashMode << 1);
                }
            }
            if (type == 9) {
                missile.charge(maxValue, currentTarget);
            }
            if (type == 13 && missile.destination != null) {
                // The mine's blast goes off on its target's frame ammo - 1. A mine set off by
                // another blast has no target and goes off at once.
                missile.state = (byte) (missile.destination.ammo - 1);
            }
        }
        // Sounds and splashes happen only for a cell on the map, and the explosion sound plays
        // only when the cell is on screen.
        if (GameObject.isCellValid(x, y)) {
            if (type == 3 || type == 5 || type == 0 || type == 12 || type == 7 || type == -6 || type == 4 || type == 1 || type == 6 || type == 8) {
                if (GameObject.isCellInViewport(x, y)) {
                    GameState.soundManager.play(GameState.explosionSound, 0);
                }
                // These use World.splashFlat; the other types of the outer list use
                // World.splashHit.
                if (type == 12 || type == 7 || type == -6 || type == -5 || type == 8) {
                    if (World.splashFlat != null) {
                        new MapEntity(World.splashFlat, (byte) GameState.random.nextInt(World.splashFlat.frameCount), sprite.pixelX / 10, sprite.pixelY / 10, GameState.targetX);
                    }
                } else if (World.splashHit != null) {
                    new MapEntity(World.splashHit, (byte) GameState.random.nextInt(World.splashHit.frameCount), sprite.pixelX / 10, sprite.pixelY / 10, GameState.targetX);
                }
            }
            // A sock that found no creature stops where it is and leaves a flash and a splash;
            // cooldown, 250 from spawn, goes to the splash.
            if (type == 9 && currentTarget == null) {
                sprite.anim.resetAnim();
                sprite.setVelocity(0, 0, 0);
                if (World.flashEffect != null) {
                    new Animation(null, sprite.pixelX / 10, sprite.pixelY / 10, 0, 0, 20, maxValue, new AnimSpec((byte) 0, World.flashEffect, 15, 0, 0, 0, 0));
                }
                new MapEntity(World.splashBoom, (byte) GameState.random.nextInt(World.splashBoom.frameCount), sprite.pixelX / 10, sprite.pixelY / 10, cooldown);
            }
        }
        // The rake returns before deactivation here, so only its use count ends it.
        if (type == 11) {
            if (nearTarget == World.hero) {
                World.shake(20, 10);
            }
            return;
        }
        // Type 6 starts with cooldown 1 and timer 0, so it can hit two different cells. On the
        // first new cell, update drops cooldown to 0 and sets timer to 1, so this else branch
        // only zeroes timer and the trap survives. The next trigger finds timer 0 and deactivates
        // it. Every other type is deactivated on its first trigger that gets this far.
        if (type != 6 || timer == 0) {
            deactivate();
        } else {
            timer = 0;
        }
    }

    /**
     * Damage is applied only in server mode or a local game. The trap is deactivated in every case,
     * including a null target.
     */
    private void onHit(Creature target) {
        // Only type -4 reaches onHit, since no other type sets melee. A null target comes from a
        // bump and shows World.popupDeath instead of the popup.
        if (target != null) {
            if (World.isServer || World.isLocalGame()) {
                target.hit(power, -1, type, false);
            }
            if (type == -4 && World.popupSprite != null) {
                new Effect(World.popupSprite, sprite.pixelX / 10, sprite.pixelY / 10 - 10, (byte) 2, false, 1);
            }
        }
        if (target == null && type == -4 && World.popupDeath != null) {
            new MapEntity(World.popupDeath, (byte) GameState.random.nextInt(World.popupDeath.frameCount), sprite.pixelX / 10, sprite.pixelY / 10, GameState.bestScore);
        }
        deactivate();
    }

    /**
     * Searches only on even frames; on odd frames nearTarget keeps its last value, and callers
     * measure distance against that value.
     */
    private void seekTarget(int x, int y) {
        if (World.frameCounter % 2 == 0) {
            nearTarget = Creature.findNear(x, y, -1);
        }
    }

    /**
     * Dispatches on the type category in a fixed order: isShooter, then isStationary, then
     * isWalker, then everything else. The labelled block step lets a branch stop early with break
     * step, which still runs the final check that deactivates a trap outside the map.
     */
    public final void update() {
        int actorX;
        int actorY;
        int px;
        int py;
        int stay;
        Creature[] foundCreatures;
        actorX = 0;
        actorY = 0;
        step:
        {
            if (isShooter(type)) {
                // Shooters move on every update, armed or launched, and take their cell from the
                // sprite.
                sprite.move();
                actorX = sprite.pixelX / 10;
                actorY = sprite.pixelY / 10;
                cellX = sprite.cellX;
                cellY = sprite.cellY;
                // Until needsTarget is set the shooter ignores creatures; it waits until its owner
                // is at least reachRange pixels away and on another cell.
                if (!needsTarget) {
                    if (redirect && owner != null && owner.energy <= 5 && owner.cooldown <= 0) {
                        redirect = false;
                        launch(owner.getDirection(), owner);
                    }
                    if (owner != null && GameObject.distance(owner.pixelX / 10, owner.pixelY / 10, actorX, actorY) >= reachRange && (owner.cellX != sprite.cellX || owner.cellY != sprite.cellY)) {
                        needsTarget = true;
                    }
                }
                if (needsTarget) {
                    seekTarget(actorX, actorY);
                    // An unlaunched shooter within 20 pixels of a creature is launched in that
                    // creature's facing direction. A launched one becomes ready once it is more
                    // than 20 pixels from the creature found.
                    if (!ready && nearTarget != null && (type == 3 || type == 12 || type == 4)) {
                        if (!placed) {
                            if (GameObject.distance(nearTarget.pixelX / 10, nearTarget.pixelY / 10, actorX, actorY) < reachRange) {
                                launch(nearTarget.getDirection(), nearTarget);
                                break step;
                            }
                        } else if (GameObject.distance(nearTarget.pixelX / 10, nearTarget.pixelY / 10, actorX, actorY) > reachRange) {
                            ready = true;
                        }
                    }
                    // Worked case: a ready shooter 15 pixels from a creature bursts on the
                    // creature's cell; at 25 pixels it keeps flying.
                    if (ready && nearTarget != null && GameObject.distance(nearTarget.pixelX / 10, nearTarget.pixelY / 10, actorX, actorY) < reachRange) {
                        place(nearTarget.cellX, nearTarget.cellY, false);
                    }
                    // An action on a launched bomb resets its animation and lets it be launched
                    // again.
                    if (type == 12 && sprite != null && sprite.actionPressed) {
                        sprite.anim.resetAnim();
                        placed = false;
                        ready = false;
                    }
                    applyEffects();
                    // The countdown runs only while the shooter is searching, so a type 3 melon
                    // bursts in place 75 such updates after its owner leaves it, unless something
                    // set it off first.
                    if (timer != -1) {
                        --timer;
                        if (timer <= 0) {
                            place(cellX, cellY, false);
                        }
                    }
                }
            } else if (isStationary(type)) {
                // Stationary traps animate their companion but never move, so cellX and cellY stay
                // at the spawn cell.
                if (companion != null) {
                    companion.update();
                }
                if (!needsTarget) {
                    if (redirect && owner != null && owner.energy <= 5 && owner.cooldown <= 0) {
                        redirect = false;
                        nearTarget = owner;
                        place(cellX, cellY, false);
                        break step;
                    }
                    // With an owner, the trap stays harmless while the owner stands on its cell.
                    if (owner != null && (owner.cellX != cellX || owner.cellY != cellY)) {
                        needsTarget = true;
                    }
                }
                if (needsTarget) {
                    // The first creature found on the cell becomes nearTarget. When none is found
                    // the previous one is kept, so the cell check below decides whether it still
                    // counts.
                    if ((foundCreatures = Creature.findAllAt(cellX, cellY, 2, null)) != null) {
                        nearTarget = foundCreatures[0];
                    }
                    if (nearTarget != null) {
                        // Type -1 fires on distance to the cell center, so a creature 19 pixels
                        // away sets it off even from a neighbouring cell, whose edge is 15 pixels
                        // out.
                        if (type == -1 && GameObject.distance(nearTarget.pixelX / 10, nearTarget.pixelY / 10, (cellX * 30) + 15, (cellY * 30) + 15) < reachRange) {
                            place(cellX, cellY, false);
                            break step;
                        }
                        if (nearTarget.cellX == cellX && nearTarget.cellY == cellY) {
                            place(cellX, cellY, false);
                            break step;
                        }
                    }
                    // Once the rake's cell is empty it becomes ready again; the companion returns
                    // to idle only if it had reached frame 10 or later.
                    if (type == 11 && placed && Creature.findAllAt(cellX, cellY, 2, null) == null) {
                        if (companion.frame >= 10) {
                            grounded = false;
                            companion.playing = false;
                            companion.start(idleCodes, false, false, (byte) 0);
                        }
                        placed = false;
                        ready = true;
                    }
                }
                // Each update with a hero present clears grounded. The companion switches to state
                // 4 from frame 0 when the hero comes within closeRange, and back to state 0 when
                // the hero is farther away or absent.
                if (type == 11) {
                    if (World.hero != null) {
                        grounded = false;
                        px = (cellX * 30) + 15;
                        py = (cellY * 30) + 15;
                        if (GameObject.distance(World.hero.pixelX / 10, World.hero.pixelY / 10, px, py) < closeRange) {
                            if (companion.frame == 0) {
                                companion.setAnimState((byte) 4, (byte) 1);
                            }
                        } else if (companion.frame != 0) {
                            companion.setAnimState((byte) 0, (byte) 1);
                        }
                    } else if (companion.frame != 0) {
                        companion.setAnimState((byte) 0, (byte) 1);
                    }
                }
            } else if (isWalker(type)) {
                // Walkers move and take their cell and ground state from the sprite.
                sprite.move();
                actorX = sprite.pixelX / 10;
                actorY = sprite.pixelY / 10;
                cellX = sprite.cellX;
                cellY = sprite.cellY;
                grounded = sprite.onGround;
                if (type == -5 && (cellX != lastCellX || cellY != lastCellY)) {
                    sprite.collides = savedFlag;
                }
                // A walker becomes ready once it is at least 20 pixels from its owner and on
                // another cell, or at once when it has no owner; until then it cannot hit
                // anything.
                if (!ready) {
                    if (owner != null) {
                        if (GameObject.distance(owner.pixelX / 10, owner.pixelY / 10, actorX, actorY) >= reachRange && (owner.cellX != cellX || owner.cellY != cellY)) {
                            ready = true;
                        }
                    } else {
                        ready = true;
                    }
                }
                // Types 7 and 8 never seek targets. They go off only through a bump or an action
                // (below).
                if (ready && type != 7 && type != 8) {
                    seekTarget(actorX, actorY);
                    if (nearTarget != null && GameObject.distance(nearTarget.pixelX / 10, nearTarget.pixelY / 10, sprite.pixelX / 10, sprite.pixelY / 10) < reachRange) {
                        // The sock takes the first creature other than its owner that it comes
                        // near as its missile target, with an infect sound when on screen.
                        if (type == 9 && nearTarget != owner) {
                            currentTarget = nearTarget;
                            if (GameObject.isCellInViewport(cellX, cellY)) {
                                GameState.soundManager.play(GameState.infectSound, 0);
                            }
                        }
                        if (melee) {
                            onHit(nearTarget);
                        } else if (type == 6) {
                            if (lastCellX != nearTarget.cellX || lastCellY != nearTarget.cellY) {
                                if (cooldown > 0) {
                                    --cooldown;
                                    timer = 1;
                                    lastCellX = nearTarget.cellX;
                                    lastCellY = nearTarget.cellY;
                                    place(nearTarget.cellX, nearTarget.cellY, false);
                                    moved = false;
                                } else {
                                    place(nearTarget.cellX, nearTarget.cellY, false);
                                }
                            }
                        } else {
                            place(nearTarget.cellX, nearTarget.cellY, false);
                        }
                    }
                }
                // Types 5, 6, 1 and 9 handle bumps themselves below. Type -5 needs ready here.
                if (type != 5 && type != 6 && type != 1 && type != 9 && (ready || type != -5) && placed && (sprite.bumpDir != 0 || sprite.actionPressed)) {
                    if (melee) {
                        onHit(null);
                    } else {
                        place(cellX, cellY, false);
                    }
                    sprite.bumpDir = 0;
                    sprite.actionPressed = false;
                }
                // Type 1 redirect sequence: while searching and ready, the first bump sets
                // pathStep 1 and stops the search. The next action looks for a creature through
                // Directions.findTarget and relaunches toward it with pathStep 2, or bursts in
                // place when none is found.
                if (type == 1) {
                    if (needsTarget) {
                        if (ready) {
                            if (sprite.bumpDir != 0) {
                                if (pathStep == 0) {
                                    needsTarget = false;
                                    pathStep = 1;
                                } else {
                                    place(cellX, cellY, false);
                                }
                            } else if (sprite.actionPressed && pathStep != 2) {
                                place(cellX, cellY, false);
                                sprite.actionPressed = false;
                            }
                            // pathStep 2 lasts one update, during which a bump bursts the melon;
                            // it then falls back to 0, and the next bump starts the sequence
                            // again.
                            if (pathStep == 2) {
                                pathStep = 0;
                                sprite.actionPressed = false;
                            }
                        }
                    } else if (sprite.actionPressed) {
                        sprite.actionPressed = false;
                        Creature target;
                        if ((target = Directions.findTarget(sprite.cellX, sprite.cellY, false, 5, owner)) != null) {
                            placed = false;
                            sprite.moveState = 0;
                            launch(Directions.directionTo(sprite.cellX, sprite.cellY, target.cellX, target.cellY), owner);
                            needsTarget = true;
                            pathStep = 2;
                        } else {
                            place(cellX, cellY, false);
                        }
                    }
                }
                // For type 1 outside its sequence, applyEffects is what clears bumps.
                if (type == 0 || type == 1) {
                    applyEffects();
                }
                if (type == 5 || type == 6) {
                    if (placed) {
                        // Each bump or action on an owned bouncing melon adds 30 power, so two
                        // bumps raise 40 to 100.
                        if ((sprite.bumpDir != 0 || sprite.actionPressed) && owner != null) {
                            power += 30;
                        }
                        // On a bump the sprite is nudged by a third of its velocity along the bump
                        // axis (1 for x, 2 for y). It then follows the next params direction,
                        // bounces off on its own when it has no owner, or bursts.
                        if (sprite.bumpDir != 0) {
                            if (sprite.bumpDir == 1) {
                                sprite.pixelX += sprite.velX / 3;
                            }
                            if (sprite.bumpDir == 2) {
                                sprite.pixelY += sprite.velY / 3;
                            }
                            stay = 0;
                            if (params != null && pathStep < params.length) {
                                placed = false;
                                launch(params[pathStep], owner);
                                ++pathStep;
                                pushed = true;
                            } else if (owner == null) {
                                placed = false;
                                byte bounceDir;
                                if (sprite == null) {
                                    bounceDir = 0;
                                } else {
                                    // try the two side directions (random pick if both cells are marked), else the third one
                                    boolean leftFree = false;
                                    boolean rightFree = false;
                                    int heading;
                                    // The heading comes from the dominant velocity axis, using the
                                    // same codes as launch; e.g. velX -60 with velY 0 gives 1
                                    // (left).
                                    if (Math.abs(sprite.velX) > Math.abs(sprite.velY)) {
                                        heading = sprite.velX > 0 ? 3 : 1;
                                    } else {
                                        heading = sprite.velY > 0 ? 0 : 2;
                                    }
                                    byte leftX = Directions.stepX(Directions.turnLeft((byte) heading), sprite.cellX);
                                    byte leftY = Directions.stepY(Directions.turnLeft((byte) heading), sprite.cellY);
                                    if (GameObject.isCellValid(leftX, leftY) && World.cellMap[leftX][leftY] != 0) {
                                        leftFree = true;
                                    }
                                    byte rightX = Directions.stepX(Directions.turnRight((byte) heading), sprite.cellX);
                                    byte rightY = Directions.stepY(Directions.turnRight((byte) heading), sprite.cellY);
                                    if (GameObject.isCellValid(rightX, rightY) && World.cellMap[rightX][rightY] != 0) {
                                        rightFree = true;
                                    }
                                    if (leftFree && rightFree) {
                                        if (GameState.random.nextInt(2) == 0) {
                                            rightFree = false;
                                        } else {
                                            leftFree = false;
                                        }
                                    }
                                    if (leftFree) {
                                        bounceDir = Directions.turnLeft((byte) heading);
                                    } else if (rightFree) {
                                        bounceDir = Directions.turnRight((byte) heading);
                                    } else {
                                        bounceDir = Directions.opposite((byte) heading);
                                    }
                                }
                                launch(bounceDir, null);
                                pushed = true;
                            } else {
                                // An owned melon whose path is used up bursts on the bump, and so
                                // does one that is not yet ready.
                                stay = 1;
                            }
                            if (!ready) {
                                stay = 1;
                            }
                            if (stay != 0) {
                                place(cellX, cellY, false);
                            } else if (GameObject.isCellInViewport(cellX, cellY)) {
                                GameState.soundManager.play(GameState.boinkSound, 0);
                            }
                            sprite.bumpDir = 0;
                        }
                        // An action makes the melon hop with lift 35 and plays walkCodes mirrored
                        // when it is moving down or left.
                        if (sprite.actionPressed) {
                            sprite.lift = 35;
                            sprite.actionPressed = false;
                            if (GameObject.isCellInViewport(cellX, cellY)) {
                                GameState.soundManager.play(GameState.jumpSound, 0);
                            }
                            if (!sprite.anim.playing) {
                                boolean flipped = false;
                                if (sprite.velY > 1) {
                                    flipped = true;
                                } else if (sprite.velX < 0) {
                                    flipped = true;
                                }
                                sprite.anim.start(walkCodes, true, flipped, (byte) 0);
                            }
                        }
                    }
                }
                // Type 8 with params homes in on creature params[1]: once found, it closes 20
                // units, which is 2 pixels, per update on each axis, on top of its own velocity.
                if (type == 8 && params != null) {
                    if (nearTarget == null) {
                        nearTarget = Creature.byId(params[1]);
                    } else if (sprite != null) {
                        if (sprite.pixelX > nearTarget.pixelX) {
                            sprite.pixelX -= 20;
                        } else if (sprite.pixelX < nearTarget.pixelX) {
                            sprite.pixelX += 20;
                        }
                        if (sprite.pixelY > nearTarget.pixelY) {
                            sprite.pixelY -= 20;
                        } else if (sprite.pixelY < nearTarget.pixelY) {
                            sprite.pixelY += 20;
                        }
                    }
                }
                // The sock's 250-update timer runs only after it has fired (moved) and deactivates
                // it at 0; a bump halts it and an action sets it off.
                if (type == 9 && placed) {
                    if (moved && timer > 0) {
                        --timer;
                        if (timer <= 0) {
                            timer = -1;
                            deactivate();
                        }
                    }
                    if (sprite.bumpDir != 0) {
                        if (sprite.bumpDir == 1) {
                            sprite.pixelX += sprite.velX / 3;
                        }
                        if (sprite.bumpDir == 2) {
                            sprite.pixelY += sprite.velY / 3;
                        }
                        sprite.setVelocity(0, 0, 0);
                        sprite.bumpDir = 0;
                    }
                    if (sprite.actionPressed) {
                        place(cellX, cellY, false);
                        sprite.actionPressed = false;
                    }
                }
                // After a relaunch the sprite is eased 5 units, half a pixel, per update toward
                // its cell's center line across its direction of travel, so it runs down the
                // middle of the row or column.
                if (pushed && sprite != null) {
                    if (Math.abs(sprite.velY) > Math.abs(sprite.velX)) {
                        if (sprite.pixelX / 10 > (sprite.cellX * 30) + 15) {
                            sprite.pixelX -= 5;
                        } else if (sprite.pixelX / 10 < (sprite.cellX * 30) + 15) {
                            sprite.pixelX += 5;
                        }
                    } else if (sprite.pixelY / 10 > (sprite.cellY * 30) + 15) {
                        sprite.pixelY -= 5;
                    } else if (sprite.pixelY / 10 < (sprite.cellY * 30) + 15) {
                        sprite.pixelY += 5;
                    }
                }
            } else {
                // Of the types reaching this branch, only -6 has any behaviour.
                if (sprite != null) {
                    sprite.move();
                }
                if (type == -6 && sprite != null && placed) {
                    // Type -6 sequence: once lift is 10 or less it turns shielded and climbs,
                    // gaining 10 lift per update. When it is no longer airborne it moves to
                    // nearTarget's cell if there is one, is set to respawn at screenHeight + 30,
                    // and starts dropping at -20.
                    if (!ready) {
                        if (!needsTarget) {
                            if (sprite.lift <= 10) {
                                needsTarget = true;
                                sprite.shielded = true;
                                if (World.effectA != null) {
                                    effect = new Animation(sprite, 0, 0, 0, 10, 3, -1, new AnimSpec((byte) 0, World.effectA, 0, 0, 0, 0, 30));
                                }
                            }
                        } else {
                            sprite.lift += 10;
                            sprite.setVelocity(0, 0, sprite.lift);
                            if (!sprite.isAirborne()) {
                                sprite.shielded = false;
                                if (effect != null) {
                                    effect.stopped = true;
                                }
                                if (World.effectB != null) {
                                    effect = new Animation(sprite, 0, 0, 0, -30, 2, -1, new AnimSpec((byte) 0, World.effectB, 5, 0, 0, 0, -10));
                                }
                                ready = true;
                                sprite.anim.frame = 1;
                                if (nearTarget != null) {
                                    sprite.setCell(nearTarget.cellX, nearTarget.cellY);
                                }
                                sprite.setRespawn(GameState.screenHeight + 30);
                                sprite.setVelocity(0, 0, -20);
                            }
                        }
                    } else if (sprite.height <= 0) {
                        if (effect != null) {
                            effect.stopped = true;
                            effect = null;
                        }
                        place(sprite.cellX, sprite.cellY, false);
                    }
                }
            }
        }
        // Every type, stationary ones included, is deactivated once its cell is outside the map.
        if (!GameObject.isCellValid(cellX, cellY)) {
            deactivate();
        }
    }

    /**
     * For launched rolling melons, while the animation is past frame 1, animState follows sprite
     * speed: speed 150 gives 4 / (1 + 1) = 2, speed 50 gives 4, and 0 or less gives -1. Once the
     * melon is boosted, each action adds 2 instead.
     */
    private void applyEffects() {
        if ((type == 3 || type == 0 || type == 4 || type == 1) && placed) {
            if (sprite.anim.frame > 1) {
                if (sprite.boosted) {
                    if (sprite.actionPressed) {
                        sprite.actionPressed = false;
                        sprite.anim.animState = (byte) (sprite.anim.animState + 2);
                    }
                } else if (sprite.speed > 0) {
                    sprite.anim.animState = (byte) (4 / ((sprite.speed / 100) + 1));
                } else {
                    sprite.anim.animState = (byte) -1;
                }
            }
            // A bump slows the melon to 10 on each moving axis, keeping the sign (e.g. velX -150
            // becomes -10). It also boosts the melon, sets lift to 30 unless its size is already
            // 20 or more, and makes it ready.
            if (sprite.bumpDir != 0) {
                sprite.moveState = 2;
                if (sprite.velX != 0) {
                    sprite.velX = (Math.abs(sprite.velX) / sprite.velX) * 10;
                }
                if (sprite.velY != 0) {
                    sprite.velY = (Math.abs(sprite.velY) / sprite.velY) * 10;
                }
                sprite.boosted = true;
                if (Math.abs(sprite.lift) < 20) {
                    sprite.lift = 30;
                }
                sprite.anim.animState = (byte) 1;
                ready = true;
                sprite.bumpDir = 0;
            }
        }
        // An action or bump on a launched bomb while it is animating restarts the animation at
        // state 1 and creates two World.effectA AnimSpec entries near the top of the sprite.
        if (type == 12 && placed && sprite.anim.playing && (sprite.actionPressed || sprite.bumpDir != 0)) {
            sprite.anim.animState = (byte) 1;
            sprite.anim.resetAnim();
            if (World.effectA != null) {
                new AnimSpec((byte) 1, World.effectA, 3, (sprite.pixelX / 10) - 2, ((sprite.pixelY / 10) - sprite.height) + 10, -3, 0);
                new AnimSpec((byte) 1, World.effectA, 3, (sprite.pixelX / 10) + 2, ((sprite.pixelY / 10) - sprite.height) + 13, 5, 2);
            }
        }
    }

    /**
     * Sprites draw themselves, and the bomb adds World.nameText and World.valueText centered on
     * it, 15 pixels up and raised by its height, with valueText painted last. Companions draw at
     * the cell center minus the camera, the rake shifted 10 right and 5 down.
     */
    public final void draw(final Graphics g) {
        if (sprite != null) {
            sprite.draw(g);
            if (type == 12) {
                World.valueText.setPosition(((sprite.pixelX / 10) + 1) - World.cameraX - (World.valueText.frameWidth / 2), (((sprite.pixelY / 10) - 15) - World.cameraY) - (World.valueText.frameHeight / 2) - sprite.height);
                if (World.nameText != null) {
                    int width = World.nameText.frameWidth;
                    World.nameText.setPosition((((sprite.pixelX / 10) + 1) - World.cameraX) - (width / 2), (((sprite.pixelY / 10) - 15) - World.cameraY) - (World.nameText.frameHeight / 2) - sprite.height);
                    World.nameText.paint(g);
                }
                World.valueText.paint(g);
            }
        }
        if (companion != null) {
            int offsetX = 0;
            int offsetY = 0;
            if (type == 11) {
                offsetX = 10;
                offsetY = 5;
            }
            companion.draw(g, ((cellX * 30) + 15) - World.cameraX + offsetX, ((cellY * 30) + 15) - World.cameraY + offsetY);
        }
    }

    /**
     * Clears the cell in occupied if the trap is solid (setOccupied with true turns a true cell
     * false) and sets done; calling it again changes nothing.
     */
    public final void deactivate() {
        if (solid) {
            setOccupied(cellX, cellY, true);
        }
        done = true;
    }

    /**
     * Returns a fixed tag for each type 0 to 13 and "^9~" for any other value, negative types
     * included.
     */
    public static String getTypeTag(int index) {
        if (index == 3) {
            return "^10~";
        }
        if (index == 11) {
            return "^11~";
        }
        if (index == 2) {
            return "^12~";
        }
        if (index == 5) {
            return "^13~";
        }
        if (index == 10) {
            return "^14~";
        }
        if (index == 9) {
            return "^15~";
        }
        if (index == 0) {
            return "^21~";
        }
        if (index == 12) {
            return "^32~";
        }
        if (index == 7) {
            return "^34~";
        }
        if (index == 4) {
            return "^36~";
        }
        if (index == 6) {
            return "^37~";
        }
        if (index == 1) {
            return "^38~";
        }
        if (index == 8) {
            return "^30~";
        }
        if (index == 13) {
            return "^35~";
        }
        return "^9~";
    }

    /**
     * Returns a tag for indices 0 to 5, the range getItemName names; any other value gives an
     * empty string.
     */
    public static String getSubtypeTag(int index) {
        if (index == 2) {
            return "^28~";
        }
        if (index == 1) {
            return "^29~";
        }
        if (index == 0) {
            return "^22~";
        }
        if (index == 4) {
            return "^23~";
        }
        if (index == 5) {
            return "^43~";
        }
        if (index == 3) {
            return "^31~";
        }
        return "";
    }

    /**
     * Must run before any table is read, since the arrays are null until then; each call replaces
     * them with fresh arrays. Type tables have 14 slots and the others 6.
     */
    public static void initTables() {

        typeWeights = new int[14];
        typeCosts = new int[14];
        levelCaps = new int[6];
        levelValues = new int[6];

        typeWeights[3] = 5;
        typeWeights[11] = 5;
        typeWeights[2] = 5;
        typeWeights[5] = 5;
        typeWeights[10] = 5;
        typeWeights[9] = 5;
        typeWeights[0] = 5;
        typeWeights[12] = 5;
        typeWeights[7] = 5;
        typeWeights[13] = 5;
        typeWeights[4] = 5;
        typeWeights[6] = 5;
        typeWeights[1] = 5;
        typeWeights[8] = 5;

        typeCosts[3] = 10;
        typeCosts[4] = 20;
        typeCosts[12] = 10;
        typeCosts[0] = 15;
        typeCosts[1] = 25;
        typeCosts[2] = 20;
        typeCosts[5] = 30;
        typeCosts[6] = 45;
        typeCosts[7] = 30;
        typeCosts[8] = 45;
        typeCosts[9] = 40;
        typeCosts[11] = 30;
        typeCosts[13] = 25;
        typeCosts[10] = 15;

        levelCaps[2] = 1;
        levelCaps[1] = 1;
        levelCaps[0] = 1;
        levelCaps[4] = 1;
        levelCaps[5] = 1;
        levelCaps[3] = 1;

        levelValues[2] = 50;
        levelValues[1] = 30;
        levelValues[0] = 15;
        levelValues[4] = 30;
        levelValues[5] = 30;
        levelValues[3] = 25;

        typeBonuses = new int[14];
        levelBonuses = new int[6];

        typeBonuses[3] = 20;
        typeBonuses[11] = 3;
        typeBonuses[2] = 20;
        typeBonuses[5] = 15;
        typeBonuses[10] = 3;
        typeBonuses[9] = 2;
        typeBonuses[0] = 50;
        typeBonuses[12] = 0;
        typeBonuses[7] = 10;
        typeBonuses[13] = 2;
        typeBonuses[4] = 0;
        typeBonuses[6] = 0;
        typeBonuses[1] = 0;
        typeBonuses[8] = 0;

        levelBonuses[2] = 0;
        levelBonuses[1] = 1;
        levelBonuses[0] = 5;
        levelBonuses[4] = 0;
        levelBonuses[3] = 0;
    }

    /**
     * Names for types 0 to 13; negative types and any other value give "?".
     */
    public static String getTypeName(int index) {
        switch (index) {
            case 0:
                return "Bowling-melon";
            case 1:
                return "Bowling-melon hard";
            case 2:
                return "Brick";
            case 3:
                return "Melon";
            case 4:
                return "Melon hard";
            case 5:
                return "Rabber melon";
            case 6:
                return "Rabber melon hard";
            case 7:
                return "Ananas";
            case 8:
                return "Ananas hard";
            case 9:
                return "Sock";
            case 10:
                return "Banana skin";
            case 11:
                return "Rake";
            case 12:
                return "Bomb";
            case 13:
                return "Mine";
            default:
                return "?";
        }
    }

    /**
     * Names for indices 0 to 5, with "?" for any other value.
     */
    public static String getItemName(int index) {
        switch (index) {
            case 0:
                return "Banana";
            case 1:
                return "Berserker";
            case 2:
                return "Invisibility";
            case 3:
                return "Helmet";
            case 4:
                return "Carrot";
            case 5:
                return "Life";
            default:
                return "?";
        }
    }
}
