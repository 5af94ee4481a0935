/*
 * A random-access SourceStream that serves a resource held fully in memory. The constructor
 * creates the content descriptor and then copies the resource in 128-byte chunks into a byte
 * array; read and seek move a shared position over that array. read copies at most the bytes that
 * remain and returns -1 at the end, and seek clamps to the last byte. If reading throws, data
 * stays null and length stays 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public final class ResourceStream implements SourceStream
{
    public long position;
    private byte[] data;
    private long length;
    private ContentDescriptor descriptor;

    public ResourceStream(String path, String contentType)
    {
        this.position = 0L;
        this.data = null;
        this.length = 0L;

        InputStream input = null;
        try
        {
            this.descriptor = new ContentDescriptor(contentType);
            input = getClass().getResourceAsStream(path);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            // When the resource is absent, input.read below throws NullPointerException. The catch
            // block takes it, so the stream stays empty with length 0.
            if (input == null) {
                new StringBuffer("!!! not found: ").append(path);
            }

            int n;
            while ((n = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, n);
            }

            this.data = output.toByteArray();
            this.length = this.data.length;
            this.position = 0L;
            new StringBuffer("stream created. size = ").append(this.length);
        }
        catch (Exception ex)
        {
            new StringBuffer("MS in const ").append(ex);
        }
        finally
        {
            // the resource is held in data, so its stream is closed either way
            try { input.close(); } catch (Exception ex) {}
        }
    }

    public final ContentDescriptor getContentDescriptor()
    {
        return this.descriptor;
    }

    public final long getContentLength()
    {
        return this.length;
    }

    public final int read(byte[] buffer, int offset, int length)
    {
        if (buffer == null)
            throw new NullPointerException();
        if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
            throw new IndexOutOfBoundsException();
        if (length == 0)
            return 0;
        // Clamping example: with length 100 and position 90, a request for 20 copies 10 and moves
        // position to 100. The next call clamps the request to 0 and returns -1.
        if (this.position + length > this.length)
            length = (int)(this.length - this.position);
        if (length <= 0)
            return -1;
        System.arraycopy(this.data, (int)this.position, buffer, offset, length);
        this.position += length;
        return length;
    }

    public final Control getControl(String controlType)
    {
        return null;
    }

    public final Control[] getControls()
    {
        return null;
    }

    public final int getTransferSize()
    {
        // -1 reports the transfer size as unknown, as SourceStream defines.
        return -1;
    }

    public final long seek(long where)
    {
        // seek clamps into 0 to length-1: with length 100, seek(250) lands on 99 and seek(-5) on
        // 0. For an empty stream, length-1 is -1, and the second check then raises it to 0.
        if (where >= this.length)
            where = this.length - 1L;
        if (where < 0L)
            where = 0L;
        this.position = where;
        return this.position;
    }

    public final long tell()
    {
        return this.position;
    }

    public final int getSeekType()
    {
        return SourceStream.RANDOM_ACCESSIBLE;
    }
}
