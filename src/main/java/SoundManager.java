import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the effects and the music through Manager.createPlayer(InputStream, type). Every media
 * call may fail where the host has no audio line, so each is wrapped and then does nothing.
 */
public final class SoundManager
{
    public static boolean soundSupported;
    public static boolean musicSupported;
    private final Vector players = new Vector();
    private final Vector flags = new Vector();
    private Player current;
    private int currentId;
    private Player music;

    /**
     * Support is probed by creating one player of each kind.
     */
    public SoundManager() {
        soundSupported = probe("/step.wav", "audio/x-wav");
        musicSupported = probe("/midi/music_game0.mid", "audio/midi");
    }

    private Player create(final String path, final String type) {
        try {
            final InputStream in = this.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            final Player player = Manager.createPlayer(in, type);
            player.realize();
            player.prefetch();
            return player;
        }
        catch (Throwable t) {
            return null;
        }
    }

    private boolean probe(final String path, final String type) {
        final Player player = this.create(path, type);
        if (player == null) {
            return false;
        }
        player.close();
        return true;
    }

    /**
     * Returns an id of 1 or more, or 0 when the sound cannot be played. flag 1 marks an effect
     * that an effect of lower priority does not cut off.
     */
    public int loadSound(final String path, final int flag, final int priority) {
        final Player player = this.create(path, "audio/x-wav");
        if (player == null) {
            return 0;
        }
        this.players.addElement(player);
        this.flags.addElement(new int[] { flag, priority });
        return this.players.size();
    }

    public void play(final int id, final int repeats) {
        if (id <= 0 || id > this.players.size() || !soundSupported || GameState.getSfxVolume() == 0) {
            return;
        }
        try {
            // A busy channel keeps an uncuttable effect of higher priority.
            if (this.current != null && this.current.getState() == Player.STARTED) {
                final int[] busy = (int[]) this.flags.elementAt(this.currentId - 1);
                if (busy[0] == 1 && busy[1] > ((int[]) this.flags.elementAt(id - 1))[1]) {
                    return;
                }
                this.current.stop();
            }
            this.current = (Player) this.players.elementAt(id - 1);
            this.currentId = id;
            this.current.setMediaTime(0);
            setVolume(this.current, GameState.getSfxVolume());
            this.current.start();
        }
        catch (Throwable t) {}
    }

    public void playMusic(final String path, final int repeats) {
        this.stopMusic();
        this.music = this.create(path, "audio/midi");
        if (this.music == null) {
            return;
        }
        try {
            this.music.setLoopCount(-1);
            setVolume(this.music, GameState.getMusicVolume());
            this.music.start();
        }
        catch (Throwable t) {}
    }

    private static void setVolume(final Player player, final int level) {
        final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
    }

    public void pause() {
        try {
            if (this.music != null) {
                this.music.stop();
            }
            if (this.current != null) {
                this.current.stop();
            }
        }
        catch (Throwable t) {}
    }

    public void resume() {
        try {
            if (this.music != null) {
                this.music.start();
            }
        }
        catch (Throwable t) {}
    }

    /**
     * Ends the current music for good, so resume does not restart it.
     */
    public void stopMusic() {
        if (this.music != null) {
            try {
                this.music.close();
            }
            catch (Throwable t) {}
            this.music = null;
        }
    }

    public void stop() {
        this.stopMusic();
        for (int i = 0; i < this.players.size(); ++i) {
            try {
                ((Player) this.players.elementAt(i)).close();
            }
            catch (Throwable t) {}
        }
        this.players.removeAllElements();
        this.current = null;
    }
}
