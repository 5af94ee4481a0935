import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// simple sprite strip: all frames are stored side by side in a single image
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
		if ( frame < frameCoordinates.length ) g.drawRegion(image,frameCoordinates[frame],0,frameWidth,frameHeight,transform,x,y,0);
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
	}

	private void computeFrames(){
		// fill frame coordinates and count
		// for the time being, we assume that all frames are
		// positioned horizontally. no support for tiled sprites
		// at the moment...
		frameCount = image.getWidth() / frameWidth;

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
	}

	// copy constructor
	   public  AnimatedSprite(AnimatedSprite sprite){
		// reset frame and transform
		frame = 0;	transform = 0;
		image = sprite.image;	// set image

		// set frame size
		this.frameWidth = sprite.frameWidth; this.frameHeight = sprite.frameHeight;
		computeFrames();
	}
}
