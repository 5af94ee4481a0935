/**
 * Spawns enemies on its cell at run time.
 */
public final class Spawner
{
	/**
	 * Cell column.
	 */
	public byte cellX;
	
	/**
	 * Cell row.
	 */
	public byte cellY;
	
	/**
	 * Enemy type id.
	 */
	public byte enemyType;
	
	/**
	 * Total enemies to be spawned.
	 */
	private byte initialCount;
	
	/**
	 * Remaining enemies to be spawned.
	 */
	public byte remaining;
	
	/**
	 * Maximum number of enemies from this spawner present in the game at the same time.
	 */
	private byte maxCount;
	
	/**
	 * Delay between spawns, in units of 25 update ticks.
	 */
	private byte delayFactor;
	
	/**
	 * Flag determining if this spawner can spawn indefinitely.
	 */
	public boolean repeats;
	
	/**
	 * Current spawner delay time counter.
	 */
	private long cooldown;
	
	/**
	 * Indicates if this spawner can be used.
	 */
	public boolean active;
	
	/**
	 * Enemy speed levels.
	 */
	public byte speed;
	
	/**
	 * Spawner AI activation level.
	 */
	public byte level;
	
	/**
	 * Movement pattern id. 
	 */
	private byte pattern;
	
	/**
	 * Enemies spawned by this spawner that are still tracked.
	 */
	private Enemy[] spawned = null;
	
	/**
	 * Spawner synchronization phase.
	 */
	public byte phase = 0;
	
	/**
	 * Reference to spawner effects set.
	 */
	public AnimatedSprite effects;
	
	/**
	 * Spawner position X.
	 */
	public int positionX;	
	
	/**
	 * Spawner position Y.
	 */
	public int positionY;	

	private boolean mirrored;

	private boolean homing;

	private boolean pierces;
	
	public Spawner( byte x, byte y, byte enemyType, byte count, byte maxCount, byte delay, byte speed, byte level, boolean disabled, byte pattern, boolean mirrored, boolean homing, boolean pierces )
	{
		cellX = x;
		cellY = y;
		this.enemyType = enemyType;
		initialCount = count;
		this.remaining = count;
		this.maxCount = maxCount;
		this.delayFactor = delay;
		this.speed = speed;
		this.level = level;
		
		if ( this.level == 0 ) this.repeats = true;	// infinite repetition
		else if ( this.level == 1 ) this.level = -1;	// level 1 maps to -1
		else this.level -= 2;	// 0 and 1 are reserved
		if ( this.maxCount > 0 ) this.spawned = new Enemy[ this.maxCount ];
		if ( ( this.level != 0 ) && ( this.enemyType != 2 ) ) this.phase = this.initialCount;
		this.active = !disabled;
		
		this.pattern = pattern;
		this.mirrored = mirrored;
		this.homing = homing;
		this.pierces = pierces;
		
		this.cooldown = 0;
		
		// automatic add to spawner list
		World.spawners.addElement( this );
	}
	
	/**
	 * Finds all spawners on the given cell.
	 * @param x cell column
	 * @param y cell row
	 * @return the matching spawners, or null if there are none
	 */
	public static Spawner[] findAt( byte x, byte y )
	{
		Spawner[] spawners = null;
		
		// make sure list is available
		if ( World.cells != null )
		{
			// first cycle is used to find how many spawners exist
			for ( int loop = 0; loop < 2; loop++ )
			{
				// store how many spawners have been found
				int found = 0;
				
		    	for ( int n = 0; n < World.spawners.size(); n++ )
		    	{
		    		Spawner s;
		    		if ( ( ( s = (Spawner) World.spawners.elementAt( n ) ) != null ) && ( s.cellX == x ) && ( s.cellY == y ) )
		    		{		    			
		    			// second cycle also fills the array!
		    			if ( loop == 1 )
			    			spawners[ found ] = s;
		    			found++;
		    		}
		    	}
		    	
		    	// first cycle is the one that allocates the area
		    	if ( loop == 0 )
		    	{
		    		if ( found > 0 ) { // allocate the spawner array!
		    			spawners = new Spawner[ found ];
		    		}
		    		else return null;	// no spawners found
		    	}
			}
			
			return spawners;
		}
		else return null;
	}
	
	/**
	 * Updates this spawners logic, and spawn new enemies if needed.
	 */
	public final void update()
	{
		// update spawner effects (special)
		if ( ( active ) && ( effects != null ) ) effects.update();
		
		if ( ( active ) && ( remaining != 0 ) )
		{
			// there's still some enemies to spawn
			if ( this.cooldown > 0 ) this.cooldown--;
			
			// unless running at full speed, only spawn every tenth frame
	        if ( ( World.fullSpeed ) || ( World.frameCounter %10 == 0 ) )
	        {	
				// if max number is not zero, it's possible we're exceeding it if we'd spawn something more now (also check if array was initialized first)
				boolean canSpawn = true;		 
				if ( this.spawned != null )
				{
					canSpawn = false;
					
					// check if there's empty spaces in the array where to store this enemy
					for ( byte n = 0; n < this.spawned.length; n++ )
					{
						// if enemy has been removed, null it's entry
						if ( ( this.spawned[ n ] != null ) && ( this.spawned[ n ].dead ) ) this.spawned[ n ] = null;
						
						// free entry?
						if ( this.spawned[ n ] == null )
						{
							canSpawn = true;
							break;
						}
					}
				}
				
				// may it spawn?
				// must wait for delay to do it again..
				if ( !World.fullSpeed )
					if ( this.cooldown != 0 ) canSpawn = false;
				
				// may enemy spawn?
				if ( canSpawn )
				{			
						// create enemy instance
						Enemy enemy = new Enemy( enemyType, level );
						enemy.fromSpawner = true;
						enemy.movement = new BulletMovement( enemy, pattern );
						enemy.movement.configure( this.speed, this.cellX, this.cellY, this.mirrored, this.homing );
						
						// temporarily apply the pierce flag while the enemy is initialized
						boolean cached = World.fullSpeed;
						if ( !World.fullSpeed ) {
							World.fullSpeed = pierces;
						}
						enemy.init( this.cellX, this.cellY, true );
						World.fullSpeed = cached;
						
						// play effects animation on the first and on the last spawn
						if ( this.effects != null ) {
							if ( this.initialCount - this.remaining == 0 ) {
								this.effects.start( new byte[] {1,2,3,4,5}, false, false, (byte) 5 );
							} else if ( remaining == 1 ) {
								this.effects.start( new byte[] {5,4,3,2,1,0}, false, false, (byte) 5 );
							}
						}
						
						this.attachEnemy( enemy );	// enemy needs to be referenced by list
						this.cooldown = this.delayFactor * 25;	// delay to next spawn cycle
						
						this.remaining--;	// next value for remaining spawns is one less, of course
						// stop spawning when the movement asks for it
						if ( enemy.movement.stopsSpawner() ) this.remaining = 0;
						// remaining should never be smaller than zero!
						if ( this.remaining < 0 ) this.remaining = 0;
				}
	        }	        
		}
	}

	private void attachEnemy( Enemy enemy ) {
		// at the moment, the spawner will keep a strong reference
		
		// check if there's empty spaces in the array where to store this enemy
		if ( this.spawned != null )
		{
			for ( byte n = 0; n < this.spawned.length; n++ )
			{
				if ( this.spawned[ n ] == null )
				{
					this.spawned[ n ] = enemy;
					break;
				}
			}
		}
	}
}
