/*
 * Runs the map objects placed on a 30-pixel grid: pickups, push tiles (type 1), slot markers (type
 * 6) and anchored trail markers (type -1), each chosen by a type code. The constructor picks a
 * sprite and start state for the type. Unless the type is 6, it also records the type in the
 * shared typeGrid and the World.buildings list. move runs each tick: it hides covered or off-map
 * objects, applies actOn to a creature already standing there, bobs the sprite and, for types 6
 * and -1, follows a target and rebuilds the trail that draw paints. actOn applies the effect and
 * mostly ends with unregister, which puts linked tile frames back, plays a sound and sets acted.
 */
import javax.microedition.lcdui.Graphics;

public final class Building extends GameObject {

	/**
	 * Set by unregister while the buildings list exists; after that actOn returns true without any
	 * effect.
	 */
	public boolean acted;
	public boolean active;
	public AnimatedSprite sprite2; 
	public byte type2;
	private boolean bobReverse;
	/**
	 * Vertical bob in pixels, subtracted from the draw y; bobReverse flips its direction at the
	 * limits.
	 */
	private byte bobOffset;
	/**
	 * Horizontal draw offset (-2 for push tiles, else 0), but types 6 and -1 reuse it as the
	 * divisor for trail steps.
	 */
	private byte moveStep;
	public boolean hidden;
	/**
	 * When true, a creature on the cell does not hide this object.
	 */
	private boolean fixed;
	private boolean occupied;	// a creature stood on the tile when this was created
	
	/**
	 * Indexed [x][y]; created on the first registered object with the map size, and cleared to 0
	 * per cell by unregister.
	 */
	public static byte[][] typeGrid;
	
	/**
	 * Toggled on every move so the pickup bob changes only every other tick.
	 */
	private boolean bobTick = true;
	public int trackX;	// position of the trail head
	public int trackY;
	/**
	 * Height of a trail marker above its track point; grows by maxAngle / 5 each tick.
	 */
	private int height2;
	
	// trail effect towards the target
	public byte slotIndex;		// slot number
	public Creature target;
	/**
	 * Five x/y pairs in tenths of a pixel; allocated only for types 6 and -1.
	 */
	private int[] trailPoints;
	/**
	 * Set only for type -1: it unregisters when the target dies and steps along one axis per
	 * frame.
	 */
	public boolean anchored;
	
	/**
	 * For type 16, actOn adds bonus to the stat at this index.
	 */
	public int targetIndex = 0;
	public int bonus = 0;
	
