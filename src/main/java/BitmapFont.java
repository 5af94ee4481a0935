import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// bitmap font: one image row of glyphs (a second row is the highlight colour), the glyph list and a cfg
public final class BitmapFont {
    public String highlightTag, normalTag;	// colour switch tags
    public static String tagMarker = "^";	// start of an icon tag ^N~, measured and drawn as nothing
    public static AnimatedSprite bigDigits;	// 14x17 digit frames

    private Image image;
    private String chars = "";	// glyph characters in image order
    private int[] offsets, widths;
    private int glyphHeight, leading = 1, space, highlightY;

    // a missing or broken file leaves an empty font that measures 0 and draws nothing
    public BitmapFont(String imagePath, String charsPath, String cfgPath) {
        try {
            image = Image.createImage(imagePath);
            glyphHeight = image.getHeight();

            InputStream in = getClass().getResourceAsStream(charsPath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1; ) bytes.write(ch);
            in.close();
            chars = new String(bytes.toByteArray(), "UTF-8").trim();
            if (chars.length() > 0 && chars.charAt(0) == '\uFEFF') chars = chars.substring(1).trim();

            // key = value lines; widths = w1,w2,...
            DataInputStream data = new DataInputStream(getClass().getResourceAsStream(cfgPath));
            String line, list = null;
            while ((line = MapLoader.readLine(data)) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
                if (key.equals("widths")) list = value;
                else if (key.equals("height")) glyphHeight = Integer.parseInt(value);
                else if (key.equals("leading")) leading = Integer.parseInt(value);
                else if (key.equals("space")) space = Integer.parseInt(value);
            }
            data.close();
            if (glyphHeight <= 0 || glyphHeight > image.getHeight()) glyphHeight = image.getHeight();

            int n = chars.length(), x = 0, pos = 0;
            offsets = new int[n];
            widths = new int[n];
            for (int i = 0; i < n; i++) {
                int w = image.getWidth() / n;
                if (list != null) {
                    int end = list.indexOf(',', pos);
                    if (end < 0) end = list.length();
                    w = pos < end ? Integer.parseInt(list.substring(pos, end).trim()) : 0;
                    pos = end + 1;
                }
                // glyphs past the image edge are dropped
                if (x + w > image.getWidth()) { chars = chars.substring(0, i); break; }
                offsets[i] = x;
                widths[i] = w;
                x += w;
            }
            highlightY = image.getHeight() >= 2 * glyphHeight ? glyphHeight : 0;
        } catch (Exception e) {
            image = null;
            chars = "";
            glyphHeight = space = 0;
        }
    }

    public static void initDigits() {
        if (bigDigits != null) bigDigits.frame = 0;
    }

    public int height() {
        return glyphHeight;
    }

    public int stringWidth(String s) {
        return width(s, 0, s.length());
    }

    // end of the tag starting at i (a `N~ or ^N~), or -1 when none starts there
    private static int tagEnd(String s, int i, int to) {
        char c = s.charAt(i);
        if (c != '`' && c != '^') return -1;
        int end = s.indexOf('~', i);
        return end > i && end < to ? end : -1;
    }

    private int width(String s, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            int end = tagEnd(s, i, to);
            if (end >= 0) { i = end; continue; }
            int k = chars.indexOf(s.charAt(i));
            w += k >= 0 ? widths[k] : space;
        }
        return w;
    }

    // anchor 0 left, 1 right, 2 centred on x; maxWidth -1 = one line, else words wrap
    public void drawText(Graphics g, String s, int x, int y, int maxWidth, int anchor) {
        int n = s.length(), start = 0, row = 0;
        while (start < n) {
            int end = n;
            if (maxWidth >= 0) {
                // take words while the line fits; the first word is always taken
                end = -1;
                for (int p = start; p <= n; ) {
                    int sp = s.indexOf(' ', p);
                    if (sp < 0) sp = n;
                    if (end >= 0 && width(s, start, sp) > maxWidth) break;
                    end = sp;
                    p = sp + 1;
                }
            }
            int px = x;
            if (anchor == 1) px -= width(s, start, end);
            else if (anchor == 2) px -= width(s, start, end) / 2;
            for (int i = start; i < end; i++) {
                int tag = tagEnd(s, i, end);
                if (tag >= 0) {
                    if (s.charAt(i) == '`') row = s.substring(i, tag + 1).equals(highlightTag) ? highlightY : 0;
                    i = tag;
                    continue;
                }
                int k = chars.indexOf(s.charAt(i));
                if (k < 0) { px += space; continue; }
                if (widths[k] > 0) g.drawRegion(image, offsets[k], row, widths[k], glyphHeight, 0, px, y, Graphics.TOP | Graphics.LEFT);
                px += widths[k];
            }
            y += glyphHeight + leading;
            start = end + 1;
        }
    }
}
