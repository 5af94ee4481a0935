import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// map element with elevation: drawn at its tile position and again shifted by the zoom factor
public final class MapItem extends GameSprite {
	
	// current "z" position
	private int zoom = 100;

	// global position, every element has an absolute position
	// (they do not move when the map does..)
	private int worldX = 0;
	private int worldY = 0;
	public int getX()	 	{ return ( worldX ); }
	public void setX( int xPos )	{ worldX = xPos; }
	public int getY()	 	{ return ( worldY ); }
	public void setY( int yPos )	{ worldY = yPos; }

	// static list with all other elements present on screen
	public static Vector instances = null;

	// cached screen positions
	private int drawX, drawY;
	private int tileX, tileY;

	public void setWorldPosition(int xPos, int yPos){
	  this.worldX = xPos;	this.worldY = yPos;
    }
	
	// standard constructor, places the item at a random map position
	public MapItem( AnimatedSprite sprite ){
		super( sprite );	state = ( 0 );
		
		// each item is given a random position on the map.
		// the collision algorithm needs to take care of overlapping items on the map.
		worldX = ( 100 * GameState.randomInt( 0, ( ( Scene.mapWidth * 30 ) + ( GameState.screenWidth / 2 ) - 150 ) ) );
		worldY = ( 100 * GameState.randomInt( 0, ( ( Scene.mapHeight * 30 ) + ( GameState.screenHeight / 2 ) - 100 ) ) );
		
		// now, perform collision detection; give up after 3000 attempts
		if ( instances != null )
		{
			boolean tooCloseToOther = true; int fail = 3000;
			while ( ( tooCloseToOther ) && ( fail > 0 ) )
			{
				// assume that it is ok with no proof - if, with this position, any other item will be too close to this item, mark as collision
				tooCloseToOther = false; fail--;
				for (int n = 0; n < instances.size(); n++)
				{
					// Get the collision boxes that we are checking against...
					if ( ( ( Math.abs( worldX - ( (MapItem) instances.elementAt( n ) ).worldX ) / 100 ) < frameWidth )
							&& ( ( Math.abs( worldY - ( (MapItem) instances.elementAt( n ) ).worldY ) / 100 ) < frameHeight ) )
					{
						// collided, recalculate position and start over..
						tooCloseToOther = true;
						worldX = ( 100 * GameState.randomInt( 0, ( ( Scene.mapWidth * 30 ) + ( GameState.screenWidth / 2 ) - 150 ) ) );
						worldY = ( 100 * GameState.randomInt( 0, ( ( Scene.mapHeight * 30 ) + ( GameState.screenHeight / 2 ) - 100 ) ) ); break;
					}
				}
			}
		}

		// on screen? store transformed values..
		updateScreenPosition();
	}

	// set current screen position, convert all world coordinates a: x,y => screen -> scale (via zoom) -> shift (via global edge)
	public void updateScreenPosition()
	{
		// recalculate tile (x,y) and cache
		tileX = ( ( worldX / 100 ) - Scene.scrollX );
		tileY = ( ( worldY / 100 ) - Scene.scrollY );
		drawX = (int) ( (float)( (double)( worldX / 100.0 ) + (float)( ( (float)( worldX / 100.0 ) - Scene.scrollX - ( GameState.screenWidth / 2 ) + ( frameWidth / 2 ) ) * zoom / ( GameState.screenWidth / 2 ) - ( zoom * 45 / 100.0 ) ) ) - Scene.scrollX );
		drawY = (int) ( (float)( (double)( worldY / 100.0 ) + (float)( ( (float)( worldY / 100.0 ) - Scene.scrollY - ( GameState.screenHeight / 2 ) + ( frameHeight / 2 ) ) * zoom / ( GameState.screenHeight / 2 ) - ( zoom * 70 / 100.0 ) ) ) - Scene.scrollY );
	}

	// draw this element: frame 1 at the tile position, then frame 0 at the elevated position
	public void draw( Graphics g )
	{
		frame = 1; setPosition( tileX, tileY ); paint( g );
		
		frame = 0; setPosition( drawX, drawY ); paint( g );
    }

	// performs clean-up
	public synchronized void removeFromList()
	{
		// search for instance in vector and delete
		instances.removeElement( this );
	}
}
