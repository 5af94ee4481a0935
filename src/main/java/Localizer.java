/*
 * Reads UTF-8 text resources and splits them on ';' into string arrays. loadStrings keeps
 * "/lang.txt" in a static table that getString and getAltString index, while getLine reads the
 * given resource again on every call. A failed read makes readLines return null, which each getter
 * turns into an empty string.
 */
import java.io.DataInputStream;

public final class Localizer
{
    private static char separator;
    private static String[] strings;
    public static boolean enabled;
    public static int loaded;

    static
    {
        separator = ";".charAt(0);
        enabled = true;
    }

    public static void loadStrings()
    {
        strings = readLines("/lang.txt");
    }

    private static String[] readLines(String path)
    {
        try
        {
            DataInputStream dis;
            byte[] bits;

            dis = new DataInputStream(midlet.inst.getClass().getResourceAsStream(path));
            // The buffer is sized from available(), minus the three header bytes skipped below. A
            // resource shorter than three bytes gives a negative size, which throws and so returns
            // null.
            bits = new byte[dis.available() - 3];

            // skip the three-byte header in front of the text
            dis.read();
            dis.read();
            dis.read();

            dis.read(bits);

            try
            {
                dis.close();
            } catch (Exception ignored) {}

            return HttpFetcher.split(new String(bits, "UTF-8"), separator);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(int index)
    {
        if (strings != null)
        {
            // There is no bounds check here: an index outside the loaded table throws
            // ArrayIndexOutOfBoundsException.
            return strings[index];
        } else
            return "";
    }

    public static String getAltString(int index)
    {
        // The alternate set sits 64 entries later, so getAltString(2) reads entry 66.
        if (strings != null)
            return strings[index + 64];
        else
            return "";
    }

    public static String getLine(String path, int index)
    {
        String[] lines;

        if ((lines = readLines(path)) == null)
        {
            return "";
        }
        else
        {
            // Negative or too-large indexes fall through to the empty string.
            if (index >= 0 && index < lines.length)
                return lines[index];
        }

        return "";
    }
}
