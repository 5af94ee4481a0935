/*
 * A media DataSource wrapping a single ResourceStream, which reads the locator's resource into
 * memory when it is constructed. connect, disconnect, start and stop do nothing, no controls are
 * offered, and rewind sets that stream's position back to zero.
 */
import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class ContentSource extends DataSource
{
  public int bufferPos;
  public int bufferLimit;
  private String locator;
  private String contentType;
  private ResourceStream[] streams;

  public ContentSource(String locator, String contentType)
  {
    super(locator);
    this.locator = locator;
    this.contentType = contentType;
    
    // The stream is built in the constructor, so the resource is read here rather than in
    // connect().
    streams = new ResourceStream[1];
    streams[0] = new ResourceStream(this.locator, this.contentType);
  }

  public final void connect()
  {
  }

  public final void disconnect()
  {
  }

  public final void start()
  {
  }

  public final void stop()
  {
  }

  public final Control getControl(String controlType)
  {
    return null;
  }

  public final Control[] getControls()
  {
    return null;
  }

  public final SourceStream[] getStreams()
  {
    return streams;
  }

  public final String getContentType()
  {
    return contentType;
  }

  public final void rewind()
  {
    // The position is written directly instead of going through seek, so it becomes zero even for
    // an empty stream.
    streams[0].position = 0L;
  }
}
