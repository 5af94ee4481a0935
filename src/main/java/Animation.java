import javax.microedition.lcdui.Graphics;

/**
 * An emitter: every interval ticks it spawns its AnimSpec at the base plus (dx, dy). The base is
 * (x, y), or the host's position plus (x, y).
 */
public final class Animation extends Effect {
    public boolean loop;
    public boolean stopped;
    private Actor host;
    private int dx, dy, interval, lifetime, age, tick;	// x, y are pixels here
    private AnimSpec spec;

    public Animation(Actor host, int x, int y, int dx, int dy, int interval, int lifetime, AnimSpec spec) {
        this.host = host;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.interval = interval;
        this.lifetime = lifetime;
        this.spec = spec;
        register();
    }

    public void update() {
        if (stopped) {
            done = true;
            return;
        }
        if (++tick >= interval) {
            tick = 0;
            int bx = x;
            int by = y;
            if (host != null) {
                bx += host.pixelX / 10;
                by += host.pixelY / 10 - host.height;
            }
            spec.spawn(bx + dx, by + dy);
        }
        if (lifetime >= 0 && ++age >= lifetime) {
            if (loop) {
                age = 0;
            } else {
                done = true;
            }
        }
    }

    public void draw(Graphics g) {
    }
}
