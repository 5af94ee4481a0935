/*
 * Checks single rules of play on map 0. The setup goes from the main menu to the level select and
 * plays the first row. Every test then works on the same static World: it places creatures, traps,
 * towers and buildings directly and advances time with Emulator.ticks. The order is not fixed, so
 * tests that need a spot move the hero with setCell. The others work from wherever the hero
 * stands, choosing a free side or aiming from its cell.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a level rests on, on map 0 loaded through the level select; the World ticks once per
 * painted frame (and on the host's own repaints).
 */
public class RulesTest
{
    @BeforeClass
    public static void start() throws Exception {
        Game game = Emulator.startToMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.settle();
        Emulator.play(game);
    }

    /**
     * A kind-1 creature on the given cell. An hp of 1000 lets it survive hits, so each hit can be
     * measured as lost hp.
     */
    private static Creature creature(int x, int y, int hp) {
        Creature c = new Creature((byte) 1, (byte) x, (byte) y);
        c.hp = hp;
        return c;
    }

    // the last trap of this type and owner still in the World
    private static Trap trap(int type, Creature owner) {
        // Keeps overwriting the match, so the last fitting trap in the list wins. Returns null
        // when none fits.
        Trap found = null;
        for (int i = 0; i < World.trapList.size(); i++) {
            Trap t = (Trap) World.trapList.elementAt(i);
            if (t.type == type && t.owner == owner) found = t;
        }
        return found;
    }

    @Test
    public void aBurstSpreadsAlongFreeCellsAndStopsAtAnObstacle() {
        // Puts an obstacle on (3, 4) and sets cellMap to 0 there, which marks the cell blocked.
        // After it breaks, the cell reads 1 again.
        World.cells[3][4].occupant = new Obstacle((byte) 3, (byte) 0, (byte) 3, (byte) 4, (byte) 50);
        World.cellMap[3][4] = 0;
        Creature open = creature(0, 4, 1000), behind = creature(4, 4, 1000), centre = creature(2, 4, 1000);
        // Cells are 30 pixels wide, so (75, 135) is the centre of cell (2, 4). The creature there
        // loses 100 (1000 to 900), the one on (0, 4) loses some hp, and the one on (4, 4), behind
        // the obstacle, loses none.
        Tower.create((byte) 1, (byte) 3, 2 * 30 + 15, 4 * 30 + 15, 0, 100, null, null, 3);
        Emulator.ticks(3);
        assertEquals(900, centre.hp);
        assertTrue(open.hp < 1000);
        assertEquals(1000, behind.hp);
        // the obstacle took the blast's full first-step power, and broke at 0 durability
        assertNull(World.cells[3][4].occupant);
        assertEquals(1, World.cellMap[3][4]);
    }

    @Test
    public void theHeroWalksOntoTheMapsRakeAndIsHit() {
        // The type-11 trap with no owner is the rake that the map places.
        Trap rake = trap(11, null);
        Creature hero = World.hero;
        // Stands the hero one cell right of the rake, so one LEFT walks it on. The hit equals the
        // rake's ownerless power.
        hero.setCell((byte) (rake.cellX + 1), rake.cellY);
        int hp = hero.hp;
        Emulator.press(Emulator.LEFT);
        Emulator.ticks(10);
        assertEquals(rake.cellX, hero.cellX);
        assertEquals(hp - Creature.getPower(null, (byte) 11), hero.hp);
        assertTrue(rake.placed);
    }

    @Test
    public void aThrownSockStopsAtTheMapsEdgeAndStaysThere() {
        Creature hero = World.hero;
        // From (7, 13) the hero faces right. A single sock (stats[9] = 1, selected item 9) flies
        // until the map edge stops it at x 11, and it stays in the world there instead of
        // finishing.
        hero.setCell((byte) 7, (byte) 13);
        Emulator.press(Emulator.RIGHT);
        Emulator.ticks(10);
        hero.stats[9] = 1;
        World.selected = 9;
        Emulator.press(Emulator.FIRE);
        Emulator.ticks(40);
        Trap sock = trap(9, hero);
        assertFalse(sock.done);
        assertEquals(11, sock.cellX);
    }

