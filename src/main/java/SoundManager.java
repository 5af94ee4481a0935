import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SoundManager {
    public static boolean soundSupported, musicSupported;
    public SoundManager() {  }
    public int loadSound(String path, int flag, int priority) { return 0; }
    public void play(int id, int repeats) {  }
    public void playMusic(String path, int repeats) {  }
    public void pause() {  }
    public void resume() {  }
    public void stopMusic() {  }
    public void stop() {  }
}
