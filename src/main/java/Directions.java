/**
 * Direction helpers: 0 = down (+y), 1 = left (-x), 2 = up (-y), 3 = right (+x).
 */
public final class Directions {
    public static int[] counters;

    public static void reset() {
    }

    public static byte stepX(byte dir, byte x) {
        return (byte) (x + GameState.dirDx[dir]);
    }

    public static byte stepY(byte dir, byte y) {
        return (byte) (y + GameState.dirDy[dir]);
    }

    public static byte turnLeft(byte d) {
        return (byte) ((d + 3) & 3);
    }

    public static byte turnRight(byte d) {
        return (byte) ((d + 1) & 3);
    }

    public static byte opposite(byte d) {
        return (byte) ((d + 2) & 3);
    }

    // along the dominant axis; the same cell gives 0
    public static byte directionTo(byte x1, byte y1, byte x2, byte y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (Math.abs(dx) > Math.abs(dy)) {
            return (byte) (dx > 0 ? 3 : 1);
        }
        return (byte) (dy >= 0 ? 0 : 2);
    }

    /**
     * The nearest creature on one of the four axes from (x, y) within range cells, other than
     * owner and not friendly to it. A blocked cell ends the search along that axis.
     */
    public static Creature findTarget(byte x, byte y, boolean flag, int range, Creature owner) {
        for (int step = 1; step <= range; step++) {
            for (byte dir = 0; dir < 4; dir++) {
                int cx = x + GameState.dirDx[dir] * step;
                int cy = y + GameState.dirDy[dir] * step;
                if (!isOpen(x, y, dir, step)) {
                    continue;
                }
                Creature[] found = Creature.findAllAt((byte) cx, (byte) cy, 2, null);
                if (found != null) {
                    for (int i = 0; i < found.length; i++) {
                        if (found[i] != owner && !isFriendly(owner, found[i])) {
                            return found[i];
                        }
                    }
                }
            }
        }
        return null;
    }

    // every cell from 1 to step along dir is on the map and not blocked
    private static boolean isOpen(byte x, byte y, byte dir, int step) {
        for (int s = 1; s <= step; s++) {
            byte cx = (byte) (x + GameState.dirDx[dir] * s);
            byte cy = (byte) (y + GameState.dirDy[dir] * s);
            if (!GameObject.isCellValid(cx, cy) || Obstacle.isBlocked(cx, cy)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFriendly(Creature a, Creature b) {
        if (b == null) {
            return false;
        }
        return a == b || (World.isTeamMode() && a != null && a.team == b.team);
    }
}