	public Building(byte type, byte x, byte y, boolean fixed) {
		// Passes the centre of the 30-pixel cell as the position, e.g. cell 2 becomes 75.
		super((byte)-1, (byte)-1, x * 30 + 15, y * 30 + 15);
		this.type2 = type;
		this.fixed = fixed;
		boolean addToList = true;
		switch (this.type2) {
		case 1:
			sprite2 = new AnimatedSprite(World.pushSprite);
			bobOffset = -7;
			moveStep = -2;
			break;
		case 2:
		case 12:
		{
			sprite2 = new AnimatedSprite(type2 == 2 ? World.itemSprite2 : World.itemSprite12);
			// randomize the initial animation (one of the first two or the last two)
			byte rand = (byte)GameState.random.nextInt(4);
			// rand 0 or 1 picks animation 0 or 1; rand 2 picks the last animation and rand 3 the
			// one before it, e.g. 4 of 6.
			sprite2.animation = (byte)(rand < 2 ? rand : sprite2.data.animationCount - 1 - (rand - 2));
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		}
		case 3:
		case 17:
		{
			sprite2 = new AnimatedSprite(type2 == 3 ? World.itemSprite3 : World.itemSprite17);
			// randomize the initial animation (one of the first two or the last two)
			byte rand = (byte)GameState.random.nextInt(4);
			sprite2.animation = (byte)(rand < 2 ? rand : sprite2.data.animationCount - 1 - (rand - 2));
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			if (type2 == 17) sprite2.start(true, false, (byte)1);
			break;
		}
		case 4:
			sprite2 = new AnimatedSprite(World.itemSprite4);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(sprite2.data.animationCount);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 5:
			sprite2 = new AnimatedSprite(World.itemSprite5);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(sprite2.data.animationCount);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 6:
			sprite2 = new AnimatedSprite(World.slotSprite);
			// Type 6 stays out of the buildings list, so neither typeGrid nor findAt sees slot
			// markers.
			trailPoints = new int[10];
			addToList = false;
			break;
		case 7:
			sprite2 = new AnimatedSprite(World.itemSprite7);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(sprite2.data.animationCount);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 8:
			sprite2 = new AnimatedSprite(World.itemSprite8);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(3);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 9:
			sprite2 = new AnimatedSprite(World.itemSprite9);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(3);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 10:
			sprite2 = new AnimatedSprite(World.itemSprite10);
			// randomize the initial animation
			sprite2.animation = (byte)GameState.random.nextInt(sprite2.data.animationCount);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 11:
			sprite2 = new AnimatedSprite(World.itemSprite11);
			// Animation is 2, 3 or 4.
			sprite2.animation = (byte)(2 + GameState.random.nextInt(3));
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 13:
			sprite2 = new AnimatedSprite(World.itemSprite13);
			sprite2.animation = 0;
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 14:
			sprite2 = new AnimatedSprite(World.itemSprite14);
			sprite2.animation = 1;
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 15:
			sprite2 = new AnimatedSprite(World.itemSprite15);
			bobOffset = (byte)GameState.random.nextInt(10);
			active = true;
			break;
		case 16:
			sprite2 = new AnimatedSprite(World.bonusSprite);
			sprite2.animation = (byte)GameState.random.nextInt(sprite2.data.animationCount);
			bobOffset = 0;
			break;
		case -1:
			sprite2 = new AnimatedSprite(World.bonusSprite);
			sprite2.animation = 0;
			trailPoints = new int[10];
			anchored = true;
			break;
		}
		
		// With no buildings list the object is neither registered nor written to typeGrid.
		if (World.buildings != null && addToList) {
			if (typeGrid == null) {
				typeGrid = new byte[World.mapWidth][World.mapHeight];
			}
			typeGrid[x][y] = type2;
			World.buildings.addElement(this);
		}
		
		// Offset 1 lowers the frame of the paired tile object (type 3, 4 or 5 on this cell);
		// unregister raises it back with offset 0.
		if (this.type2 == 4) {
			adjustTileState(cellX, cellY, 3, 1);
		} else if (this.type2 == 7) {
			adjustTileState(cellX, cellY, 4, 1);
		} else if (this.type2 == 10) {
			adjustTileState(cellX, cellY, 5, 1);
		}
		
		Creature[] l;
		// A creature already on the cell makes move apply actOn to it on each tick.
		if ((l = Creature.findAllAt(cellX, cellY, 1, null)) != null && l.length > 0) {
			occupied = true;
		}
	}
	
