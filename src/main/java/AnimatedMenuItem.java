import javax.microedition.lcdui.Graphics;

/**
 * A text label that slides toward its target position: the title bar and the soft-key labels.
 * anchor 0 sits at the top centre, 1 at the bottom left and 2 at the bottom right.
 */
public final class AnimatedMenuItem
{
    public int anchor;
    private String text;
    private int x, y, width, height;

    public AnimatedMenuItem(final String text) {
        this.setText(text);
    }

    public void setText(final String text) {
        this.text = text;
        this.width = Game.textWidth(text) + 8;
        this.height = Game.textHeight() + 4;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void layout() {
        this.setText(this.text);
    }

    /**
     * Moves a third of the way to the anchor's place on the current screen size, snapping once
     * that step would be zero.
     */
    public void update() {
        final int dx = (this.anchor == 0 ? GameState.screenWidth / 2 : this.anchor == 1 ? this.width / 2 : GameState.screenWidth - this.width / 2) - this.x;
        final int dy = (this.anchor == 0 ? this.height / 2 + 2 : GameState.screenHeight - this.height / 2) - this.y;
        this.x += dx / 3 == 0 ? dx : dx / 3;
        this.y += dy / 3 == 0 ? dy : dy / 3;
    }

    public void draw(final Graphics g) {
        Game.drawText(g, this.text, this.x, this.y - Game.textHeight() / 2, 2);
    }
}
