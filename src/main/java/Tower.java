/*
 * Towers are timed area effects placed on a grid of 30-pixel cells. create validates the cell; the
 * constructor then picks sprites and a fire delay by type and registers the tower in World.towers.
 * On each tick, update either runs charged mode or fires once. Charged mode follows the
 * destination and hits creatures in a diamond of cells until the timer runs out. Firing shakes the
 * screen by distance from the camera, builds a grid of power values around the tower, and applies
 * damage, pushes and mine triggers. Afterwards the tower moves and animates, and it is marked done
 * once its sprites stop. draw renders the auxiliary sprite and then the main one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Represents tower.
 */
public final class Tower extends GameObject {

    public Creature origin, destination;
    private byte type; public byte state;
    public AnimatedSprite mainSprite;
    private AnimatedSprite auxSprite;
    private int spriteOffset, auxOffset, effectKind; private byte range; private int power;
    public byte splashMode;
    private int fireDelay; private boolean charged; private long timer;
    public boolean done;
    
    /**
     * Private: instances come only from create, which rejects out-of-bounds cells. The constructor
     * registers the tower in World.towers.
     */
    private Tower(byte type, byte range, int x, int y, int offset, int power, Creature origin, Creature destination, int effectKind) {
    super((byte) -1, (byte) -1, x, y);
    this.type = type; this.spriteOffset = offset;
    // Fire delay depends on type: types 1, 4, 6 and 8 get 10 when power is below 30 and 20
    // otherwise, type 2 gets 10, and types 5 and 7 get 14. Type 3 and any other value get no
    // sprites.
    switch (this.type) {
      case 1: 
            this.mainSprite = new AnimatedSprite(World.cannonSprite);
            this.mainSprite.start(false, false, (byte) 0);
      
            if (World.effectSprite != null) {
                this.auxSprite = new AnimatedSprite(World.effectSprite);
                this.auxSprite.start(frameCycle, false, false, (byte) 0);
            }
            
        this.state = 0;
        // For example, power 25 gives a delay of 10, while power 30 gives 20.
        this.fireDelay = (power < 30? 10: 20);
        break;
      case 2: 
            if (World.archerSprite != null) {
                this.mainSprite = new AnimatedSprite(World.archerSprite);
            this.mainSprite.start(false, false, (byte) 1);
            }
            if (World.archerAuxSprite != null) {
                this.auxSprite = new AnimatedSprite(World.archerAuxSprite);
                this.auxSprite.start(new byte[]{2}, false, false, (byte) 3);
                this.auxOffset = 8; 
            }
        this.state = 0;
        this.fireDelay = 10;
        break;
      case 3:
            // Type 3 starts in charged mode with a timer of 0. On its first update the timer drops
            // to -1 and the tower ends, unless a destination that has arrived holds it in place.
            this.charged = true;
        break;
      case 4:
      case 6:
            this.mainSprite = new AnimatedSprite(World.mageSprite);
            this.mainSprite.start(false, false, (byte) 1);
            if (World.mageAuxSprite != null) {
                this.auxSprite = new AnimatedSprite(World.mageAuxSprite);
                this.auxSprite.start(frameCycle, false, false, (byte) 0);
            }
            
          /* construct an effect object for animation */
          if (World.popupSprite != null)
              (new Effect(World.popupSprite, this.pixelX / 10, this.pixelY / 10 - 10, (byte) 2, false, 2)).
                  height = this.spriteOffset * 10;
          
        this.state = 0; 
        this.fireDelay = (power < 30? 10: 20);
        break;
      case 5:
            this.mainSprite = new AnimatedSprite(World.boltSprite);
            this.mainSprite.start(false, false, (byte) 0);
            if (World.effectSprite != null) {
                this.auxSprite = new AnimatedSprite(World.effectSprite);
                this.auxSprite.start(frameCycle, false, false, (byte) 0);
            }
        this.state = 0;
        this.fireDelay = 14;
        break;
      case 7: 
            this.mainSprite = new AnimatedSprite(World.boltSprite);
            this.mainSprite.start(false, false, (byte) 0);
            if (World.effectSprite != null) {
                this.auxSprite = new AnimatedSprite(World.effectSprite);
                this.auxSprite.start(frameCycle, false, false, (byte) 0);
            }
        this.state = 0;
        this.fireDelay = 14;
        break;
      case 8: 
            this.mainSprite = new AnimatedSprite(World.bombSprite);
            this.mainSprite.start(false, false, (byte) 0);
            if (World.effectSprite != null) {
                this.auxSprite = new AnimatedSprite(World.effectSprite);
                this.auxSprite.start(frameCycle, false, false, (byte) 0);
            }
        this.state = 0; 
        this.fireDelay = (power < 30? 10: 20);
        break;
    }
    this.range = range; 
    // A range of zero or less becomes 1, which is the single-cell firing case in update.
    if (this.range <= 0) this.range = 1;
    this.power = power;
    this.origin = origin;
    this.destination = destination;
    this.effectKind = effectKind;
    if (World.towers != null)
        World.towers.addElement(this);
    }
    
