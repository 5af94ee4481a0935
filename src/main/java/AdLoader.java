/*
 * Fetches one ad for a MIDlet. The constructor checks the optional targeting values from a
 * Hashtable. performRequest, run on the RequestThread that loadAd starts, then builds a query
 * string, fetches the reply as text, reads a status message and a client id from it, and saves the
 * id in a record store. It then downloads the ad image, either over HttpConnection or over raw
 * sockets that are kept open. Results reach the AdManager singleton through its adImages vector
 * and onAdLoaded, and the status field carries the outcome. The socket connections and their
 * streams are static, so every instance shares them and later requests reuse them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Holds the settings for one ad request and its results: status, click URL and image. The
 * constructor sets most fields once, and performRequest reads them.
 */
final class AdLoader {

	/**
	 * Set in the constructor from the IA-X-connection application property. It is true only when
	 * that property parses to 1, and then text and images go over raw sockets instead of
	 * HttpConnection.
	 */
	private boolean socketEnabled;

	/**
	 * The outcome of a load as this class sets it: 0 at first, 1 from markReady, 2 on an internal
	 * error or a failed thread start, 3 for a House Ad reply, 4 for a missing app id or an Invalid
	 * Input or Unknown AppID reply.
	 */
	private int status = 0;

	/**
	 * Optional targeting values keyed by names such as Key_Age. They are read only through
	 * getParam, which turns a null table or an absent key into an empty string.
	 */
	private Hashtable params;

	private String clickUrl;

	private Image adImage;

	private String statusMessage;

	private String responseBody;

	private String sdkVersion = "1.0.9";

	/**
	 * Sent as the v parameter; with the default sdkVersion it reads 2.0.1-J2ME-1.0.9.
	 */
	private String versionTag = "2.0.1-J2ME" + "-" + sdkVersion;

	private String requestUrl;

	private String clientId;

	/**
	 * Sent as po; the constructor puts a fixed default here when no distribution id is given.
	 */
	private String publisherId = "";

	private String appId;

	/**
	 * A value of 1 or 2 puts verbose=true in front of the query; any other value, including one
	 * that fails to parse, adds nothing.
	 */
	private int testMode = 0;

	private int width;

	private int height;

	/**
	 * Only values from 1 to 120 are sent; the constructor sets 0 when the parameter is absent or
	 * does not parse.
	 */
	private int age = -1;

	private String gender = "";

	private String keywords = "";

	private String gpsLocation = "";

	private String sha1Id = "";

	private String md5Id = "";

	private String location = "";

	/**
	 * Static, so the last loader constructed decides the interstitial button labels for every
	 * instance.
	 */
	private static String Go_Button = "GO";

	private static String Skip_Button = "SKIP";

	/**
	 * The primary socket and its streams are opened on first use, kept alive and reused by every
	 * later socket request from any loader. The secondary set works the same way for the cdnHost
	 * connection.
	 */
	private static SocketConnection socket;

	private static SocketConnection secondarySocket;

	private static DataOutputStream out;

	private static DataOutputStream secondaryOut;

	private static DataInputStream in;

	private static DataInputStream secondaryIn;

	private static InputStreamReader jsonIn;

	private static InputStreamReader jsonSecondaryIn;

	private String baseHost;

	/**
	 * cdn1, then baseHost without its first four characters, then :80; this is both the address
	 * and the Host header of the secondary socket.
	 */
	private String cdnHost;

	private String cdnUrl;

	private String port;

	GifDecoderImpl gif;

	private MIDlet midlet;

	/**
	 * Set through setAdType. Type 1 puts the image and click URL into AdManager.adImages; type 2
	 * enables GIF decoding and shows AdManager on the display after loading.
	 */
	private int adType = 0;

	private static boolean gifSupported;

	/**
	 * Filled from Manager.getSupportedContentTypes(null), which lists the content types for all
	 * protocols; the image helpers scan it for image/gif before choosing GifDecoderImpl.
	 */
	private String[] supportedContentTypes;

	protected final String getClickUrl() {
		return this.clickUrl;
	}

	protected final Image getAdImage() {
		return this.adImage;
	}

	protected final void setAdImage(Image adImage) {
		this.adImage = adImage;
	}

	protected final int getStatus() {
		return this.status;
	}

	protected final AdListener getAdView() {
		return null;
	}

	/**
	 * The request runs on its own thread, so this returns at once and the result arrives later
	 * through AdManager.onAdLoaded. Only a failure to create or start the thread is reported here,
	 * as status 2.
	 */
	protected final void loadAd(boolean fullScreenMode) {
		try {
			RequestThread requestThread = new RequestThread(this,
					false);
			requestThread.start();

		} catch (Exception e) {
			this.status = 2;
			AdManager.getInstance().onAdLoaded();
		}
	}

