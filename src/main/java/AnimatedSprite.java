import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// sprite sheet: frames side by side in a row, one row per animation; a copy of a sheet plays it
public class AnimatedSprite 
{
	public int frame;	// current frame
	public int transform;

	public int frameWidth;
	public int frameHeight;

	public int x;
	public int y;	

	public int frameCount;

	private int []frameCoordinates;	// frame cache, containing x-coordinates for each frame
	private Image image;	// image that will be used for this sprite

	public final void paint(Graphics g){
		if ( frame >= 0 && frame < frameCoordinates.length && animation >= 0 && animation < animationCount ) g.drawRegion(image,frameCoordinates[frame],animation * frameHeight,frameWidth,frameHeight,transform,x,y,0);
	}
	public final void setPosition(int x, int y){
		this.x = x;	this.y = y;
	}

	public AnimatedSprite(Image image, int frameWidth, int frameHeight){
		// reset frame and transform
		frame = 0;
		transform = 0;

		this.image = image;	// set image

		// set frame size
		this.frameWidth = frameWidth; this.frameHeight = frameHeight;
		computeFrames();
		data = this;
	}

	private void computeFrames(){
		// fill frame coordinates and count
		// frames run horizontally; each row of the image is one animation
		frameCount = image.getWidth() / frameWidth;
		animationCount = image.getHeight() / frameHeight;

		// create buffer and build offsets
		frameCoordinates = new int[frameCount];
		for ( int n = 0; n < frameCount; n++ ) frameCoordinates[n] = n * frameWidth;
	}

	public  AnimatedSprite(Image image){
		// reset frame and transform
		frame = 0;	transform = 0;
		this.image = image;	// set image

		// set frame size
		this.frameWidth = image.getWidth(); this.frameHeight = image.getHeight();
		computeFrames();
		data = this;
	}

	// copy constructor
	   public  AnimatedSprite(AnimatedSprite sprite){
		// reset frame and transform
		frame = 0;	transform = 0;
		image = sprite.image;	// set image

		// set frame size
		this.frameWidth = sprite.frameWidth; this.frameHeight = sprite.frameHeight;
		computeFrames();
		data = sprite.data; offsetY = sprite.offsetY;
	}

	public AnimatedSprite data;	// the shared sheet this sprite was copied from (a sheet points to itself)
	public int animationCount;	// rows in the sheet
	public byte animation;	// row drawn by paint and draw
	public int offsetY;	// extra y offset for draw
	public boolean playing;	// a started sequence is still running
	public byte animState;	// ticks between steps; negative holds the frame

	private byte[] codes;	// frame codes of the sequence, null for the plain row
	private int position, first, loopFrom, loopTo;
	private boolean loop, stepping;
	private int wait;
	private byte target;

	// plays the whole row, continuing from the current frame
	public final void start(boolean loop, boolean mirror, byte delay){
		int current = frame;
		start(null, (byte) 0, (byte) 0, (byte) -1, (byte) frameCount, loop, mirror, delay);
		frame = position = current;
	}

	// plays the listed frame codes from the first; null means the whole row
	public final void start(byte[] frames, boolean loop, boolean mirror, byte delay){
		start(frames, (byte) 0, (byte) 0, (byte) -1, (byte) (frames == null ? frameCount : frames.length), loop, mirror, delay);
	}

	// positions first..loopTo (-1 = count - 1), then back to loopFrom when looping, else stop
	public final void start(byte[] frames, byte first, byte loopFrom, byte loopTo, byte count, boolean loop, boolean mirror, byte delay){
		codes = frames;
		this.first = first;
		this.loopFrom = loopFrom;
		this.loopTo = loopTo < 0 ? count - 1 : loopTo;
		this.loop = loop;
		transform = mirror ? 2 : 0;
		animState = delay;
		stepping = false;
		resetAnim();
	}

	// steps the frame by one toward target every delay + 1 ticks, then stops
	public final void setAnimState(byte target, byte delay){
		this.target = target;
		animState = delay;
		stepping = true;
		wait = 0;
		playing = frame != target;
	}

	public final void resetAnim(){
		position = first;
		wait = 0;
		playing = true;
		if ( !stepping ) frame = codeAt(position);
	}

	public final void update(){
		if ( !playing || animState < 0 ) return;
		if ( ++wait <= animState ) return;
		wait = 0;
		if ( stepping ){
			frame += frame < target ? 1 : -1;
			if ( frame == target ) playing = false;
			return;
		}
		if ( ++position > loopTo ){
			if ( !loop ){ position = loopTo; playing = false; return; }
			position = loopFrom;
		}
		frame = codeAt(position);
	}

	private int codeAt(int n){
		if ( codes == null ) return n;
		return n >= 0 && n < codes.length ? codes[n] : frame;
	}

	// draws the current frame centred on (cx, cy + offsetY)
	public final void draw(Graphics g, int cx, int cy){
		setPosition(cx - frameWidth / 2, cy + offsetY - frameHeight / 2);
		paint(g);
	}
}