    @Test
    public void aPaintThatThrowsDoesNotStopTheFramesThatFollow() {
        try {
            // A null Graphics makes paint throw. The frame counter must still advance on the next
            // tick.
            GameState.gameCanvas.paint(null);
            fail();
        } catch (NullPointerException e) {
        }
        long frame = World.frameCounter;
        Emulator.ticks(1);
        assertTrue(World.frameCounter > frame);
    }

    @Test
    public void aPickupRaisesTheStatOfTheHeroThatStepsOnIt() {
        Creature hero = World.hero;
        // Uses the right-hand neighbour when its cellMap entry is non-zero (free), otherwise the
        // left one.
        byte x = (byte) (hero.cellX + (World.cellMap[hero.cellX + 1][hero.cellY] != 0 ? 1 : -1));
        Building socks = new Building((byte) 5, x, hero.cellY, false);
        int before = hero.stats[9];
        Emulator.press(x > hero.cellX ? Emulator.RIGHT : Emulator.LEFT);
        Emulator.ticks(10);
        assertEquals(x, hero.cellX);
        // A kind-5 building gives at least one sock, marks itself as acted and leaves the
        // buildings list.
        assertTrue(hero.stats[9] >= before + 1);
        assertTrue(socks.acted);
        assertFalse(World.buildings.contains(socks));
    }

    @Test
    public void aMineBurstsOnTheCreatureThatStepsOnItWhoeverPlacedIt() {
        // One mine with no owner and one placed by the hero. Each victim loses the power computed
        // for that mine's placer, null or the hero.
        Creature onMapMine = creature(1, 12, 1000), onHerosMine = creature(7, 12, 1000);
        Trap.create((byte) 13, (byte) 1, (byte) 12, null, null);
        Trap.create((byte) 13, (byte) 7, (byte) 12, World.hero, null);
        Emulator.ticks(4);
        assertEquals(1000 - Creature.getPower(null, (byte) 13), onMapMine.hp);
        assertEquals(1000 - Creature.getPower(World.hero, (byte) 13), onHerosMine.hp);
    }

    @Test
    public void poundPicksTheNextItemAndZeroUsesIt() {
        Creature hero = World.hero;
        // The hero holds one each of items 1, 2 and 3. Each '#' selects the next item held and '0'
        // uses it, which uses up that count.
        hero.levels = new int[] { 0, 1, 1, 1, 0, 0 };
        int power = Creature.getPower(hero, (byte) 3);
        Emulator.press('#');
        Emulator.press('0');
        Emulator.ticks(1);
        assertEquals(0, hero.levels[1]);
        // Item 1 raises weapon 3's power by half. For example, 40 becomes 60.
        assertEquals(power * 3 / 2, Creature.getPower(hero, (byte) 3));
        Emulator.press('#');
        Emulator.press('0');
        Emulator.ticks(1);
        int hp = hero.hp;
        // After item 2, a hit of 50 leaves hp unchanged.
        hero.hit(50, 1, -1, true);
        assertEquals(hp, hero.hp);
        Emulator.press('#');
        Emulator.press('0');
        Emulator.ticks(1);
        assertTrue(hero.armored);
        assertEquals(0, hero.levels[3]);
        // nothing left to pick: the helmet stays selected
        Emulator.press('#');
        assertEquals(3, World.item);
    }

    @Test
    public void anEnemyOfKindTwoShootsAlongItsColumn() {
        Creature hero = World.hero;
        int hp = hero.hp;
        // A kind-2 enemy two cells above the hero. Within 12 ticks it hits the hero once, for the
        // ownerless power of type -4.
        new Enemy(hero.cellX, (byte) (hero.cellY - 2), (byte) 2, (byte) 50, (byte) 0, (byte) 0, (byte) 20, (byte) 0, (byte) 0, (byte) 0, false, false, false, (byte) 0, (byte) 0, false, (byte) 0);
        Emulator.ticks(12);
        assertEquals(hp - Creature.getPower(null, (byte) -4), hero.hp);
    }

    @Test
    public void theMapLoaderRefusesABadMagicByteAnOldVersionAndAMissingMap() {
        // Each map must fail to load. Per the test name, the three cases are a bad magic byte, an
        // old version and a missing file.
        assertFalse(MapLoader.loadMap("/maps/bad_magic.map", false));
        assertFalse(MapLoader.loadMap("/maps/old_version.map", false));
        assertFalse(MapLoader.loadMap("/maps/campaign/map99.map", false));
    }
}