	/**
	 * True when the paired tile object for types 4, 7 or 10 is on the same cell; it raises their
	 * rewards.
	 */
	private boolean hasLinkedBuilding() {
		if (type2 == 4) {
			if (World.findObject(cellX, cellY, 3) != null) {
				return true;
			}
			return false;
		}
		
		if (type2 == 7) {
			if (World.findObject(cellX, cellY, 4) != null) {
				return true;
			}
			return false;
		}
		
		if (type2 == 10) {
			if (World.findObject(cellX, cellY, 5) != null) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Offset 0 raises frame by 2 when below 2; a positive offset lowers it by 2 when above 1,
	 * so repeated calls never stack.
	 */
	private static void adjustTileState(int tx, int ty, int type, int offset) {
		GameObject tileObject;
		if ((tileObject = World.findObject(tx, ty, type)) != null) {
			if (offset == 0 && tileObject.frame < 2) {
				tileObject.frame += 2;
			} else if (offset > 0 && tileObject.frame > 1) {
				tileObject.frame -= 2;
			}
		}
	}

	/**
	 * Returns true when handled or when there is nothing to do, false when this creature cannot
	 * take the object now. In local games only the hero may use non-push objects; otherwise a
	 * creature with an attachment may not.
	 */
	public final boolean actOn(Creature l) {
		if (l == null || acted || type2 == -1) {
			return true;
		}
		
		if (World.isLocalGame()) {
			if (l != World.hero && type2 != 1) {
				return false;
			}
		} else {
			if (l.attachment != null && type2 != 1) {
				return false;
			}
		}
		
		switch (type2) {
		case 1:
			// The creature is placed one cell past this tile, in the direction from the creature
			// to the tile.
			byte dir = Directions.directionTo(l.cellX, l.cellY, cellX, cellY);
			// Remote clients move only their own hero, without animation or unregister.
			if (!World.isServer && !World.isLocalGame()) {
				if (World.hero == l) {
					// move player
					l.setCell(Directions.stepX(dir, cellX), Directions.stepY(dir, cellY));
				}
				break;
			}
			
			byte facing;
			boolean modifiedDir;
			// modifiedDir tells startMove that the creature faces a different way from the push.
			if ((facing = l.getDirection()) != dir) {
				modifiedDir = true;
			} else {
				modifiedDir = false;
			}
			
			l.setCell(Directions.stepX(dir, cellX), Directions.stepY(dir, cellY));
			l.startMove(l.cellX, l.cellY, dir, (byte)1, true, true, modifiedDir, (byte)1, (byte)-1, (byte)0, (byte)0);
			
			// unregister returns early for type 1, so a push tile stays in use and is never marked
			// acted.
			unregister();
			
			break;
		case 2:
			// A busy, immune or disabled creature leaves the pickup in place.
			if (l.busy || l.immune || l.disabled) return false;
			// Effects run only on the server or in local games; clients fall through to true
			// without removing the pickup.
			if (World.isServer || World.isLocalGame()) {
				l.startTimedBoost((byte)30, true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 3:
			if (l.busy || l.immune || l.disabled) return false;
			if (World.isServer || World.isLocalGame()) {
				l.startTimedCharge((byte)l.chargeDuration(), true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 4:
			if (World.isServer || World.isLocalGame()) {
				// Level 0 rises by 1, or by 3 when the paired tile is present.
				l.setLevel((byte)0, 1 + l.levels[0] + (hasLinkedBuilding() ? 2 : 0), true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 5:
			if (World.isServer || World.isLocalGame()) {
				// Stat 9 rises by 1 to 5.
				l.setStat((byte)9, 1 + l.stats[9] + GameState.random.nextInt(5), true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 6:
			// check for slot
			if (target != null) {
				return false;
			}
			
			// Three cases go to slotHandler with a different action/mode: the creature's slot
			// differs (2/1); the creature holds a used slot equal to this one (0/2); the slot is
			// unused (0/3).
			if (l.slot != slotIndex) {
				if (World.isServer || World.isLocalGame()) {
					World.slotHandler.handle(slotIndex, (byte)2, l.id, cellX, cellY, (byte)1);
				}
			} else if (World.slotOf(l) != -1 && World.isSlotUsed(l.slot)) {
				if (World.isServer || World.isLocalGame()) {
					World.slotHandler.handle(World.slotOf(l), (byte)0, l.id, cellX, cellY, (byte)2);
				}
			} else if (!World.isSlotUsed(l.slot)) {
				if (World.isServer || World.isLocalGame()) {
					World.slotHandler.handle(l.slot, (byte)0, l.id, cellX, cellY, (byte)3);
				}
			} else {
				return false;
			}
			
			break;
		case 7:
			if (World.isServer || World.isLocalGame()) {
				// Gain of 5 to 10, doubled when paired, e.g. 7 becomes 14.
				l.setStat((byte)2, l.stats[2] + (5 + GameState.random.nextInt(6)) * (hasLinkedBuilding() ? 2 : 1), true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 8:
			if (World.isServer || World.isLocalGame()) {
				// Stat 5 rises by 5 to 15.
				l.setStat((byte)5, 5 + l.stats[5] + GameState.random.nextInt(11), true);
				
				World.pickupCount++;
				unregister();
			}
			break;
		case 9:
			if (World.isServer || World.isLocalGame()) {
				// Stat 0 rises by 10 to 20.
				l.setStat((byte)0, 10 + l.stats[0] + GameState.random.nextInt(11), true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 10:
			if (World.isServer || World.isLocalGame()) {
				l.setLevel((byte)4, 1 + l.levels[4], true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 11:
			if (World.isServer || World.isLocalGame()) {
				// Stat 3 rises by 8 to 14, and is the only stat gain passed false.
				int bonus = 8 + GameState.random.nextInt(7);
				l.setStat((byte)3, l.stats[3] + bonus, false);
				World.pickupCount++;
				unregister();
			}
			break;
		case 12:
			if (l.busy || l.immune || l.disabled) return false;
			if (World.isServer || World.isLocalGame()) {
				l.startTimedGuard((byte)30, true);
				World.pickupCount++;
				unregister();
			}
			break;
		case 13:
			if (World.isServer || World.isLocalGame()) {
				l.setStat((byte)7, 5 + l.stats[7] + GameState.random.nextInt(11), true);
				
				World.pickupCount++;
				unregister();
			}
			break;
		case 14:
			if (World.isServer || World.isLocalGame()) {
				l.setStat((byte)12, 10 + l.stats[12] + GameState.random.nextInt(11), true);
				
				World.pickupCount++;
				unregister();
			}
			break;
		case 15:
			if (World.isServer || World.isLocalGame()) {
				l.setStat((byte)13, 5 + l.stats[13] + GameState.random.nextInt(11), true);
				
				World.pickupCount++;
				unregister();
			}
			break;
		case 16:
			if (World.isServer || World.isLocalGame()) {
				// Type 16 uses the preset targetIndex and bonus and does not count toward
				// pickupCount.
				l.setStat((byte)targetIndex, bonus + l.stats[(byte)targetIndex], true);
				
				unregister();
			}
			break;
		case 17:
			if (World.isServer || World.isLocalGame()) {
				int bonus = 8 + GameState.random.nextInt(7);
				// Heals 8 to 14; the heal sound plays only when the cell is on screen.
				l.setHp(l.hp + bonus, true);
				if (isCellInViewport(cellX, cellY)) {
					GameState.soundManager.play(GameState.healSound, 0);
				}
				World.pickupCount++;
				unregister();
			}
			break;
		// Unknown types are refused.
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the first listed object on the cell, which can be one already acted, since
	 * unregister does not remove it from the list.
	 */
	public static Building findAt(byte tx, byte ty) {
		if (World.buildings != null && World.buildings.size() > 0) {
			for (int i = 0; i < World.buildings.size(); i++) {
				if (((Building)World.buildings.elementAt(i)).cellX == tx && ((Building)World.buildings.elementAt(i)).cellY == ty) return (Building)World.buildings.elementAt(i);
			}
		}
		
		return null;
	}
	
	public final void move() {
		// hide the object while it is off the map
		if (World.cells != null) {
			// Off-map objects are hidden and skip even super.move.
			if (!isOnMap()) {
				hidden = true;
				return;
			}
		}
		
		super.move();
		
		// look for creatures on the tile
		Creature[] l;
		if (occupied && (l = Creature.findAllAt(cellX, cellY, 1, null)) != null && l.length > 0) {
			actOn(l[0]);
		}
		
		if (World.cells != null) {
			if (isOnMap()) {
				// Covered by an occupant unless fixed; type 6 is never hidden this way.
				hidden = type2 != 6 && World.cells[cellX][cellY].occupant != null && !fixed;
				if (hidden) return;
			}
		}
		
		if (sprite2 != null) sprite2.update();
		// update the bobbing sprite offset
		if (type2 != 6 && type2 != 1 && type2 != 16 && type2 != -1) {
			// only do this for every other cycle
			bobTick = !bobTick;
			if (bobTick) {
				if (!bobReverse) {
					if (bobOffset < 10) {
						bobOffset++;
					} else {
						bobReverse = true;
					}
				} else {
					if (bobOffset > 5) {
						bobOffset--;
					} else {
						bobReverse = false;
					}
				}
			}
		} 
		
		if (type2 == 6 || type2 == -1) {	// follow the target and update the trail
			if (type2 != -1) {
				if (World.isServer || World.isLocalGame()) {
					// The server reports an idle target to slotHandler with action 1 on each tick.
					if (target != null && target.isIdle()) {
						World.slotHandler.handle(slotIndex, (byte)1, target.id, cellX, cellY, (byte)0);
					}
				}
			} else if (anchored && target != null) {
				// unregister for type -1 only plays the sound and sets acted.
				if (target.dead) {
					unregister();
					return;
				}
			}
			
			int maxAngle = 0;
			int diffX = 0;
			int diffY = 0;
			boolean verticalUpdate = false;
			boolean horizontalUpdate = false;
			if (target != null) {
				setPosition(target.pixelX / 10, target.pixelY / 10);
				diffX = this.pixelX / 10 - this.trackX;
				diffY = this.pixelY / 10 - this.trackY;
				if (!anchored) {
					// Adding maxAngle / 5 pulls height2 toward 45 - distance + altitude; e.g.
					// distance 0, altitude 0, height 0 gives maxAngle 45, so height2 rises by 9.
					maxAngle = 40 - distance(0, 0, diffX, diffY) + target.altitude - height2 + 5;
				} else {
					if (target.speed != 0) {
						horizontalUpdate = target.frameCounter % 2 == 0;
						verticalUpdate = !horizontalUpdate;
					}
				}
			} else {
				// With no target the trail aims at the cell centre and its height settles near 30.
				diffX = cellX * 30 + 15 - this.trackX;
				diffY = cellY * 30 + 15 - this.trackY;
				maxAngle = 30 - height2;
			}
			if (diffX != 0) {
				// More than 30 away, the track snaps to 30 behind on that axis; e.g. diffX -50
				// sets trackX to pixelX / 10 + 30.
				if (Math.abs(diffX) > 30) {
					this.trackX = this.pixelX / 10 - (Math.abs(diffX) / diffX) * 30;
				} else if (!anchored || horizontalUpdate) {
					// Steps diff / 10, but when |diff| < 10 the divisor becomes |diff|, giving ±1;
					// e.g. 25 steps 2 and 7 steps 1.
					moveStep = 10;
					if (diffX / moveStep == 0) moveStep = (byte)Math.abs(diffX);
					this.trackX += diffX / moveStep;
				}
			}
			if (diffY != 0) {
				if (Math.abs(diffY) > 30) {
					this.trackY = this.pixelY / 10 - (Math.abs(diffY) / diffY) * 30;
				} else if (!anchored || verticalUpdate) {
					moveStep = 10;
					if (diffY / moveStep == 0) moveStep = (byte)Math.abs(diffY);
					this.trackY += diffY / moveStep;
				}
			}
			// Integer division means a maxAngle from -4 to 4 leaves height2 unchanged.
			if (maxAngle != 0) {
				height2 += maxAngle / 5;
			}
			
			// Trail bob swings about 0 by 1 every fifth frame, or by 2 each tick while more than
			// 30 away.
			if (!anchored && (target == null || (target != null && !target.isPaused()))) {
				// every fifth tick, or every tick while far from the target
				boolean movement = distance(0, 0, diffX, diffY) > 30;
				if (World.frameCounter % 5 == 0 || movement) {
					if (!bobReverse) {
						if (bobOffset < (movement ? 4 : 5)) {
							bobOffset += movement ? 2 : 1;
						} else {
							bobReverse = true;
						}
					} else {
						if (bobOffset > -(movement ? 4 : 5)) {
							bobOffset -= movement ? 2 : 1;
						} else {
							bobReverse = false;
						}
					}
				}
			}
			
			// The sprite's offset is added only while the points are built, and the reset below
			// keeps it from building up.
			if (anchored) bobOffset += sprite2.offsetY / 2;
			
			// update "trail" points
			int px = trackX;
			int py = trackY - height2 - bobOffset + 10;
			// Points i = 0 to 4 sit at i/7 of the way from the track head toward the target, in
			// tenths; e.g. diffX 70 puts x at px*10 + 100*i.
			for (byte i = 0; i < trailPoints.length / 2; i++) {
				// divide diff into segments
				trailPoints[i << 1] = px * 10 + 
					(diffX * 10) / (trailPoints.length / 2 + 2) * i;
				trailPoints[(i << 1) + 1] = py * 10 + 
					((diffY - (target == null ? 0 : target.altitude)) * 10) / (trailPoints.length / 2 + 2) * i + 
					((height2 + bobOffset - 15) * 10) / (trailPoints.length / 2 + 2) * i;
			}
			
			if (anchored) bobOffset = 0;
		}
	}

	public final void draw(Graphics g) {
		// hidden objects are not drawn
		if (hidden) return;

		// Pickups get a shadow, frame 2, centred 8 pixels below them, painted before the sprite.
		if (type2 == 2 || type2 == 3 || type2 == 8 || type2 == 7 || type2 == 12 || type2 == 13 || type2 == 14 || type2 == 15 || 
			type2 == 11 || type2 == 9 || type2 == 4 || type2 == 10 || type2 == 5 || type2 == 17) {
			if (World.shadowSprite != null) {
				World.shadowSprite.frame = 2;
				World.shadowSprite.setPosition(pixelX / 10 - World.shadowSprite.frameWidth / 2 - World.cameraX, pixelY / 10 - World.shadowSprite.frameHeight / 2 + 8 - World.cameraY);
				World.shadowSprite.paint(g);
			}
		} else if (type2 == 6) {
			// The slot marker shows the animation of its slot number.
			sprite2.animation = slotIndex;
		}
		
		if (type2 != 6 && type2 != -1) {
			if (sprite2 != null) sprite2.draw(g, pixelX / 10 - World.cameraX + moveStep, pixelY / 10 - World.cameraY - bobOffset);
		} else {
			if (trailPoints != null) {
				for (byte i = 0; i < trailPoints.length / 2; i++) {
					g.drawImage(World.trailImage, trailPoints[i << 1] / 10 - World.cameraX, trailPoints[(i << 1) + 1] / 10 - World.cameraY, 0);
				}
			}
			// The trail sprite is drawn at the track head, lifted by height2 and the bob.
			sprite2.draw(g, trackX - World.cameraX, trackY - World.cameraY - bobOffset - height2);
		}
	}
	
	public final void unregister() {
		// A slot marker frees its slot and target but is never marked acted.
		if (type2 == 6) {
			target = null;
			World.releaseSlot(slotIndex);
			return;
		}
		
		if (this.type2 == 4) {
			adjustTileState(cellX, cellY, 3, 0);
		} else if (this.type2 == 7) {
			adjustTileState(cellX, cellY, 4, 0);
		} else if (this.type2 == 10) {
			adjustTileState(cellX, cellY, 5, 0);
		}
		
		// Push tiles stop here: no sound, no typeGrid change, no acted flag.
		if (type2 == 1) return;
		
		if (isCellInViewport(cellX, cellY)) {
			GameState.soundManager.play(GameState.getSound, 0);
		}
		if (World.buildings != null) {
			// acted is set only while the buildings list exists.
			if (typeGrid != null) typeGrid[cellX][cellY] = 0;
			acted = true;
		}
	}

}
