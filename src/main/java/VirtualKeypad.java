/*
 * A Canvas that draws an on-screen d-pad, up to six buttons and two soft-key areas on touch
 * devices, and turns pointer presses into keyPressed and keyReleased calls on an owner canvas.
 * configure sets the owner and button tables and then calls sizeChanged. sizeChanged reserves a
 * keypad strip along the bottom in portrait or the right edge in landscape, and places the d-pad
 * and buttons in it; getWidth and getHeight shrink by that strip. paint and the pointer handlers
 * reuse those positions, and pressedKey holds the one key currently down so that each press is
 * matched by a release. Nearly all state is static, so every instance shares one keypad.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class VirtualKeypad extends Canvas
{
  private static int leftKeyCode = -6;
  private static int rightKeyCode = -7;
  private static int clipY;
  private static int clipX;
  private static int clipWidth;
  private static int clipHeight;
  private static boolean hasDpad;
  private static boolean hasButtons;
  private static VirtualKeypad owner;
  private static int pressedKey;
  private static Sprite sprButtons;
  private static Sprite sprPlate;
  private static boolean hasLeftSoft;
  private static boolean hasRightSoft;
  /**
   * Holds -1 until configure sets it to a fifth of the usable height.
   */
  private static int softBarHeight = -1;
  /**
   * 0 means down, 1 left, 2 up, 3 right and -1 none; paint shows frame 1 of the pressed arrow.
   */
  private static int dpadPressed = -1;
  private static int keypadSize;
  private static int padding = 3;
  private static int anchorX = -1;
  private static int anchorY = -1;
  public static boolean portrait = true;
  private static Sprite sprUp;
  private static Sprite sprDown;
  private static Sprite sprLeft;
  private static Sprite sprRight;
  private static boolean keysEnabled = true;
  public static boolean hasPointer;
  /**
   * buttonKeys holds each button's sprite frame, where -1 hides the button, and buttonValues holds
   * the key code it sends. Both have six slots and are allocated only when the device reports
   * pointer events.
   */
  private static int[] buttonKeys;
  private static int[] buttonValues;
  private static int[] touchIds;
  private static int[] touchStates;
  private static int leftKeyFrame = -1;
  private static int rightKeyFrame = -1;

  private static int dpadSize;
  private static int buttonsWidth;
  private static int buttonsHeight;
  private static int selectedButton = -1;
  private static int buttonCount;
  private static int dpadX;
  private static int dpadY;
  private static int buttonsX;
  private static int buttonsY;
  private int lastY;
  private int lastX;

  public VirtualKeypad()
  {
    // These static fields are written through this, and the arrays are allocated once and kept for
    // later instances.
    this.hasPointer = hasPointerEvents();
    if (this.hasPointer)
    {
      hasPointerMotionEvents();
      if (this.buttonKeys == null)
        this.buttonKeys = new int[6];
      if (this.buttonValues == null)
        this.buttonValues = new int[6];
      if (this.touchIds == null)
        this.touchIds = new int[6];
      if (this.touchStates == null)
        this.touchStates = new int[6];
      loadSprites();
    }
  }

  /**
   * Each sprite is loaded only while it is still null, so repeated calls cost little. Arrow and
   * plate images hold two frames side by side, with the pressed look second, and the button sheet
   * is cut into square frames as wide as its height. Any failure turns hasPointer off, which
   * disables the whole keypad.
   */
  private static void loadSprites()
  {
    try
    {
      Image image = null;
      if (sprDown == null)
      {
        image = Image.createImage("/kp_down.png");
        sprDown = new Sprite(image, image.getWidth() / 2, image.getHeight());
        // dpadSize is the width of one down-arrow frame and serves as the side of the square
        // d-pad.
        dpadSize = sprDown.getWidth();
      }
      if (sprLeft == null)
      {
        image = Image.createImage("/kp_left.png");
        sprLeft = new Sprite(image, image.getWidth() / 2, image.getHeight());
      }
      if (sprUp == null)
      {
        image = Image.createImage("/kp_up.png");
        sprUp = new Sprite(image, image.getWidth() / 2, image.getHeight());
      }
      if (sprRight == null)
      {
        image = Image.createImage("/kp_right.png");
        sprRight = new Sprite(image, image.getWidth() / 2, image.getHeight());
      }
      if (sprPlate == null)
      {
        image = Image.createImage("/kp_plate.png");
        sprPlate = new Sprite(image, image.getWidth() / 2, image.getHeight());
      }
      if (sprButtons == null)
      {
        image = Image.createImage("/kp_buttons.png");
        sprButtons = new Sprite(image, image.getHeight(), image.getHeight());
      }
    }
    catch (Throwable t)
    {
      hasPointer = false;
    }
  }

  public final void configure(VirtualKeypad target, boolean useDpad, boolean leftSoft, int leftCode, boolean rightSoft, int rightCode, int count, int[] frames, int[] keys)
  {
    if (!hasPointer)
      return;
    if (target != null)
    {
      loadSprites();
      // A release at (1,1) sends keyReleased to the previous owner for any key still down, before
      // that owner is replaced.
      pointerReleased(1, 1);

      owner = target;
      hasDpad = ((useDpad) && (sprDown != null) && (sprLeft != null) && (sprUp != null) && (sprRight != null));
      hasLeftSoft = leftSoft;
      hasRightSoft = rightSoft;
      // Both soft-key frames are reset to -1, so paint draws no soft-key icons until they are
      // given non-negative frames.
      this.rightKeyFrame = (this.leftKeyFrame = -1);
      
      this.leftKeyCode = leftCode;
      this.rightKeyCode = rightCode;
      this.softBarHeight = -1;
      // getHeight() subtracts keypadSize in portrait, so this fifth is based on the keypad size
      // left by any earlier configure.
      this.softBarHeight = (getHeight() / 5);

      buttonCount = count;
      hasButtons = false;
      // Buttons appear only for a count of 1 to 6, with both arrays at least that long and the
      // button sprite loaded.
      if ((this.buttonCount > 0) && (this.buttonCount <= 6) && (frames != null) && (keys != null) && (frames.length >= this.buttonCount) && (keys.length >= this.buttonCount))
        hasButtons = sprButtons != null;
      this.anchorX = (this.anchorY = 0);
      // Every slot is cleared first, so slots beyond count stay at -1 and 0.
      for (int i = 0; i < this.buttonKeys.length; i++)
      {
        this.buttonKeys[i] = -1;
        this.buttonValues[i] = 0;
        this.touchIds[i] = -1;
        this.touchStates[i] = 0;
        if ((this.hasButtons) && (i < this.buttonCount))
        {
          this.buttonKeys[i] = frames[i];
          this.buttonValues[i] = keys[i];
        }
      }
      // The strip is the d-pad side, halved when useDpad is false, plus padding on both sides.
      // With dpadSize 60 and padding 3 that gives 66, or 36 without a d-pad. It becomes zero when
      // neither buttons nor a d-pad show, so no strip is reserved.
      this.keypadSize = (this.dpadSize / (useDpad ? 1 : 2) + (this.padding << 1));
      
      if ((!this.hasButtons) && (!this.hasDpad))
        this.keypadSize = 0;
      sizeChanged(super.getWidth(), super.getHeight());
      if ((this.anchorX == -1) || (this.anchorY == -1))
      {
        this.anchorX = (this.padding + 5);
        this.anchorY = (getHeight() - this.padding - 5 - (this.hasLeftSoft ? this.softBarHeight : 0));
      }
      repaint();
    }
  }

  public void onLayoutHint(int width, int height)
  {
  }

  public void onOrientationChanged()
  {
  }

  public boolean isVisible()
  {
    return true;
  }

  protected void paint(Graphics graphics)
  {
    if (!this.hasPointer)
      return;
    if (this.owner == null)
      return;
    if (isVisible())
    {
      if ((this.hasDpad) || (this.hasButtons))
      {
        graphics.setColor(0);
        graphics.fillRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        if ((this.hasDpad) && (sprDown != null) && (sprLeft != null) && (sprUp != null) && (sprRight != null))
        {
          this.sprDown.setPosition(this.dpadX, this.dpadY + this.dpadSize / 2);
          this.sprDown.setFrame(this.dpadPressed == 0 ? 1 : 0);
          this.sprDown.paint(graphics);
          this.sprLeft.setPosition(this.dpadX, this.dpadY);
          this.sprLeft.setFrame(this.dpadPressed == 1 ? 1 : 0);
          this.sprLeft.paint(graphics);
          this.sprUp.setPosition(this.dpadX, this.dpadY);
          this.sprUp.setFrame(this.dpadPressed == 2 ? 1 : 0);
          this.sprUp.paint(graphics);
          this.sprRight.setPosition(this.dpadX + this.dpadSize / 2, this.dpadY);
          this.sprRight.setFrame(this.dpadPressed == 3 ? 1 : 0);
          this.sprRight.paint(graphics);
        }
        if (this.hasButtons)
        {
          int row = 1;
          int col = 1;
          boolean fewButtons = this.buttonCount < 5;
          // With a d-pad, portrait uses 2 rows and 2 columns (3 columns for 5 or 6 buttons), and
          // landscape uses 2 columns and 2 rows (3 rows for 5 or 6). Without a d-pad, portrait
          // puts all buttons in one row and landscape puts them in one column.
          int columns = this.hasDpad ? this.portrait ? fewButtons ? 2 : 3 : 2 : this.portrait ? this.buttonCount : 1;
          int rows = this.hasDpad ? this.portrait ? 2 : fewButtons ? 2 : 3 : this.portrait ? 1 : this.buttonCount;
          // Centres fall on odd half-cell steps measured up from buttonsY, and each column fills
          // bottom to top before the next one starts. With 2 rows and buttonsHeight 60, rowSteps
          // is 4, so the centres sit 15 and 45 above buttonsY.
          int colSteps = columns << 1;
          int rowSteps = rows << 1;
          for (int index = 0; index < this.buttonCount; index++)
          {
            if (this.buttonKeys[index] >= 0)
            {
              int cx = this.buttonsX + col * this.buttonsWidth / colSteps;
              int cy = this.buttonsY - row * this.buttonsHeight / rowSteps;
              this.sprPlate.setFrame(this.selectedButton == index ? 1 : 0);
              this.sprPlate.setPosition(cx - this.sprPlate.getWidth() / 2, cy - this.sprPlate.getHeight() / 2);
              this.sprPlate.paint(graphics);
              this.sprButtons.setFrame(this.buttonKeys[index]);
              this.sprButtons.setPosition(cx - this.sprButtons.getWidth() / 2, cy - this.sprButtons.getHeight() / 2);
              this.sprButtons.paint(graphics);
              if (this.selectedButton == index)
                this.sprButtons.paint(graphics);
            }
            row += 2;
            if (row > rowSteps)
            {
              col += 2;
              row = 1;
            }
          }
        }
      }
      if (this.sprButtons != null)
      {
        if ((this.hasLeftSoft) && (this.leftKeyFrame >= 0))
        {
          this.sprButtons.setFrame(this.leftKeyFrame);
          this.sprButtons.setPosition(this.padding + this.softBarHeight / 2 - this.sprButtons.getWidth() / 2, getHeight() - this.padding - this.softBarHeight / 2 - this.sprButtons.getHeight() / 2);
          this.sprButtons.paint(graphics);
        }
        if ((this.hasRightSoft) && (this.rightKeyFrame >= 0))
        {
          this.sprButtons.setFrame(this.rightKeyFrame);
          this.sprButtons.setPosition(this.padding + this.softBarHeight / 2 - this.sprButtons.getWidth() / 2, getHeight() - this.padding - this.softBarHeight / 2 - this.sprButtons.getHeight() / 2);
          this.sprButtons.paint(graphics);
        }
      }
    }
    else
    {
      graphics.setColor(0);
      graphics.fillRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
  }

  /**
   * Called by the platform on resize and by configure; portrait means width <= height. Example: at
   * 240x320 with keypadSize 66 and dpadSize 60, the strip runs from y 254 with size 240x66, and
   * the d-pad sits at x 177 (240-3-60), y 257 (254+66-3-60).
   */
  public final void sizeChanged(int width, int height)
  {
    if (!this.hasPointer)
      return;
    boolean wasPortrait = this.portrait;
    this.portrait = width <= height;
    this.clipWidth = (this.clipHeight = this.keypadSize);
    this.clipY = (this.clipX = 0);
    if (this.portrait)
    {
      this.clipWidth = width;
      this.clipY = (height - this.keypadSize);
    }
    else
    {
      this.clipHeight = height;
      this.clipX = (width - this.keypadSize);
    }
    this.dpadY = (this.dpadX = 0);
    if (this.hasDpad)
    {
      this.dpadX = (this.clipX + this.clipWidth - this.padding - this.dpadSize);
      this.dpadY = (this.clipY + this.clipHeight - this.padding - this.dpadSize);
    }
    this.buttonsY = (this.buttonsX = 0);
    if (this.hasButtons)
    {
      if (this.portrait)
      {
        // In portrait, buttons fill the strip to the left of the d-pad, and their grid is measured
        // up from the strip's bottom edge less padding.
        this.buttonsX = this.padding;
        this.buttonsY = (this.clipY + this.clipHeight - this.padding);
        this.buttonsWidth = (this.clipWidth - (this.padding << 1) - (this.hasDpad ? this.dpadSize : 0));
        this.buttonsHeight = (this.clipHeight - (this.padding << 1));
      }
      else
      {
        this.buttonsX = (this.clipX + this.padding);
        // In landscape the grid's baseline sits above the d-pad, which occupies the bottom of the
        // right-hand strip.
        this.buttonsY = (this.clipHeight - this.padding - (this.hasDpad ? this.dpadSize : 0));
        this.buttonsWidth = (this.clipWidth - (this.padding << 1));
        this.buttonsHeight = (this.clipHeight - (this.padding << 1) - (this.hasDpad ? this.dpadSize : 0));
      }
    }
    if (this.owner != null)
    {
      this.owner.onLayoutHint(getWidth(), getHeight());
      if (wasPortrait != this.portrait)
        this.owner.onOrientationChanged();
    }
  }

  /**
   * Reports only the area left for the game: the full width minus keypadSize in landscape.
   */
  public int getWidth()
  {
    return super.getWidth() - (this.portrait ? 0 : this.keypadSize);
  }

  public int getHeight()
  {
    return super.getHeight() - (this.portrait ? this.keypadSize : 0);
  }

  /**
   * Drops code 0, which means no key, and drops everything while keysEnabled is false;
   * pointerDragged relies on this to test a new position without sending events.
   */
  private static void dispatchKey(int keyCode, boolean pressed)
  {
    if ((!keysEnabled) || (owner == null))
      return;
    if (keyCode == 0)
      return;
    if (pressed)
      owner.keyPressed(keyCode);
    else
      owner.keyReleased(keyCode);
  }

  public void pointerPressed(int x, int y)
  {
    if ((!this.hasPointer) || (this.owner == null))
      return;
    if (!isVisible())
      return;
    // Any key still held from an earlier press is released first, so the owner never sees two pad
    // keys down at once.
    if (this.pressedKey != 0)
      dispatchKey(this.pressedKey, false);
    this.pressedKey = 0;
    this.selectedButton = -1;
    this.dpadPressed = -1;
    this.lastX = x;
    this.lastY = y;
    // The strip is tested first, the d-pad before the buttons; a press that matches neither falls
    // through to the soft-key bar.
    if ((x >= this.clipX) && (x <= this.clipX + this.clipWidth) && (y >= this.clipY) && (y <= this.clipY + this.clipHeight))
    {
      if (this.hasDpad)
      {
        int zone = 0;
        int dx = 0;
        int dy = 0;
        if ((x >= this.dpadX) && (x <= this.dpadX + this.dpadSize) && (y >= this.dpadY) && (y <= this.dpadY + this.dpadSize))
        {
          // Example with dpadSize 60 and a touch at dx 30, dy 50: dy >= dx, and 30 > -(50-60) =
          // 10, so zone 0 (down).
          dx = x - this.dpadX;
          dy = y - this.dpadY;
          // the two diagonals split the pad into down, left, up and right
          if (dy >= dx)
            if (dx > -(dy - this.dpadSize))
              zone = 0;
            else
              zone = 1;
          else if (dy > -(dx - this.dpadSize))
            zone = 3;
          else
            zone = 2;
        }
        else
          zone = -1;
        // Zones map to the Canvas game actions DOWN, LEFT, UP and RIGHT. Zone -1 leaves
        // pressedKey at 0, so buttons get tried.
        switch (zone)
        {
        case 0:
          this.pressedKey = getKeyCode(DOWN);
          this.dpadPressed = 0;
          break;
        case 1:
          this.pressedKey = getKeyCode(LEFT);
          this.dpadPressed = 1;
          break;
        case 2:
          this.pressedKey = getKeyCode(UP);
          this.dpadPressed = 2;
          break;
        case 3:
          this.pressedKey = getKeyCode(RIGHT);
          this.dpadPressed = 3;
        }
      }
      if (this.pressedKey != 0)
      {
        dispatchKey(this.pressedKey, true);
        return;
      }
      int col = 0;
      int row = 0;
      if (this.hasButtons)
      {
        boolean fewButtons = this.buttonCount < 5;
        int columns = this.hasDpad ? this.portrait ? fewButtons ? 2 : 3 : 2 : this.portrait ? this.buttonCount : 1;
        int rows = this.hasDpad ? this.portrait ? 2 : fewButtons ? 2 : 3 : this.portrait ? 1 : this.buttonCount;
        for (int index = 0; index < this.buttonCount; index++)
        {
          // Hit boxes are whole cells visited in the same column-by-column, bottom-to-top order as
          // paint. Their edges are exclusive, so a touch exactly on a boundary hits no button.
          int left = this.buttonsX + col * this.buttonsWidth / columns;
          int bottom = this.buttonsY - row * this.buttonsHeight / rows;
          if ((x > left) && (x < left + this.buttonsWidth / columns) && (y < bottom) && (y > bottom - this.buttonsHeight / rows))
          {
            this.pressedKey = this.buttonValues[index];
            this.selectedButton = index;
            break;
          }
          row++;
          if (row >= rows)
          {
            col++;
            row = 0;
          }
        }
      }
      if (this.pressedKey != 0)
      {
        dispatchKey(this.pressedKey, true);
        return;
      }
    }
    if (this.pressedKey != 0)
    {
      dispatchKey(this.pressedKey, true);
      return;
    }
    // The soft-key bar is the bottom softBarHeight of the usable area. Its left third sends
    // leftKeyCode, its right third sends rightKeyCode, and the middle third sends nothing.
    if ((this.hasLeftSoft) || (this.hasRightSoft))
      if ((y > getHeight() - this.softBarHeight) && (y < getHeight()))
      {
        if ((this.hasLeftSoft) && (x >= 0) && (x <= getWidth() / 3))
          this.pressedKey = this.leftKeyCode;
        else if ((this.hasRightSoft) && (x >= 2 * getWidth() / 3) && (x <= getWidth()))
          this.pressedKey = this.rightKeyCode;
      }
    if (this.pressedKey != 0)
    {
      dispatchKey(this.pressedKey, true);
      return;
    }
  }

  /**
   * Clears the highlights and releases the held key; a repaint happens only when a key was down.
   */
  public void pointerReleased(int x, int y)
  {
    if (owner == null)
      return;
    this.dpadPressed = -1;
    this.selectedButton = -1;
    if (this.pressedKey != 0)
    {
      dispatchKey(this.pressedKey, false);
      this.pressedKey = 0;
      repaint();
    }
  }

  public void pointerDragged(int x, int y)
  {
    // Moves of 2 pixels or less on both axes are ignored, and a drag that started on no key never
    // starts one.
    if (((Math.abs(x - this.lastX) > 2) || (Math.abs(y - this.lastY) > 2)) && (this.pressedKey != 0))
    {
      int previousKey = this.pressedKey;
      // With keysEnabled false, pointerPressed sends nothing, so the release and press pair below
      // is sent only when the key under the finger changes. Dragging off every key releases the
      // old key, and the press of code 0 is dropped.
      this.keysEnabled = false;
      pointerPressed(x, y);
      this.keysEnabled = true;
      if (this.pressedKey != previousKey)
      {
        dispatchKey(previousKey, false);
        dispatchKey(this.pressedKey, true);
      }
      this.lastX = x;
      this.lastY = y;
    }
  }
}
