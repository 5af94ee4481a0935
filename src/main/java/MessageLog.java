import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a message log.
 */
public final class MessageLog {
    
    public Vector lines;
    public int cursorY;
    private int lineHeight;
 
    public MessageLog() {
    lines = new Vector();
    cursorY = 1;
    // The line pitch is font height plus leading.
    lineHeight = Screen.font.height() + Screen.font.leading;
    }
  
    public final void render(Graphics g) {
        int ypos = cursorY;
        for (int i = 0; i < lines.size(); i++) {
            LogLine logLine = (LogLine) lines.elementAt(i);
            Screen.font.drawText(g, logLine.text, Screen.width / 2, ypos, -1, 2);
            ypos += lineHeight;
        }
    }
 
    public final void addLine(String message) {
        // The list is kept at no more than three lines; the oldest, last in the list, goes.
        if (lines.size() == 3) lines.removeElementAt(2);
        // Each new line goes in at index 0 and cursorY moves up one pitch, so render draws the
        // newest line first, at the raised cursor.
        cursorY -= lineHeight;
        lines.insertElementAt(new LogLine(this, message), 0);
    }
}