    public static Tower create(byte type, byte range, int x, int y, int offset, int power, Creature origin, Creature destination, int effectKind) {
    if (Tower.isCellValid((byte) (x / 30), (byte) (y / 30)))
        return new Tower(type, range, x, y, offset, power, origin, destination, effectKind);
    // Returns null for a cell that fails isCellValid, and in that case nothing is registered.
    return null;
    }
    
    public static byte frameCycle[] = new byte[]{3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 3};
    public final void update() {
        if (done) return;
        if (this.charged) {
            // Charged mode ends the tower outright when this device is neither the server nor running a local game.
            if (!World.isServer &&
                !World.isLocalGame())
                {
                this.done = true;
                return;
            }
            // The timer keeps counting down on every tick. While the destination has arrived,
            // however, update returns before the timer test and before any hits.
            this.timer--;
            if (this.destination != null) {
                if (!this.destination.isValid()) {
                    this.done = true; return;
                }
                // The tower's cell follows the destination's cell on each tick.
                this.setCell(this.destination.cellX, this.destination.cellY);
                if (this.destination.hasArrived()) 
                    return;
            }
            
            if (this.timer < 0) {
                this.done = true; return;
            } 
            
            if (World.cellMap != null) {
            // Offsets run from -(range-1) to range-1 and are kept only when abs(i)+abs(j) is at
            // most range. Range 2 gives the full 3x3 block; range 3 gives a 5x5 block with its
            // four corners dropped.
            for (byte iStep = (byte) -(this.range - 1); iStep < this.range; iStep++) 
            for (byte jStep = (byte) -(this.range - 1); jStep < this.range; jStep++) {
            if (Math.abs(iStep) + Math.abs(jStep) <= this.range) { 
            if (Tower.isCellValid((byte) (this.cellX + iStep), (byte) (this.cellY + jStep))) {
                // Only cells with nonzero World.cellMap are searched.
                if (World.cellMap[this.cellX + iStep][this.cellY + jStep] != 0) {
                    Creature cellList[] = Creature.findAllAt((byte) (this.cellX + iStep), (byte) (this.cellY + jStep), 2, null);
                    if (cellList != null) 
                    for (byte iSubstep = (byte) 0; iSubstep < cellList.length; iSubstep++) {
                    // In team mode the hit carries the origin's team. Otherwise the destination's
                    // team is used for everyone except the destination itself, which gets the
                    // origin's team.
                    byte team = 0;
                    if (World.isTeamMode()) {
                        if (this.origin != null) team = this.origin.team;
                    } else {
                        if (this.destination == cellList[iSubstep]) {
                            if (this.origin != null) team = this.origin.team;
                        } else if (this.destination != null) {
                            team = this.destination.team;
                        } else {
                            if (this.origin != null) team = this.origin.team;
                        }
                    }
                    
                    if (!cellList[iSubstep].reserved) {
                        boolean doAttack = true, isTarget = false, sameKind = false;
                        if (this.destination == cellList[iSubstep]) {
                            isTarget = true;
                        } else {
                            if (this.origin != null && this.origin.kind == cellList[iSubstep].kind) 
                                sameKind = true;
                            // The origin is never hit. In team mode, other units are hit only if
                            // they share the destination's kind, or, with no destination, only if
                            // they differ from the origin's kind.
                            if (this.origin == cellList[iSubstep]) doAttack = false;
                            else if (World.isTeamMode()) {
                                if (this.destination != null) {
                                    if (cellList[iSubstep].kind != this.destination.kind) 
                                        doAttack = false;
                                } else {
                                    if (this.origin != null) {
                                        if (cellList[iSubstep].kind == this.origin.kind)
                                            doAttack = false;
                                    }
                                }
                            }
                        }
                        if (doAttack)
                            cellList[iSubstep].hit(this.power, team, this.effectKind, isTarget, sameKind,
                                true);
                    }
                    }
                }}}}
            }
            
            return;
        }
        // The tower fires on the tick where state is 0, or where the main sprite's frame equals
        // state. Setting state to -1 means later ticks match only if the frame is -1.
        if (this.state == 0 ||
            this.mainSprite != null &&
            this.mainSprite.frame == this.state) {
        // now can fire
        this.state = -1; 
        final int cx = World.cameraX + GameState.screenWidth / 2,
              cy = World.cameraY + GameState.screenHeight / 2;
        // The shake scales with closeness to the camera centre. With a fire delay of 20 and d at
        // half of dref, the strength is 20*(100-50)/100 = 10, so World.shake(10, 10) is called. At
        // d >= dref there is no shake.
        int d = GameObject.distance(cx, cy, this.pixelX / 10, this.pixelY / 10);
        final int dref = distance(0, 0, GameState.screenWidth, GameState.screenHeight);
        int df = this.fireDelay;
        if (d < dref &&
            dref != 0) 
                World.shake(df = (df * (100 - d * 100 / dref) / 100), df);
        
        // Range 1 fires in counted mode, which covers the centre cell plus units near the edges of
        // its four neighbours.
        if (this.range == 1) {
            this.fireAt(this.cellX, this.cellY, this.power, true, this.effectKind, true);
        } else {
        boolean done[] = new boolean[4];
        
        final byte rangeLimit = this.range;
        // The grid is 2*range on each side with the centre at [range][range], so offsets from
        // -range to range-1 fit. A cell left at 0 is not fired at.
        int powerC[][] = new int[rangeLimit << 1][rangeLimit << 1];
        powerC[rangeLimit][rangeLimit] = this.power;
        
        /* spread along the four axes; a direction stops at an occupied or invalid cell */
        for (int z = 1; z < rangeLimit; z++) {
        // Each of the four axes spreads outward. The step at z=1 gets full power, and later steps
        // get (range+1-z)*((power - power*25/100)/range). For power 100 and range 4 the base is
        // 75/4 = 18, so z=2 gets 54 and z=3 gets 36.
        for (int bk = 0; bk < 4; bk++) {
        if (!done[bk]) {
            int x = this.cellX, y = this.cellY;
            if (bk == 0) 
                y += z; 
             else if (bk == 1) 
                x -= z; 
            else if (bk == 2) 
                y -= z;
            else if (bk == 3)
                x += z;
            if (Tower.isCellValid((byte) x, (byte) y) &&
                World.cells != null) {
                // Empty and occupied cells both receive power. An empty cell lets the spread
                // continue; an occupied or invalid cell, or a null World.cells, marks that
                // direction done.
                if (World.cells[x][y].occupant == null) {
                    if (z == 1) 
                        powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = this.power;
                    else                                
                        powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit + 1 - z) *
                        ((this.power - this.power * 25 / 100) / rangeLimit);
                    continue;
                } else {
                    if (z == 1) 
                        powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = this.power; 
                     else 
                        powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit + 1 - z) *
                        ((this.power - this.power * 25 / 100) / rangeLimit);
                }
           }
           done[bk] = true;
        }
        }
        }
        
        // An empty diagonal neighbour gets (range-1)*base, which is 54 for power 100 and range 4.
        // When range exceeds 5, the two cells beyond it also get (range-2)*base if empty. An
        // occupied diagonal gets full power when i is 1, and a factor of range+2 when i is -1.
        final boolean extendedRange = (rangeLimit > 5);  
        for (int i = -1; i <= 1; i += 2) 
        for (int j = -1; j <= 1; j += 2) {
            int x = this.cellX + i,
                y = this.cellY + j;
            if (Tower.isCellValid((byte) x, (byte) y) &&
                World.cells != null)
                {
                if (World.cells[x][y].occupant == null) {
                    powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit - 1) *
                        ((this.power - this.power * 25 / 100) / rangeLimit);
                    if (extendedRange) {
                        x = this.cellX + (i << 1);
                        y = this.cellY + j;
                        if (Tower.isCellValid((byte) x, (byte) y) &&
                            World.cells != null) {
                            if (World.cells[x][y].occupant == null)
                                powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit - 2) *
                                    ((this.power - this.power * 25 / 100) / rangeLimit);
                        }
                        x = this.cellX + i;
                        y = this.cellY + (j << 1);
                        if (Tower.isCellValid((byte) x, (byte) y) &&
                            World.cells != null) {
                            if (World.cells[x][y].occupant == null)
                                powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit - 2) *
                                    ((this.power - this.power * 25 / 100) / rangeLimit);
                        }
                    }
               } else {
                  if (i == 1) 
                      powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = this.power; 
                  else
                      powerC[rangeLimit + x - this.cellX][rangeLimit + y - this.cellY] = (rangeLimit + 1 - i) *
                        ((this.power - this.power * 25 / 100) / rangeLimit);
               }
            }
        }
        
        /* damage cells */
        for (int l = 0; l < rangeLimit << 1; l++) 
        for (int m = 0; m < rangeLimit << 1; m++) {
        // Every positive entry is fired at in uncounted mode. Only the centre cell passes noEffect
        // as true.
        if (powerC[l][m] > 0) {
            int x = this.cellX + l - rangeLimit, 
                y = this.cellY + m - rangeLimit;
            if (Tower.isCellValid((byte) x, (byte) y)) {
                this.fireAt((byte) x, (byte) y, (int) powerC[l][m], false, this.effectKind, (l == rangeLimit && m == rangeLimit)); 

                if (World.cells[x][y].occupant != null) {
                    // Occupants of kind 0 or Obstacle.blankKind are pushed, and of those only nonzero
                    // kinds take damage. Any other occupant takes damage without a push. Damage
                    // needs World.isServer or World.isLocalGame().
                    if (World.cells[x][y].occupant.kind == 0 ||
                        World.cells[x][y].occupant.kind == Obstacle.blankKind)
                    {
                    // The push shrinks with distance from the centre: each axis gives (range -
                    // abs(d)) * (200/range) in the direction of d. For range 4, a cell two to the
                    // right is pushed by (4-2)*50 = 100 on x, and the centre cell gets no push.
                    int dx = x - this.cellX, dy = y - this.cellY,
                        pushFactor = 200 / rangeLimit; if (dx != 0) dx = ((int) (rangeLimit - Math.abs(dx)) * pushFactor * (Math.abs(dx)/dx)); if (dy != 0) dy = ((int) (rangeLimit - Math.abs(dy)) * pushFactor * (Math.abs(dy)/dy)); 
                    World.cells[x][y].occupant.push(dx, dy);
                    
                    if (World.isServer ||
                    	World.isLocalGame())
                        {
                        if (World.cells[x][y].occupant.kind != 0)
                            World.cells[x][y].occupant.takeDamage(powerC[l][m], this.effectKind);
                    }
                    } else {
                    if (World.isServer ||
                    	World.isLocalGame())
                        World.cells[x][y].occupant.takeDamage(powerC[l][m], this.effectKind);
                    }
                }
                
                /* effect kinds 7 and 8 trigger type-13 traps (mines) on the centre cell */
                if (this.effectKind == 7 ||
                    this.effectKind == 8)
                    {
                    // Because x and y must equal the centre, the distance test is 0 here and
                    // always passes.
                    if (x == this.cellX &&
                        y == this.cellY &&
                        Trap.occupied != null)
                            if (Trap.occupied[x][y] && (
                                distance(this.cellX, this.cellY, x, y) <= 1)) {
                    
                    // Every type 13 trap returned for the centre cell is placed again with false.
                    Trap instances[] = Trap.getAt((int) ((byte) x), (int) ((byte) y));
                    if (instances != null) 
                    for (int n = 0; n < instances.length; n++) {
                    // Only type 13 traps (mines) at the centre cell are triggered.
                    if (instances[n].type == 13) 
                        instances[n].place(instances[n].cellX, instances[n].cellY, false);
                    }
                }}
                
                /* effect kind 13 triggers type-13 traps (mines) next to the centre cell */
                if (this.effectKind == 13 &&
                    x == this.cellX &&
                    y == this.cellY) 
                    for (byte dk = 0; dk < 4; dk++) {
                    // Each of the four neighbours of the centre triggers at most its first active
                    // type 13 trap (mine).
                    final byte px = Directions.stepX(dk, (byte) x), py = Directions.stepY(dk, (byte) y);
                        if (Tower.isCellValid(px, py))
                            if (Trap.occupied[px][py]) {
                                // The search scans World.trapList for the first trap on that cell
                                // that is not done and has type 13, triggers it, and stops.
                                for (int z = 0; z < World.trapList.size(); z++) {
                                    Trap mine = ((Trap) World.trapList.elementAt(z));
                                    if (!mine.done &&
                                        mine.type == 13 &&
                                        mine.cellX == px &&
                                        mine.cellY == py)
                                            {
                                            mine.place(mine.cellX, mine.cellY, false);
                                            break;
                                    }
                                }
                            }
                    }
            }
        }
        }
        }
        }
        // The movement step and sprite updates run every tick, after any firing.
        super.move();
        // These sprite updates run on every non-charged tick, firing or not.
        if (this.mainSprite != null)
            this.mainSprite.update();
        if (this.auxSprite != null)
            this.auxSprite.update();
        // The tower ends when the main sprite has stopped and the auxiliary sprite is either
        // absent or also stopped.
        if (this.mainSprite != null && !this.mainSprite.playing &&
            (this.auxSprite == null || !this.auxSprite.playing)) {
            this.done = true;
            return;
        }
        // A tower with no sprites at all, such as a type outside the switch, ends on its first
        // non-charged tick, after it has fired.
        if (this.mainSprite == null && this.auxSprite == null) {
            this.done = true;
            return;
        }
    }
    
    /**
     * When neither World.isServer nor World.isLocalGame(), the tower is ended instead of charged; duration becomes the
     * tick timer.
     */
    public final void charge(int duration, Creature finalCellAim) {
        if (!World.isServer &&
            !World.isLocalGame())
            {
            this.done = true;
            return;
        }
        // Charging switches any type into the charged branch of update, and from then on the tower
        // no longer fires through the power grid.
        this.charged = true; this.timer = duration; this.destination = finalCellAim;
    }
    
    /**
     * No effect unless World.isServer or World.isLocalGame(), or when power is 0. Counted mode visits the centre (i = -1),
     * then the four neighbours, hitting each unit at most once.
     */
    private void fireAt(byte x, byte y, int power, boolean counted, int rule, boolean noEffect) {
    if (!World.isServer &&
        !World.isLocalGame())
            return;
    if (power == 0) return;
    int iMax = 0; Vector set = null;
    if (counted) 
        {iMax = 4; set = new Vector();}
    // i = -1 stands for the centre cell itself. Counted mode then adds the four neighbours 0 to 3,
    // while uncounted mode visits only the centre.
    for (byte i = -1; i < iMax; i++) {
    int dx, dy; 
    if (i != -1) {
        dx = Directions.stepX(i, x);
        dy = Directions.stepY(i, y);
        if (!Tower.isCellValid((byte) dx, (byte) dy)) continue;
    } else {
        dx = x; dy = y;
    }
    Creature cellList[] = Creature.findAllAt((byte) dx, (byte) dy, 2, (destination != null? destination: origin));
    if (cellList != null) 
    for (int j = 0; j < cellList.length; j++) {
    if (cellList[j] == null) continue;
    /* effect kinds 0 and 1 spare units of the origin's team */
    if ((this.effectKind != 0 && 
         this.effectKind != 1) ||
         this.origin == null ||
         cellList[j].team != this.origin.team)
    {
    if (counted) {
        /* neighbouring cells only hit units near the shared edge */
        switch (i) {
            case 0: {
                if ((cellList[j].pixelY / 10) % 30 > 10)
                    continue;
                break;
            }
            case 1: {
                if ((cellList[j].pixelX / 10) % 30 < 20)
                    continue;
                break;
            }
            case 2: {
                if ((cellList[j].pixelY / 10) % 30 < 20) 
                    continue; 
                break;
            }
            case 3: {
                if ((cellList[j].pixelX / 10) % 30 <= 10)
                    break;
                continue;
            }
            default: break;    
        }
        // The set ensures that a unit found in more than one visited cell is hit only once per
        // call.
        if (set.indexOf(cellList[j]) != -1) 
            continue;
    }
    byte team = -1;
    // Without a destination or an origin (a map's mine) the team is -1. Otherwise a unit on the
    // destination's team gets the origin's team, and any other unit gets the destination's.
    if (cellList[j] != null && this.destination != null && this.origin != null) {
        if (
            cellList[j].team == this.destination.team)
            team = this.origin.team; 
        else 
            team = this.destination.team;
    }
    // In splash mode an unarmored unit takes a third of the power, so 90 becomes 30. An armored
    // unit takes full power and, if it is not exposed, also has the splash mode applied.
    if (this.splashMode != 0) {
        if (!cellList[j].armored) 
            cellList[j].hit(power / 3, team, rule, false);
        else
            cellList[j].hit(power, team, rule, false);
        if (!cellList[j].exposed &&
            cellList[j].armored)
            cellList[j].applySplash(this.splashMode);
    } else {
        cellList[j].hit(power, team, rule, noEffect);
    }
    if (counted)
        set.addElement(cellList[j]);
    }
    }
    }
    }
    
    public final void draw(Graphics g) {
        // The auxiliary sprite is drawn first, so the main sprite appears on top. The auxiliary
        // sprite is shifted down by auxOffset, which is 8 for type 2, and the main sprite is
        // raised by spriteOffset.
        if (this.auxSprite != null)
            if (this.auxSprite.playing)
                this.auxSprite.draw(g, this.pixelX / 10 - World.cameraX, this.pixelY / 10 + this.auxOffset - World.cameraY);
        if (this.mainSprite != null)
            if (this.mainSprite.playing)
                this.mainSprite.draw(g, this.pixelX / 10 - World.cameraX, this.pixelY / 10 - this.spriteOffset - World.cameraY);
    }
    
    public static byte frameTable[] = new byte[]{3, 2, 1,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 2, 2, 3, 3};
}
