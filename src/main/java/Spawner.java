/**
 * Class used to spawn bullets dynamically in runtime.
 */
public final class Spawner
{
	/**
	 * Bullet kind id.
	 */
	public byte kind;
	
	/**
	 * Bullet variant id.
	 */
	public byte variant;
	
	/**
	 * Stage id.
	 */
	public byte stage;
	
	/**
	 * Total bullets to be spawned.
	 */
	private byte initialCount;
	
	/**
	 * Remaining bullets to be spawned.
	 */
	public byte remaining;
	
	/**
	 * Maximum number of bullets from this spawner present in the game at the same time.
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
	 * Bullet speed levels.
	 */
	public byte speed;
	
	/**
	 * Spawner AI activation level.
	 */
	public byte level;
	
	/**
	 * Bullet pattern id. 
	 */
	private byte pattern;
	
	/**
	 * Bullets spawned by this spawner that are still tracked.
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
	
	public Spawner( byte type, byte subType, byte stage, byte bullets, byte maxBullets, byte delay, byte speed, byte level, boolean disabled, byte pattern, boolean mirrored, boolean homing, boolean pierces )
	{
		kind = type;
		variant = subType;
		this.stage = stage;
		initialCount = bullets;
		this.remaining = bullets;
		this.maxCount = maxBullets;
		this.delayFactor = delay;
		this.speed = speed;
		this.level = level;
		
		if ( this.level == 0 ) this.repeats = true;	// infinite repetition
		else if ( this.level == 1 ) this.level = -1;	// level 1 maps to -1
		else this.level -= 2;	// 0 and 1 are reserved
		if ( this.maxCount > 0 ) this.spawned = new Enemy[ this.maxCount ];
		if ( ( this.level != 0 ) && ( this.stage != 2 ) ) this.phase = this.initialCount;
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
	 * Finds all spawners of the given kind and variant.
	 * @param type bullet kind id
	 * @param subType bullet variant id
	 * @return the matching spawners, or null if there are none
	 */
	public static Spawner[] findByKind( byte type, byte subType )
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
		    		if ( ( ( s = (Spawner) World.spawners.elementAt( n ) ) != null ) && ( s.kind == type ) && ( s.variant == subType ) )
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
	 * Updates this spawners logic, and spawn new bullets if needed.
	 */
	public final void update()
	{
		// update spawner effects (special)
		if ( ( active ) && ( effects != null ) ) effects.update();
		
		if ( ( active ) && ( remaining != 0 ) )
		{
			// there's still some bullets to spawn
			if ( this.cooldown > 0 ) this.cooldown--;
			
			// unless running at full speed, only spawn every tenth frame
	        if ( ( World.fullSpeed ) || ( World.frameCounter %10 == 0 ) )
	        {	
				// if max number is not zero, it's possible we're exceeding it if we'd spawn something more now (also check if array was initialized first)
				boolean canSpawn = true;		 
				if ( this.spawned != null )
				{
					canSpawn = false;
					
					// check if there's empty spaces in the array where to store this bullet
					for ( byte n = 0; n < this.spawned.length; n++ )
					{
						// if bullet has been removed, null it's entry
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
						// create bullet instance
						Enemy bul = new Enemy( stage, level );
						bul.fromSpawner = true;
						bul.movement = new BulletMovement( bul, pattern );
						bul.movement.configure( this.speed, this.kind, this.variant, this.mirrored, this.homing );
						
						// temporarily apply the pierce flag while the bullet is initialized
						boolean cached = World.fullSpeed;
						if ( !World.fullSpeed ) {
							World.fullSpeed = pierces;
						}
						bul.init( this.kind, this.variant, true );
						World.fullSpeed = cached;
						
						// play effects animation on the first and on the last spawn
						if ( this.effects != null ) {
							if ( this.initialCount - this.remaining == 0 ) {
								this.effects.start( new byte[] {1,2,3,4,5}, false, false, (byte) 5 );
							} else if ( remaining == 1 ) {
								this.effects.start( new byte[] {5,4,3,2,1,0}, false, false, (byte) 5 );
							}
						}
						
						this.attachBullet( bul );	// bullet needs to be referenced by list
						this.cooldown = this.delayFactor * 25;	// delay to next spawn cycle
						
						this.remaining--;	// next value for remaining spawns is one less, of course
						// stop spawning when the movement asks for it
						if ( bul.movement.stopsSpawner() ) this.remaining = 0;
						// remaining should never be smaller than zero!
						if ( this.remaining < 0 ) this.remaining = 0;
				}
	        }	        
		}
	}

	private void attachBullet( Enemy bullet ) {
		// at the moment, the spawner will keep a strong reference
		Enemy bul = bullet;
		
		// check if there's empty spaces in the array where to store this bullet
		if ( this.spawned != null )
		{
			for ( byte n = 0; n < this.spawned.length; n++ )
			{
				if ( this.spawned[ n ] == null )
				{
					this.spawned[ n ] = bul;
					break;
				}
			}
		}
	}
}