	/**
	 * Returns the client id that an earlier performRequest saved in a record store named after
	 * appId. It returns -1 when the store does not hold exactly one record or cannot be opened; a
	 * missing store is created.
	 */
	private String readClientId() {
		String id = "-1";
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(appId, true);
			if (rs.getNumRecords() == 1) {
				byte[] recData;
				recData = new byte[rs.getRecordSize(1)];
				int len = rs.getRecord(1, recData, 0);
				id = new String(recData, 0, len);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Performs an HTTP GET and returns the whole body; any code other than 200 throws IOException.
	 * The buffer starts at 10 KB or less and grows during the read: with a known length it doubles
	 * until it would pass half that length, then jumps to the length itself. The method is
	 * synchronized, so overlapping calls on one loader run one after another.
	 */
	private synchronized byte[] downloadBytes(String URL) throws IOException {

		HttpConnection c = null;

		InputStream is = null;

		byte[] res;

		int rc;

		res = null;

		try {
			c = (HttpConnection) Connector.open(URL, Connector.READ_WRITE);
			c.setRequestMethod(HttpConnection.GET);

			rc = c.getResponseCode();

			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + rc);
			}
			is = ((InputConnection) c).openInputStream();

			int lengthOfData = (int) ((ContentConnection) c).getLength();

			String type = ((ContentConnection) c).getType();

			int max = lengthOfData;
			boolean overflow = false;
			int total = 0;

			// Without a known length the buffer grows in 10 KB steps
			int bufSize;
			// getLength returns -1 when the server sends no length; both that and zero take the
			// path that grows in steps.
			if (lengthOfData <= 0) {
				bufSize = 10 * 1024;
				overflow = true;
			} else {
				bufSize = Math.min(lengthOfData, 10 * 1024);
			}

			res = new byte[bufSize];
			int len = 0;
			// Example with a length of 25000: the buffer starts at 10240 and, once full, doubles
			// to 20480, since 10240 is not above 12500. Once full again it jumps to 25000, and
			// reading stops as soon as total reaches 25000.
			while (len != -1) {

				len = is.read(res, total, res.length - total);
				if (len > 0) {
					total += len;
				}

				// In this branch the loop ends only when read returns -1 at the end of the stream.
				if (overflow) {
					if (total == res.length) {
						byte[] tmpres = new byte[res.length + 10 * 1024];
						System.arraycopy(res, 0, tmpres, 0, res.length);
						res = tmpres;
						tmpres = null;
						max = 100 * 1024;
					} else {
						max = res.length - total;
					}
				} else {
					// Setting len to -1 ends the loop without another read once the announced
					// length has arrived.
					if (total == max) {
						len = -1;
					} else if (len != -1 && total == res.length) {
						byte[] tmpres = new byte[res.length > max / 2 ? max
								: res.length * 2];
						System.arraycopy(res, 0, tmpres, 0, total);
						res = tmpres;
						tmpres = null;
					}
				}
			}
			// a reply shorter than the buffer (no length given, or cut short) is returned without
			// the unused tail
			if (total != res.length) {
				byte[] tmpres = new byte[total];
				System.arraycopy(res, 0, tmpres, 0, total);
				res = tmpres;
			}
		} finally {
			if (is != null) {
				is.close();
			}

			if (c != null) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Replaces each occurrence of pattern, working from left to right. A null source gives an
	 * empty string, so the targeting values the constructor stores are never null. Example:
	 * replaceAll("a b c", " ", "") gives abc.
	 */
	private static String replaceAll(String source, String pattern,
			String replacement) {
		if (source != null) {
			StringBuffer sb = new StringBuffer();
			int idx = -1;
			while ((idx = source.indexOf(pattern)) != -1) {
				sb.append(source.substring(0, idx) + replacement);
				source = source.substring(idx + pattern.length());
			}
			sb.append(source);
			source = sb.toString();
			sb = null;
		} else {
			source = "";
		}
		return source;
	}

	/**
	 * Sends a GET for the given path over the static primary socket, or over the CDN socket when
	 * secondCon is true, opening it on first use. The reply header is read one character at a time
	 * up to the blank line, and Content-Length is taken from it. Only a status line containing
	 * HTTP and 200 leads to readBody; any other reply keeps reading until the stream ends and then
	 * returns null.
	 */
	private synchronized byte[] socketGetBytes(String html, boolean secondCon)
			throws IOException {

		String request;

		byte[] buffer = null;

		try {
			if (!secondCon) {
				if (socket == null) {
					socket = (SocketConnection) Connector.open("socket://"
							+ this.port, Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					out = socket.openDataOutputStream();
				}

				request = "GET " + html + " HTTP/1.1\r\nHost: " + this.port
						+ "\r\n\r\n";
				byte buffer2[] = request.getBytes();
				out.write(buffer2);

				out.flush();
				// The input streams are created only after the first request has been written, and
				// are then kept for later replies on the same connection.
				if (in == null || jsonIn == null) {
					in = new DataInputStream(socket.openInputStream());
					jsonIn = new InputStreamReader(in);
				}
			} else {
				if (secondarySocket == null) {
					secondarySocket = (SocketConnection) Connector.open(
							"socket://" + this.cdnHost, Connector.READ_WRITE,
							true);
					secondarySocket
							.setSocketOption(SocketConnection.KEEPALIVE, 2);
					secondaryOut = secondarySocket.openDataOutputStream();
				}

				request = "GET " + html + " HTTP/1.1\r\nHost: " + this.cdnHost
						+ "\r\n\r\n";
				byte buffer2[] = request.getBytes();
				secondaryOut.write(buffer2);

				secondaryOut.flush();
				if (secondaryIn == null || jsonSecondaryIn == null) {
					secondaryIn = new DataInputStream(secondarySocket
							.openInputStream());
					jsonSecondaryIn = new InputStreamReader(secondaryIn);
				}
			}
			// getResponse

			int readChar;
			int contentSize = 0;

			// Holds the header text. It is searched again after each character, so the end of the
			// header is found as soon as the blank line arrives.
			StringBuffer sb = new StringBuffer(150000);
			readChar = 0;

			while (readChar != -1) {

				if (!secondCon) {
					readChar = jsonIn.read();
				} else {
					readChar = jsonSecondaryIn.read();
				}
				sb.append((char) readChar);

				// The index must be above 0, so a terminator at the very start of the buffer does
				// not count.
				if (sb.toString().indexOf("\r\n\r\n") > 0) {
					Vector lines = split(sb.toString(), "\r\n");

					for (int i = 0; i < lines.size(); i++) {
						if (lines.elementAt(i).toString().indexOf(
								"Content-Length") >= 0) {
							String contentLength;
							contentLength = lines.elementAt(i).toString()
									.substring(
											lines.elementAt(i).toString()
													.indexOf("Content-Length:") + 15,
											lines.elementAt(i).toString()
													.length());
							contentLength = contentLength.trim();
							// The text after Content-Length: is trimmed and parsed, and a value
							// that is not a number throws NumberFormatException out of this
							// method. With no such header the size stays 0, and readBody then
							// returns an empty array.
							contentSize = Integer.valueOf(contentLength);

						}
					}

					// Only the first header line is checked; any line that contains HTTP and 200
					// anywhere passes.
					if (lines.elementAt(0).toString().indexOf("HTTP") != -1
							&& lines.elementAt(0).toString().indexOf("200") != -1) {
						buffer = readBody(secondCon ? secondaryIn : in,
								contentSize);

						return buffer;

					}

				}
			}

		} catch (InterruptedIOException iioe) {
			// a read timeout returns whatever was read so far
		}
		return buffer;
	}

	/**
	 * Reads exactly size bytes with readFully, growing the array as downloadBytes does: start at
	 * 10 KB or less, double, then jump to size. A negative size throws, a size of 0 returns an
	 * empty array, and a stream that ends early makes readFully throw EOFException. Example for
	 * 25000: reads of 10240, 10240 and 4520 bytes into arrays of 10240, 20480 and 25000.
	 */
	private static byte[] readBody(DataInputStream stream, int size)
			throws IOException {
		if (size < 0) {
			throw new IOException("Invalid Content-Length: " + size);
		}
		byte[] data = new byte[Math.min(size, 10 * 1024)];
		int total = 0;
		while (total < size) {
			if (total == data.length) {
				byte[] tmp = new byte[data.length > size / 2 ? size
						: data.length * 2];
				System.arraycopy(data, 0, tmp, 0, total);
				data = tmp;
			}
			stream.readFully(data, total, data.length - total);
			// readFully fills the array to its end, so after each pass total equals the array
			// length.
			total = data.length;
		}
		return data;
	}

	/**
	 * Splits at each separator but moves off only one character past a match. With the
	 * two-character \r\n, every piece after the first keeps a leading \n: "a\r\nb" gives "a" and
	 * "\nb". The callers search within these pieces with indexOf, so the extra \n does not hide a
	 * header name. A null input gives an empty Vector, and an empty piece at the very end is
	 * dropped.
	 */
	private static Vector split(String original, String separator) {
		Vector nodes = new Vector();
		int index;
		int off, b = 1;
		if (original != null) {
			off = 0;
			b = 1;
			while ((index = original.indexOf(separator, off)) != -1) {
				nodes.addElement(original.substring(off, index));
				off = index + b;
			}
			if (off < original.length()) {
				nodes.addElement(original.substring(off));
			}
		}
		return nodes;
	}

	/**
	 * Returns the body of the request as UTF-8 text, fetched through the primary socket or
	 * HttpConnection depending on socketEnabled. A null reply from the socket gives an empty
	 * string, which performRequest treats as a reply with no status.
	 */
	private synchronized String fetchText(String text) throws IOException {
		String resultBody = "";
		byte[] buffer = null;

		if (socketEnabled) {
			buffer = socketGetBytes(text, false);
		} else {
			buffer = downloadBytes(text);
		}
		if (buffer != null) {
			resultBody = new String(buffer, "utf-8");
		}
		return resultBody;

	}

	/**
	 * Downloads an image over HttpConnection. For adType 2 and an image/gif reply, GifDecoderImpl
	 * decodes the GIF when gifSupported stays false after the scan, and AdManager's GIF flags are
	 * set; otherwise null is returned, as it is for a GIF with any other adType. Other types are
	 * read with the same growth rules as downloadBytes and decoded with Image.createImage, which
	 * also sets adImage. Every exception, including the one for a code other than 200, leaves as
	 * an IOException carrying the text of the original.
	 */
	private Image downloadImage(String URL) throws IOException {
		Image img = null;
		HttpConnection c = null;
		DataInputStream is = null;

		try {
			c = (HttpConnection) Connector.open(URL);

			c.setRequestMethod(HttpConnection.GET);

			int rc = c.getResponseCode();

			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + rc);
			}

			int lengthOfData = (int) ((ContentConnection) c).getLength();

			is = ((InputConnection) c).openDataInputStream();

			String type = ((ContentConnection) c).getType();

			if ((adType == 2) && (type != null && type.equals("image/gif"))) {

				supportedContentTypes = Manager
						.getSupportedContentTypes(null);
				gifSupported = false;
				for (int i = 0, n = supportedContentTypes.length; i < n; i++)
					if ("image/gif".equals(supportedContentTypes[i]))
						gifSupported = true;

				if (!gifSupported) {

					gif = new GifDecoderImpl();

					if (gif != null) {
						int status;
						status = gif.decode(is);
						// Only a status of 0 takes the decoded image; on any other status img
						// stays null, but the AdManager flags below are still set.
						if (status == 0) {
							img = gif.getImage();
							gif.reset();
						}

						AdManager.gifReady = true;

						AdManager.gifLoaded = true;
					}
				}

			} else if (!type.equals("image/gif")) {

				int max = lengthOfData;
				boolean overflow = false;
				int total = 0;

				int bufSize;
				if (lengthOfData <= 0) {
					bufSize = 10 * 1024;
					overflow = true;
				} else {
					bufSize = Math.min(lengthOfData, 10 * 1024);
				}

				byte[] data = new byte[bufSize];
				int ch = 0;
				while (ch != -1) {
					ch = is.read(data, total, data.length - total);
					if (ch > 0) {
						total += ch;
					}

					if (overflow) {
						if (total == data.length) {
							byte[] tmpres = new byte[data.length + 10 * 1024];
							System.arraycopy(data, 0, tmpres, 0, data.length);
							data = tmpres;
							tmpres = null;
							max = 100 * 1024;
						} else {
							max = data.length - total;
						}
					} else {
						if (total == max) {
							ch = -1;
						} else if (ch != -1 && total == data.length) {
							byte[] tmpres = new byte[data.length > max / 2 ? max
									: data.length * 2];
							System.arraycopy(data, 0, tmpres, 0, total);
							data = tmpres;
							tmpres = null;
						}
					}
				}
				// createImage is given total, so the unused tail of the array needs no trimming
				// here.
				img = Image.createImage(data, 0, total);
				// For adType 1 the image and clickUrl are appended to AdManager.adImages as a
				// pair, image first.
				if (adType == 1) {
					adImage = Image.createImage(data, 0, total);
					AdManager.getInstance().adImages.addElement(adImage);
					AdManager.getInstance().adImages.addElement(clickUrl);

				} else
					adImage = Image.createImage(data, 0, total);
			}
		} catch (Exception e) {
			// a failed download is the caller's to handle, as in downloadBytes
			throw new IOException(e.toString());
		} finally {
			if (is != null) {
				is.close();
			}
			if (c != null) {
				c.close();
			}
		}

		return img;
	}

	/**
	 * The socket counterpart of downloadImage: it writes the GET on the primary or CDN socket and
	 * parses the header as socketGetBytes does, also taking Content-Type. For adType 2 and
	 * image/gif, the GIF is decoded straight from the socket stream when gifSupported stays false,
	 * and null is returned otherwise. Other replies are read with readBody and decoded with
	 * Image.createImage. Unlike downloadImage it does not set adImage, so performRequest stores
	 * the result it returns.
	 */
	private synchronized Image fetchImage(String html, boolean secondCon)
			throws IOException {
		String request;

		Image img = null;

		try {
			if (!secondCon) {
				if (socket == null) {
					this.port = "";
					socket = (SocketConnection) Connector.open("socket://"
							+ this.port, Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					out = socket.openDataOutputStream();

				}

				request = "GET " + html + " HTTP/1.1\r\nHost: " + this.port
						+ "\r\n\r\n";
				byte buffer2[] = request.getBytes();
				out.write(buffer2);

				out.flush();
				if (in == null || jsonIn == null) {
					in = new DataInputStream(socket.openInputStream());
					jsonIn = new InputStreamReader(in);
				}
			} else {
				if (secondarySocket == null) {
					secondarySocket = (SocketConnection) Connector.open(
							"socket://" + this.cdnHost, Connector.READ_WRITE,
							true);
					secondarySocket
							.setSocketOption(SocketConnection.KEEPALIVE, 2);
					secondaryOut = secondarySocket.openDataOutputStream();
				}

				request = "GET " + html + " HTTP/1.1\r\nHost: " + this.cdnHost
						+ "\r\n\r\n";
				byte buffer2[] = request.getBytes();
				secondaryOut.write(buffer2);

				secondaryOut.flush();
				if (secondaryIn == null || jsonSecondaryIn == null) {
					secondaryIn = new DataInputStream(secondarySocket
							.openInputStream());
					jsonSecondaryIn = new InputStreamReader(secondaryIn);
				}
			}
			// getResponse

			int readChar;
			int contentSize = 0;
			String contentType = "";
			StringBuffer sb = new StringBuffer(150000);
			readChar = 0;
			while (readChar != -1) {

				if (!secondCon) {
					readChar = jsonIn.read();
				} else {
					readChar = jsonSecondaryIn.read();
				}

				sb.append((char) readChar);

				if (sb.toString().indexOf("\r\n\r\n") > 0) {

					Vector lines = split(sb.toString(), "\r\n");

					for (int i = 0; i < lines.size(); i++) {
						if (lines.elementAt(i).toString().indexOf(
								"Content-Length") >= 0) {
							String contentLength;
							contentLength = lines.elementAt(i).toString()
									.substring(
											lines.elementAt(i).toString()
													.indexOf("Content-Length:") + 15,
											lines.elementAt(i).toString()
													.length());
							contentLength = contentLength.trim();
							contentSize = Integer.valueOf(contentLength);

						}
						if (lines.elementAt(i).toString()
								.indexOf("Content-Type") >= 0) {
							String tmpString;
							tmpString = lines.elementAt(i).toString()
									.substring(
											lines.elementAt(i).toString()
													.indexOf("Content-Type:") + 13,
											lines.elementAt(i).toString()
													.length());
							tmpString = tmpString.trim();
							contentType = tmpString;

						}
					}

					if (contentType!=null &&contentType.equals("image/gif")) 
						;

					if (lines.elementAt(0).toString().indexOf("HTTP") != -1
							&& lines.elementAt(0).toString().indexOf("200") != -1) {

						if ((adType == 2) && (contentType != null && contentType.equals("image/gif"))) {

							supportedContentTypes = Manager
									.getSupportedContentTypes(null);
							gifSupported = false;
							for (int i = 0, n = supportedContentTypes.length; i < n; i++)
								if (supportedContentTypes[i] == ("image/gif"))
									gifSupported = true;

							if (gifSupported == false) {

								gif = new GifDecoderImpl();

								if (gif != null) {
									int status;

									// The decoder reads the body from the DataInputStream that
									// lies under the reader used for the header.
									if (secondCon == false) {
										status = gif.decode(in);
									} else {
										status = gif.decode(secondaryIn);
									}

									if (status == 0) {

										img = gif.getImage();

									}

									AdManager.gifReady = true;
									AdManager.gifLoaded = true;
									return img;

								} else {
									return img;
								}
							} else {
								return img;
							}
						}

						byte[] buffer = readBody(secondCon ? secondaryIn : in,
								contentSize);

						// An empty body, as when no Content-Length header came, leaves img null
						// instead of decoding zero bytes.
						if (buffer != null && buffer.length > 0) {
							img = Image.createImage(buffer, 0, buffer.length);
						}

						return img;

					}
				}
			}
		} catch (InterruptedIOException iioe) {
			// a read timeout returns whatever was decoded so far
		}
		return img;
	}

	/**
	 * Reads and checks each optional parameter once, with all spaces removed, replacing an invalid
	 * value by a neutral one and printing why. Without an app id nothing else is set up and status
	 * becomes 4, which getStatus then returns.
	 */
	AdLoader(MIDlet midlet, String appId, int width, int height,
			Hashtable optionalParams) {
		this.midlet = midlet;
		this.params = optionalParams;
		this.appId = appId;
		this.width = width;
		this.height = height;
		if (this.appId != null && !"".equals(this.appId)) {
			this.publisherId = replaceAll(getParam("Key_Distribution_Id"), " ",
					"");
			if (this.publisherId == null || "".equals(this.publisherId)) {
				this.publisherId = "551";
			}
			try {
				// An absent key gives an empty string, whose parse throws, so test mode falls back
				// to 0.
				this.testMode = Integer.parseInt(getParam("Key_TestMode"));
			} catch (Exception e) {
				this.testMode = 0;
			}
			this.gender = replaceAll(getParam("Key_Gender"), " ", "");
			// Only the eight spellings below are kept; anything else is cleared and reported.
			if (this.gender != null && this.gender.equals("") == false) {
				if (this.gender.equals("female") == false
						&& this.gender.equals("Female") == false
						&& this.gender.equals("f") == false
						&& this.gender.equals("F") == false
						&& this.gender.equals("male") == false
						&& this.gender.equals("Male") == false
						&& this.gender.equals("m") == false
						&& this.gender.equals("M") == false) {
					// Gender string is invalid
					this.gender = "";
					System.out
							.println("The Gender is invalid. Use one of the following: female/Female/f/F/male/Male/m/M ");
				}
			}

			String temp = "";
			temp = replaceAll(getParam("Key_Age"), " ", "");
			// Example: "3 0" becomes 30 once the space is removed; "thirty" fails to parse and
			// becomes 0, so it is never sent.
			if (temp != null & !temp.equals("")) {
				try {
					this.age = Integer.parseInt(temp);
				} catch (Exception e) {
					System.out
							.println("The Age is invalid. should be > 0 and < 120 ");
					this.age = 0;
				}
			} else
				this.age = 0;

			this.keywords = replaceAll(getParam("Key_Keywords"), " ", "");
			this.gpsLocation = replaceAll(getParam("Key_Gps_Location"), " ", "");
			// An absent value is empty and also fails isValidGps, so this message is printed then
			// as well and the value stays empty.
			if (this.isValidGps(this.gpsLocation) == false) {
				System.out
						.println("gps coordinates are invalid. Should be provided in latitude, longitude format. For example: 53.542132,-2.239856");
				this.gpsLocation = "";
			}

			this.sha1Id = replaceAll(getParam("Key_Unique_Id_Sha1"), " ", "");
			this.md5Id = replaceAll(getParam("Key_Unique_Id_Md5"), " ", "");
			this.location = replaceAll(getParam("Key_Location"), " ", "");

			Go_Button = replaceAll(getParam("Key_interstitial_GO_btn"), " ", "");
			// A label longer than five characters or holding anything but letters falls back to
			// its default; an empty label passes, because isAlphanumeric accepts it.
			if (Go_Button == null || Go_Button.length() > 5
					|| this.isAlphanumeric(Go_Button) == false) {
				System.out.println("interstitial_GO_txt is NOT Valid!");
				Go_Button = "GO";
			}

			Skip_Button = replaceAll(getParam("Key_interstitial_SKIP_btn"), " ",
					"");
			if (Skip_Button == null || Skip_Button.length() > 5
					|| this.isAlphanumeric(Skip_Button) == false) {
				System.out.println("interstitial_SKIP_txt is NOT Valid!");
				Skip_Button = "SKIP";
			}

			this.baseHost = "".substring(7);
			int idx = 0;
			// Derives the two socket addresses. The primary one is the host up to the first slash
			// plus :80; the secondary one is cdn1, then the host without its first four
			// characters, then :80. Without a slash both stay null.
			if ((idx = this.baseHost.indexOf("/")) != -1) {
				this.baseHost = this.baseHost.substring(0, idx);
				this.port = this.baseHost + ":" + 80;
				this.cdnUrl = this.baseHost.substring(4);
				this.cdnHost = "cdn1" + cdnUrl + ":" + 80;
			}

			int connectionFlag;
			// A missing property makes parseInt throw, which selects HttpConnection.
			try {
				connectionFlag = Integer.parseInt(midlet
						.getAppProperty("IA-X-connection"));
				if (connectionFlag == 1) {
					this.socketEnabled = true;
				} else
					socketEnabled = false;
			} catch (Exception e) {
				this.socketEnabled = false;
			}
		} else
			this.status = 4;

	}

	/**
	 * Accepts a two-letter code, or three such codes joined by commas for eight characters in all,
	 * where positions 2 and 5 must be commas and all others letters. Example: GB and GB,FR,DE
	 * pass, while GB;FR;DE fails at position 2. An empty or null value returns false without a
	 * message.
	 */
	private boolean isLocationValid() {
		if (this.location != null && this.location.equals("") == false) {

			if (this.location.length() == 2 || this.location.length() == 8) {
				for (int i = 0; i < this.location.length(); i++) {
					if (i == 2 || i == 5) {
						if (this.location.charAt(i) != ',') {
							System.out
									.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR ");
							return false;
						}
					} else {
						if (Character.isLowerCase(this.location.charAt(i)) == false
								&& Character.isUpperCase(this.location
										.charAt(i)) == false) {
							System.out
									.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR");
							return false;
						}
					}
				}
				// if the Location variable is NOT Valid show an error Message!
			} else {
				System.out
						.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR");
				return false;

			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the toString of the value stored under one of the eleven known keys. An unknown key,
	 * an absent key or a null table gives an empty string, so the result is never null.
	 */
	private String getParam(String key) {
		if (params != null && key != null) {
			if (key.equals("Key_Age")) {
				if (params.containsKey("Key_Age")) {
					return params.get("Key_Age").toString();
				}
				return new String("");

			} else if (key.equals("Key_Distribution_Id")) {
				if (params.containsKey("Key_Distribution_Id")) {
					return params.get("Key_Distribution_Id").toString();
				}
				return new String("");

			} else if (key.equals("Key_Gender")) {
				if (params.containsKey("Key_Gender"))
					return params.get("Key_Gender").toString();
				return new String("");

			} else if (key.equals("Key_Gps_Location")) {
				if (params.containsKey("Key_Gps_Location"))
					return params.get("Key_Gps_Location").toString();
				return new String("");

			} else if (key.equals("Key_Location")) {
				if (params.containsKey("Key_Location"))
					return params.get("Key_Location").toString();
				return new String("");

			} else if (key.equals("Key_Keywords")) {
				if (params.containsKey("Key_Keywords"))
					return params.get("Key_Keywords").toString();
				return new String("");

			} else if (key.equals("Key_TestMode")) {
				if (params.containsKey("Key_TestMode"))
					return params.get("Key_TestMode").toString();
				return new String("");

			} else if (key.equals("Key_Unique_Id_Sha1")) {
				if (params.containsKey("Key_Unique_Id_Sha1"))
					return params.get("Key_Unique_Id_Sha1").toString();
				return new String("");

			} else if (key.equals("Key_Unique_Id_Md5")) {
				if (params.containsKey("Key_Unique_Id_Md5"))
					return params.get("Key_Unique_Id_Md5").toString();
				return new String("");

			} else if (key.equals("Key_interstitial_GO_btn")) {
				if (params.containsKey("Key_interstitial_GO_btn"))
					return params.get("Key_interstitial_GO_btn").toString();
				return new String("");

			} else if (key.equals("Key_interstitial_SKIP_btn")) {
				if (params.containsKey("Key_interstitial_SKIP_btn"))
					return params.get("Key_interstitial_SKIP_btn").toString();
				return new String("");

			} else {
				return new String("");
			}
		}
		return new String("");
	}

	/**
	 * Only upper-case and lower-case letters pass; a digit or a space fails. An empty string
	 * passes because the loop never runs, and null fails.
	 */
	private static boolean isAlphanumeric(String value) {
		int idx = 0;
		if (value == null) {
			return false;
		}
		int n = value.length();
		for (idx = 0; idx < n; idx++) {
			if (Character.isUpperCase(value.charAt(idx)) == false
					&& Character.isLowerCase(value.charAt(idx)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs more than two characters and a comma, and both sides must parse as floats; no range is
	 * checked. Example: 53.5,-2.2 passes, 53.5 fails for lack of a comma, and 1,x fails to parse.
	 */
	private static boolean isValidGps(String gps) {
		if (gps != null && gps.length() > 2) {
			int idx = 0;
			if ((idx = gps.indexOf(',')) == -1) {
				return false;
			}
			String latitude = gps.substring(0, idx);
			String longitude = gps.substring(idx + 1, gps.length());
			try {
				Float n = Float.parseFloat(latitude);
				Float j = Float.parseFloat(longitude);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Sets adType on the given loader and returns the new value. With the default 0,
	 * performRequest on an OK reply neither loads an image nor calls onAdLoaded.
	 */
	static int setAdType(AdLoader x0, int i) {
		return x0.adType = i;
	}

	/**
	 * Runs one full request on the given loader, and the order of steps matters. The stored client
	 * id is read first and sent as cid; a new id in the reply is written back before the image is
	 * fetched, so the next request sends it. The ad type then decides where the image goes and how
	 * the display is updated.
	 */
	static void performRequest(AdLoader x0, boolean fullScreenMode)
			throws IOException {
		String SPECIAL_URL = "<tns:URL>", SPECIAL_IMAGE = "<tns:Image>";
		String END_SPECIAL_URL = "</tns:URL>", END_SPECIAL_IMAGE = "</tns:Image>";

		new StringBuffer();
		x0.statusMessage = " ";

		x0.clientId = x0.readClientId();

		// Example with appId abc, no stored id, the default publisher, height 50, width 240 and no
		// targeting: aid=abc&v=2.0.1-J2ME-1.0.9&cid=-1&po=551&h=50&w=240.
		x0.requestUrl = "";
		if (x0.testMode == 1) {
			x0.requestUrl += "verbose=true" + "&";
		} else {
			if (x0.testMode == 2) {
				x0.requestUrl += "verbose=true" + "&";
			} else if (x0.socketEnabled) {
				x0.requestUrl += "";
			} else {
				x0.requestUrl += "";
			}
		}

		x0.requestUrl += "aid" + "=" + x0.appId;
		x0.requestUrl += "&" + "v" + "=" + x0.versionTag;
		x0.requestUrl += "&" + "cid" + "=" + x0.clientId;
		x0.requestUrl += "&" + "po" + "=" + x0.publisherId;
		x0.requestUrl += "&" + "h" + "=" + x0.height;
		x0.requestUrl += "&" + "w" + "=" + x0.width;

		if (x0.age > 0 && x0.age <= 120) {
			x0.requestUrl += "&" + "a" + "=" + x0.age;
		}
		if (x0.gender.equals("") == false) {
			x0.requestUrl += "&" + "g" + "=" + x0.gender;
		}
		if (x0.keywords.equals("") == false) {
			x0.requestUrl += "&" + "k" + "=" + x0.keywords;
		}
		if (x0.gpsLocation.equals("") == false) {
			x0.requestUrl += "&" + "lg" + "=" + x0.gpsLocation;
		}
		if (x0.location.equals("") == false && x0.isLocationValid() == true) {
			x0.requestUrl += "&" + "l" + "=" + x0.location;
		}
		if (x0.sha1Id.equals("") == false) {
			x0.requestUrl += "&" + "iesha" + "=" + x0.sha1Id;
		}
		if (x0.md5Id.equals("") == false) {
			x0.requestUrl += "&" + "iemd" + "=" + x0.md5Id;
		}

		// Only true is ever appended, giving &fs=true.
		if (fullScreenMode) {
			x0.requestUrl += "&fs=" + fullScreenMode;
		}

		x0.responseBody = x0.fetchText(x0.requestUrl);

		// A reply without a marker (an empty one too) keeps the blank status, an error below,
		// and the id read at the start.
		int position = x0.responseBody.indexOf("Error=") + 7;
		int positionEnd = x0.responseBody.indexOf("\"", position);
		// indexOf returns -1 when the marker is missing, which makes position 6, so the test
		// position >= 7 detects the marker. The 7 skips Error= and one more character: Error="OK"
		// yields OK.
		if (position >= 7 && positionEnd != -1) {
			x0.statusMessage = x0.responseBody.substring(position, positionEnd);
		}

		int position1 = x0.responseBody.indexOf("Client Id=") + 11;
		int positionEnd1 = x0.responseBody.indexOf("\"", position1);
		String tempid = x0.clientId;
		// Same scheme for Client Id= plus one character, hence 11 both in the offset and in the
		// test.
		if (position1 >= 11 && positionEnd1 != -1) {
			tempid = x0.responseBody.substring(position1, positionEnd1);
		}

		String id = tempid;
		// The id goes into record 1 when the store has exactly one record, and is added as a new
		// record otherwise. Any failure here is ignored and does not stop the request.
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(x0.appId, true);
			if (rs.getNumRecords() == 1) {
				rs.setRecord(1, id.getBytes(), 0, id.getBytes().length);
			} else {
				rs.addRecord(id.getBytes(), 0, id.getBytes().length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}

		// A status containing OK or House Ad counts as an ad. House Ad also sets status 3, while a
		// plain OK leaves status as it was.
		if (x0.statusMessage.indexOf("OK") != -1
				|| x0.statusMessage.indexOf("House Ad") != -1) {
			if (x0.statusMessage.indexOf("House Ad") != -1) {
				x0.status = 3;
			}

			// The click URL and the image URL are the text between their tags in the reply.
			int startUrl = x0.responseBody.indexOf(SPECIAL_URL)
					+ SPECIAL_URL.length();
			int endUrl = x0.responseBody.indexOf(END_SPECIAL_URL);

			x0.clickUrl = x0.responseBody.substring(startUrl, endUrl);

			int startImage = x0.responseBody.indexOf(SPECIAL_IMAGE)
					+ SPECIAL_IMAGE.length();
			int endImage = x0.responseBody.indexOf(END_SPECIAL_IMAGE);

			String imageUrl = x0.responseBody.substring(startImage, endImage);
			int idx;

			// Removing each amp; turns &amp; entities into plain &: a=1&amp;b=2 becomes a=1&b=2.
			while ((idx = imageUrl.indexOf("amp;")) != -1) {
				imageUrl = imageUrl.substring(0, imageUrl.indexOf("amp;"))
						+ imageUrl.substring(imageUrl.indexOf("amp;") + 4);
			}

			while ((idx = x0.clickUrl.indexOf("amp;")) != -1) {
				x0.clickUrl = x0.clickUrl.substring(0, x0.clickUrl
						.indexOf("amp;"))
						+ x0.clickUrl.substring(x0.clickUrl.indexOf("amp;") + 4);
			}

			// For adType 1 the image comes as raw bytes: over HTTP without socket mode, otherwise
			// over the primary socket when the image URL contains baseHost, and over the CDN
			// socket when it does not.
			if (x0.adType == 1) {
				if (!x0.socketEnabled) {
					byte[] buffer = x0.downloadBytes(imageUrl);

					if (buffer != null) {
						x0.adImage = Image
								.createImage(buffer, 0, buffer.length);
					}
				} else if (x0.socketEnabled
						&& (imageUrl.indexOf(x0.baseHost) != -1)) {
					byte[] buffer = x0.socketGetBytes(imageUrl, false);
					if (buffer != null) {
						x0.adImage = Image
								.createImage(buffer, 0, buffer.length);
					}
				} else {
					byte[] buffer = x0.socketGetBytes(imageUrl, true);
					if (buffer != null) {
						x0.adImage = Image
								.createImage(buffer, 0, buffer.length);
					}
				}

				// insertElementAt puts the image and click URL at positions 0 and 1, ahead of any
				// earlier entries instead of replacing them.
				AdManager.getInstance().adImages.insertElementAt(x0.adImage, 0);
				AdManager.getInstance().adImages.insertElementAt(x0.clickUrl, 1);
				AdManager.getInstance().onAdLoaded();
			} else if (x0.adType == 2) {
				
				// For adType 2 the image helpers are used, since they can decode GIFs; their
				// result replaces adImage even when it is null. AdManager is then made the current
				// screen and repainted before onAdLoaded.
				if (!x0.socketEnabled) {
					x0.adImage = x0.downloadImage(imageUrl);

				} else if (x0.socketEnabled&& (imageUrl.indexOf(x0.baseHost) != -1)) {
					x0.adImage = x0.fetchImage(imageUrl, false);

				} else {
					x0.adImage = x0.fetchImage(imageUrl, true);
				}

				Display display = Display.getDisplay(AdManager.getInstance().midlet);
				AdManager.getInstance();
				display.setCurrent(AdManager.getInstance());
				AdManager.getInstance().repaint();

				AdManager.getInstance().onAdLoaded();
			}

		} else {
			// Any other reply ends in onAdLoaded with status 4 for rejected input or app id, or 2
			// for anything else.
			if (x0.statusMessage.indexOf("Invalid Input") != -1|| x0.statusMessage.indexOf("Unknown AppID") != -1) {
				System.out.println("You are using Invalid input parameters. Can you please check the app Id that you're using and try again?");
				x0.status = 4;
				AdManager.getInstance().onAdLoaded();

			} else {

				System.out.println("Internal Error occured. if this problem consists, please email support@adsdk.example ");
				x0.status = 2;
				AdManager.getInstance().onAdLoaded();
			}
		}

	}

	/**
	 * Sets status to 1 and returns 1.
	 */
	static int markReady(AdLoader x0, int i) {
		return x0.status = 1;
	}

	static AdListener getAdViewOf(AdLoader x0) {
		return null;
	}

}
