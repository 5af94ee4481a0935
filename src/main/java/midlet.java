import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class midlet extends MIDlet implements Runnable, AdListener 
{
	// will hold reference to the most recent created MIDlet
	public static midlet inst;	

	public boolean iaShowFirstInfo = false;	// do we show the first information pop-up?

	// collection of data for internal ad content
	public String iaLink = "";
	public Image iaImage = null;				// after the loading thread finishes, the ad image will be stored herein.
	public boolean iaActive = false;			// ad will be shown on screen if active
	public int iaGameLevelCounter = 0;			// counts when it is time to show an ad during a game level
	public boolean iaStartShown = false;	// shown a boot ad already?
	public boolean iaStartMenuAD = false;	// was the boot-ad shown from the main menu?
	public boolean iaWorkshopAD = false;	// was the ad shown from the level workshop?
	public boolean iaImageLoaded = false;	// is iaImage set to a valid value?

	// communicating during ads
	public String iaAD = "";
	public String iaInfoString = "";
	public String iaADWorkshopItem = "";

	// flag to keep track whether the game has been paused or not
	public static boolean qPaused;
	// flag to keep track of whether the game has started or not
	public static boolean qAppStarted = false;

	// will be called when the MIDlet is started
	protected void startApp()
	{
		if ( !qAppStarted )
		{
			// now, the game has started
			qAppStarted = true;

			// save reference to this MIDlet
			inst = this;

			// (GAME) read "first info" flag from RMS
			PersistentStore rmsL = new PersistentStore( "naxflag", true );
			try { iaShowFirstInfo = rmsL.getBoolean( "flg" ); }
			catch ( Exception ee ) { iaShowFirstInfo = true; }
			finally { rmsL.close(); }

			// (GAME) save this info
			if ( iaShowFirstInfo )
			{
				PersistentStore rmsM = new PersistentStore( "naxflag", false );
				// write info to store
				try { rmsM.putBoolean( "flg", false ); }
				catch ( Exception ee ) {}
				finally { rmsM.save(); rmsM.close(); }
			}

			// (GAME) seed PRNG
			GameState.random = new Random();

			// (GAME) default font
			GameState.smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			// (GAME) create main canvas
			GameState.gameCanvas = new GameCanvas();

			// (GAME) display canvas
			GameCanvas.display = Display.getDisplay( midlet.inst );
			GameCanvas.display.setCurrent( GameState.gameCanvas );
			GameCanvas.inputEnabled = true;
			GameState.gameCanvas.setFullScreenMode( true );
			GameState.gameCanvas.updateScreenSize();

			// (GAME) active front-end subsystem
			new RepaintThread().start();  // start the repaint pump (boot screen)
			GameState.screenMode = 2;

			// (GAME) create the sound manager
			GameState.soundManager = new SoundManager();

			// (GAME) read the version and start loading
			init();
		}
	}

	// will be called when the MIDlet is paused
	protected void pauseApp()
	{
		return;
	}

	// will be called when the MIDlet is destroyed
	protected void destroyApp( boolean unconditional )
	{
		// stop the repaint pump
		Bootstrap.runState = -1;

		// clean up display device
		GameCanvas.display.setCurrent( null );

		// clean up
		if ( GameState.soundManager != null ) GameState.soundManager.stop();
	}

	// proxy methods
	public void init()
	{
		// fetch version info from JAD file
		readVersion();

		// (GAME) enable game
		GameState.startLoading();
	}
	public void readVersion()
	{
		// fetch version info from JAD file
		if ( ( GameState.appVersion = getAppProperty( "MIDlet-Version" ) ) == null ) GameState.appVersion = "";
	}
	public void exit()
	{
		// exit gracefully
		notifyDestroyed();
		destroyApp( true );
	}

	// (AD) methods
	// start of all (AD) methods

	// handle starting ads. important:
	// only do something when the ad has never been loaded before in the current game!
	public boolean iaShowStartAD()
	{
		if ( iaStartShown ) return ( false );
		
		// set flags
		iaStartMenuAD = true;
		iaStartShown = true;
		iaWorkshopAD = false;
		
		// load an image and a link in a separate thread.
		// if the loading process fails for any reason, the ad is dropped and
		// the game proceeds directly to the menu
		iaLoadAD();
		
		return ( true );	// good, loading ad..
	}
	
	// handle starting in-level ads. important:
	// only do something every second level!
	public boolean iaShowLevelAD()
	{
		// set flags
		iaStartMenuAD = false;
		iaWorkshopAD = false;
		
		iaGameLevelCounter ++;
		
		// compare amount of levels played to the threshold value
		if ( iaGameLevelCounter >= 2 )
		{
			// over all: we DID show an ad
			iaGameLevelCounter = 0;

			// load an image and a link in a separate thread.
			// if the loading process fails for any reason, the ad is dropped
			iaLoadAD();
			
			return ( true );
		}
		
		return ( false );
	}
	
	// handle starting workshop ads. important: 
	// only do something when explicitly asked to
	public boolean iaShowWorkshopAD()
	{
		// set flag
		iaStartMenuAD = false;
		iaWorkshopAD = true;

		// load an image and a link in a separate thread.
		// if the loading process fails for any reason, the ad is dropped
		iaLoadAD();
		
		return ( true );
	}
	
	public void run()
	{
		// fetch ad image and link
		Vector linkV = null;
		if ( ( ( linkV = AdManager.load( this, "APP_ID_PLACEHOLDER" ) ) != null ) && ( linkV.size() >= 2 ) && ( linkV.elementAt( 0 ) != null ) && ( linkV.elementAt( 1 ) != null ) )
		{
			iaImage = Image.createImage( (Image) linkV.elementAt( 0 ) );
			iaLink = (String) linkV.elementAt( 1 );
			iaImageLoaded = true;
			GameState.gameCanvas.repaint();
		}
		else
		{
			// fallback, abort ad
			iaActive = false;
			
			if ( iaStartMenuAD ) GameCanvas.showLevelMenu();
			else GameCanvas.showShopMenu();
		}
	}
	
	// reset the ad state and start loading a new ad
	public void iaLoadAD()
	{
		// start by resetting the link-manager and image variables
		iaImage = null;
		iaImageLoaded = false;

		// set flag
		iaActive = true;
		GameCanvas.showStartMenu();
		GameState.gameCanvas.repaint();

		// load the ad in the background
		new Thread( this ).start();
	}
	
	// user clicked the banner or one of the text menu entries
	public void iaClick()
	{
		// this ad now belongs to the past
		iaActive = false;
		
		// reward: raise the level limit by 30
		GameState.unlockedLevel += 30;
		
		// give the graphic some time to actually display
		try{ Thread.sleep( 500 ); }
		catch ( Exception e ){}
		
		// open the ad link
		try { platformRequest( iaLink ); } catch ( Exception e ) {}
			
		iaSkip();	// in any case, advance to the game menu
	}
	
	// user declined the clicked link!
	public void iaSkip()
	{
		iaActive = false;	// enough of this..
		iaWorkshopAD = false;	// or else we are stuck in a workshop..
		
		GameCanvas.showLevelMenu();
		GameState.gameCanvas.repaint();
	}
	
	// end of all (AD) methods

	// inner-active methods (intentionally empty)
	public void inneractiveOnReceiveAd() {}
	public void inneractiveOnReceiveDefaultAd() {}
	public void inneractiveOnFailedToReceiveAd() {}
	public void inneractiveOnClickAd() {}
	public void inneractiveOnSkipAd() {}

	// (GAME) read value from RMS
	public static boolean read_from_RMS( String name, int res, boolean def )
	{
		// open store
		RecordStore rs = null;
		try
		{
			// true parameter - the record store is created if it does not exist
			rs = RecordStore.openRecordStore( name, true );
			// open the score field
			byte[] b = rs.getRecord( res );
			if ( b != null )
			{
				DataInputStream dIS = new DataInputStream( new ByteArrayInputStream( b ) );
				boolean rel = dIS.readBoolean(); return ( rel );
			}

			// fallback
			throw ( new Exception() );
		}
		catch ( Exception e ) { return ( def ); }
		finally
		{
			try{ rs.closeRecordStore(); }
			catch ( Exception e ){}
		}
	}

	// (GAME) write value to RMS
	public static void write_to_RMS( String name, int res, boolean val )
	{
		// open store
		RecordStore rs = null;
		try
		{
			// true parameter - we want it to create this file
			rs = RecordStore.openRecordStore( name, true );
			// open the score field
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );
			byte[] dat = null;
			out.writeBoolean( val ); out.flush(); dat = bytes.toByteArray();
			// a new store has no record res yet: empty records are added up to it
			while ( rs.getNextRecordID() <= res ) rs.addRecord( null, 0, 0 );
			rs.setRecord( res, dat, 0, dat.length );
		}
		catch ( Exception e ){}
		finally
		{
			try{ rs.closeRecordStore(); }
			catch ( Exception e ){}
		}
	}
}
