import javax.microedition.lcdui.Graphics;

/**
 * A one-shot animation at a world position; registers itself in World.effects.
 */
public class Effect {
    public int height;	// lift above the anchor, tenths of a pixel
    public boolean done;
    AnimatedSprite anim;
    int x, y;	// world position, tenths of a pixel
    private int passes;

    public Effect(AnimatedSprite sheet, int x, int y, byte delay, boolean mirror, int passes) {
        anim = new AnimatedSprite(sheet);
        anim.start(false, mirror, delay);
        this.x = x * 10;
        this.y = y * 10;
        this.passes = passes;
        register();
    }

    protected Effect() {
    }

    final void register() {
        if (World.effects != null) {
            World.effects.addElement(this);
        }
    }

    public void update() {
        anim.update();
        if (!anim.playing) {
            if (--passes > 0) {
                anim.resetAnim();
            } else {
                done = true;
            }
        }
    }

    public void draw(Graphics g) {
        if (anim != null) {
            anim.draw(g, x / 10 - World.cameraX, y / 10 - height / 10 - World.cameraY);
        }
    }
}
