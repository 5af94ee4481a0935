/*
 * A listener thread accepts stream connections from server.acceptor, one at a time, and reads a
 * single framed request from each. For every accepted connection it calls server.beginSession and
 * writes a confirmation integer made by Screen.encodeInt. It then reads a 4-byte header, a
 * one-byte URL length, the URL bytes and one trailing byte. When the header decodes to 4, it drops
 * any queued Request whose Server.urlKey matches and appends a new one to server.requests. The
 * loop runs while server.running is true and server.stopped is false, and server.open is called
 * before listening and again after each session.
 */
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Represents connection listener.
 */
final class ConnectionListener extends Thread {
    private final Server server;

    ConnectionListener(Server server) {
        this.server = server;
    }

    // --- Main activity ---
    public final void run() {
        server.open();
        
        // Listening loop
    listening:
        while (server.running && !server.stopped) {
            StreamConnection conn = null;

            try {
                // acceptAndOpen blocks until a client connects. If it fails while the server is
                // still active, the thread yields and tries again; if it fails after a stop, the
                // listener ends.
                conn = server.acceptor.acceptAndOpen();
            } catch (Exception e) {
                if (server.running && !server.stopped) {
                    String dbg = "lst ex " + e; 
                    Thread.yield();
                } else 
                    break listening;
                continue;
            }
            
            // Connection accepted
            if (server.running && !server.stopped) {
                // The session is begun before any stream is opened, so it is counted even when
                // opening the streams fails.
                server.beginSession();

                DataInputStream in = null;
                OutputStream out = null;
                try {
                    in = conn.openDataInputStream();
                    out = conn.openOutputStream();
                    
                    // Confirmation
                    out.write(Screen.encodeInt(4));
                    out.flush();
                    
                    sLoop:
                        
                    while (true) {
                        byte head[] = new byte[4];
                        
                        // Read the header, whole even when it arrives in parts
                        in.readFully(head);
                        // The flags are checked again after each blocking read. A stop that
                        // arrives during a wait ends the whole listener, not only this session,
                        // and the finally block still closes the streams.
                        if (server.stopped || !server.running) break listening;

                        final int carriedType = Screen.decodeInt(head[0], head[1], head[2], head[3]); 
                        // Only headers that decode to 4 queue a Request. Any other type still
                        // reads the URL and its trailing byte, then ends the session with nothing
                        // queued.
                        final boolean richMode = carriedType == 4;

                        // URL length
                        int urlLen = in.read();
                        
                        String dbg = "prc len=" + urlLen; 
                        
                        if (server.stopped || !server.running) break listening;

                        // Read URL
                        if (urlLen > 0) {
                            byte buf[] = new byte[urlLen];
                            in.readFully(buf);
                            String lineStr = new String(buf);
                            byte binaryBufSize[] = new byte[1];
                            // This reads the single byte that follows the URL. If the stream has
                            // already ended, read returns -1 and the buffer keeps its initial 0.
                            in.read(binaryBufSize);
                            final byte binaryBufSize2 = binaryBufSize[0];
                            
                            dbg = "prc url='" + lineStr + "'"; 
                            
                            // The pause happens on the listener thread itself, so no other
                            // connection is accepted during these three seconds.
                            Thread.sleep(3000);

                            if (richMode) {
                                // Purge old requests
                                String normUrl = Server.urlKey(lineStr);
                                // At most the first entry with the same key is removed. Because
                                // each insert purges its key first, a key normally appears only
                                // once in the list.
                                for (int i = 0; i < server.requests.size(); i++) {
                                    String normUrl2 = Server.urlKey
                                        (((Request)(server.requests.elementAt(i))).url);
                                    if (normUrl.equals(normUrl2)) {
                                        server.requests.removeElementAt(i); break;
                                    }
                                }
                                server.requests.addElement(new Request(server, lineStr, carriedType, binaryBufSize2));
                            }
                            
                            // One URL is handled per connection; after it the session ends and the
                            // connection is closed.
                            break sLoop;
                        } else if (urlLen < 0) {
                            // -1: the client closed the stream, so the session ends.
                            break sLoop;
                        } else {
                            // A zero length yields and reads a new header on the same connection.
                            Thread.yield();
                        }
                    }
               } catch (Exception e) {
                   String dbg = "prc ex " + e; 
               } finally {
                   // The streams and the connection are closed however the session ends, a stop
                   // included.
                   // close input
                   try {in.close();} catch (Exception e) {}

                   // close output
                   try {out.close();} catch (Exception e) {}

                   // close connection
                   try {conn.close();} catch (Exception e) {}
               }
                // The server is opened again after every session, just as it is before the first
                // accept.
                server.open();
            }
            
            Thread.yield();
        }
    }
}
