/**
 * Mode 1: a particle that plays its row once while drifting (vx, vy) tenths of a pixel per tick.
 * Mode 0: a template for Animation; (x, y) is then an offset and nothing is registered.
 */
public final class AnimSpec extends Effect {
    private AnimatedSprite sheet;
    private int delay, vx, vy;

    public AnimSpec(byte mode, AnimatedSprite sheet, int delay, int x, int y, int vx, int vy) {
        this.sheet = sheet;
        this.delay = delay;
        this.x = x * 10;
        this.y = y * 10;
        this.vx = vx;
        this.vy = vy;
        if (mode == 1) {
            anim = new AnimatedSprite(sheet);
            anim.start(false, false, (byte) delay);
            register();
        }
    }

    public void spawn(int x, int y) {
        new AnimSpec((byte) 1, sheet, delay, x + this.x / 10, y + this.y / 10, vx, vy);
    }

    public void update() {
        x += vx;
        y += vy;
        anim.update();
        if (!anim.playing) {
            done = true;
        }
    }
}
