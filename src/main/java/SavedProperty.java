/*
 * Holds a named setting whose value is a byte (kind 0) or a text (kind 1). Values come from a
 * length-prefixed byte stream, and each parsed one adds itself to the given list.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class SavedProperty {
	
	public String name;	// name of property
	public byte number;
	public String text = "";
	public byte kind;
	
	public SavedProperty(String name) {
		this.name = name;
	}
	
	/**
	 * Also switches kind to number.
	 */
	public final void setNumber(byte number) {
		kind = 0;
		this.number = number;
	}
	
	/**
	 * Reads name length, name bytes, kind, then one number byte or a text length and its text. A
	 * length of 0 or end of stream throws IOException before anything is added.
	 */
	public SavedProperty(Vector mapProperties, ByteArrayInputStream source) throws IOException {
		int c;
		if ((c = source.read()) > 0) {
			byte[] tempRead = new byte[c];
			source.read(tempRead);
			
			name = new String(tempRead);
			
			kind = (byte)source.read();
			if (kind == 0) {	// number value
				number = (byte)source.read();
			} else if (kind == 1) {
				tempRead = new byte[source.read()];
				source.read(tempRead);
				
				text = new String(tempRead);
			}
			mapProperties.addElement(this);
		} else {
			throw new IOException();
		}
	}
}
