import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.RecordStore;

/**
 * All entries are packed into record 1 of one RMS store. Each entry is a name-length byte, the
 * name, and a kind byte. Kind 0 adds a value byte; kind 1 adds a text-length byte and the text.
 */
public final class PersistentStore
{
    private String storeName;
    private Vector records;
    
    /**
     * With b false, nothing is read and the store starts empty, so a later save replaces the whole
     * contents. A missing store also leaves it empty.
     */
    public PersistentStore(final String storeName, final boolean b) {
        this.storeName = storeName;
        this.records = new Vector();
        if (b) {
            ByteArrayInputStream byteArrayInputStream;
            RecordStore recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(this.storeName, false);
                byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                recordStore.closeRecordStore();
            }
            catch (Exception ex) {
                new StringBuffer("r err: ").append(ex);
                // a store that opened but could not be read is closed again
                try { recordStore.closeRecordStore(); } catch (Exception ex2) {}
                return;
            }
            try {
                // reads records until the stream runs out
                while (true) {
                    // Each SavedProperty reads itself from the stream and adds itself to the list.
                    // The loop ends only when a read throws at the end of the data.
                    new SavedProperty(this.records, byteArrayInputStream);
                }
            }
            catch (Exception ex2) {
                new StringBuffer("size=").append(this.records.size());
                // The stored key under " " must match one recomputed from the loaded values. If it
                // differs or is absent, every loaded entry is dropped.
                if (this.records.size() > 0) {
                    try {
                        if (this.buildKey().equals(this.getString(" "))) {
                            return;
                        }
                    }
                    catch (Exception ex3) {}
                    this.records.removeAllElements();
                }
            }
        }
    }
    
    public final void save() {
        // "t" is written before the key because buildKey reads it. The key then covers this save's
        // time. An empty store gets neither entry.
        if (this.records.size() > 0) {
            this.putString("t", new StringBuffer().append(System.currentTimeMillis()).toString());
            this.putString(" ", this.buildKey());
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(this.storeName, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (int i = 0; i < this.records.size(); ++i) {
                final SavedProperty savedProperty = (SavedProperty)this.records.elementAt(i);
                try {
                    final ByteArrayOutputStream byteArrayOutputStream2 = byteArrayOutputStream;
                    final SavedProperty savedProperty2 = savedProperty;
                    byteArrayOutputStream2.write((byte)savedProperty2.name.length());
                    final ByteArrayOutputStream byteArrayOutputStream3 = byteArrayOutputStream;
                    final SavedProperty savedProperty3 = savedProperty;
                    byteArrayOutputStream3.write(savedProperty3.name.getBytes());
                    final ByteArrayOutputStream byteArrayOutputStream4 = byteArrayOutputStream;
                    final SavedProperty savedProperty4 = savedProperty;
                    byteArrayOutputStream4.write(savedProperty4.kind);
                    if (savedProperty.kind == 0) {
                        final ByteArrayOutputStream byteArrayOutputStream5 = byteArrayOutputStream;
                        final SavedProperty savedProperty5 = savedProperty;
                        byteArrayOutputStream5.write(savedProperty5.number);
                    }
                    else if (savedProperty.kind == 1) {
                        final ByteArrayOutputStream byteArrayOutputStream6 = byteArrayOutputStream;
                        final SavedProperty savedProperty6 = savedProperty;
                        byteArrayOutputStream6.write((byte)savedProperty6.text.length());
                        final ByteArrayOutputStream byteArrayOutputStream7 = byteArrayOutputStream;
                        final SavedProperty savedProperty7 = savedProperty;
                        byteArrayOutputStream7.write(savedProperty7.text.getBytes());
                    }
                }
                catch (IOException ex) {}
            }
            byteArrayOutputStream.flush();
            // Next ID 1 means record 1 does not exist yet; otherwise it is overwritten in place.
            if (recordStore.getNextRecordID() == 1) {
                recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            }
            else {
                recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            }
            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
        }
        catch (Exception ex3) {
            // a write that failed leaves the store closed
            try { recordStore.closeRecordStore(); } catch (Exception ex4) {}
        }
    }
    
    /**
     * The list is null afterwards, so any later put, get or save on this instance throws.
     */
    public final void close() {
        try {
            this.records.removeAllElements();
            this.records = null;
        }
        catch (Exception ex) {}
    }
    
    public final void putByte(final String s, final byte b) {
        final SavedProperty record = this.findRecord(s, true);
        final SavedProperty savedProperty = record;
        savedProperty.setNumber(b);
    }
    
    /**
     * Longs are stored as text; getLong and getInt parse them back and throw if the text is not a
     * number.
     */
    public final void putLong(final String s, final long n) {
        this.putString(s, String.valueOf(n));
    }
    
    public final void putString(final String s, final String s2) {
        SavedProperty record;
        (record = this.findRecord(s, true)).kind = 1;
        final SavedProperty savedProperty = record;
        savedProperty.text = s2;
    }
    
    public final void putBoolean(final String s, final boolean b) {
        final SavedProperty record = this.findRecord(s, true);
        if (b) {
            final SavedProperty savedProperty = record;
            savedProperty.setNumber((byte)1);
        }
        else {
            final SavedProperty savedProperty2 = record;
            savedProperty2.setNumber((byte)0);
        }
    }
    
    /**
     * Throws StoreException when the name is absent rather than returning a default.
     */
    public final byte getByte(final String s) throws StoreException {
        final SavedProperty record;
        if ((record = this.findRecord(s, false)) == null) {
            throw new StoreException();
        }
        final SavedProperty savedProperty = record;
        return savedProperty.number;
    }
    
    public final int getInt(final String s) throws StoreException {
        return Integer.parseInt(this.getString(s));
    }
    
    public final long getLong(final String s) throws StoreException {
        return Long.parseLong(this.getString(s));
    }
    
    public final boolean getBoolean(final String s) throws StoreException {
        return this.getByte(s) == 1;
    }
    
    public final String getString(final String s) throws StoreException {
        final SavedProperty record;
        if ((record = this.findRecord(s, false)) == null) {
            throw new StoreException();
        }
        final SavedProperty savedProperty = record;
        return savedProperty.text;
    }
    
    /**
     * Linear search by exact name. With b true a missing name is appended, so each name appears at
     * most once.
     */
    private SavedProperty findRecord(final String s, final boolean b) {
        for (int i = 0; i < this.records.size(); ++i) {
            final SavedProperty savedProperty;
            if ((savedProperty = (SavedProperty)this.records.elementAt(i)).name.equals(s)) {
                return savedProperty;
            }
        }
        if (b) {
            final SavedProperty savedProperty2 = new SavedProperty(s);
            this.records.addElement(savedProperty2);
            return savedProperty2;
        }
        return null;
    }
    
    // Reads the IMEI from vendor-specific properties and keeps only its digits
    public static String getImei() {
        String property = null;
        try {
            property = System.getProperty("microedition.platform");
        }
        catch (Exception ex) {}
        String property2 = null;
        try {
            if (property != null) {
                if (property.indexOf("Sony") >= 0) {
                    property2 = System.getProperty("com.sonyericsson.imei");
                }
                else if (property.indexOf("Samsung") >= 0) {
                    property2 = System.getProperty("com.samsung.imei");
                }
                else if (property.indexOf("Moto") >= 0) {
                    property2 = System.getProperty("com.motorola.IMEI");
                }
                else if (property.indexOf("Nokia") >= 0) {
                    property2 = System.getProperty("phone.imei");
                    if (property2 == null) {
                        property2 = System.getProperty("com.nokia.IMEI");
                    }
                    if (property2 == null) {
                        property2 = System.getProperty("com.nokia.mid.imei");
                    }
                }
                else if (property.indexOf("Siemens") >= 0) {
                    property2 = System.getProperty("com.siemens.imei");
                }
            }
        }
        catch (Exception ex2) {
            property2 = null;
        }
        if (property2 == null) {
            property2 = "";
        }
        String imei = property2;
        if (property2.equals("")) {
            try {
                imei = System.getProperty("IMEI");
            }
            catch (Exception ex3) {
                imei = null;
            }
        }
        String s2 = imei;
        if (imei == null) {
            s2 = "";
        }
        String s3 = s2;
        if (!s2.equals("")) {
            String s4 = "";
            for (int i = 0; i < s2.length(); ++i) {
                final char char1;
                if ((char1 = s2.charAt(i)) >= '0' && char1 <= '9') {
                    s4 = new StringBuffer().append(s4).append(char1).toString();
                }
            }
            s3 = s4;
        }
        return s3;
    }
    
    public static String getBluetoothName() {
        String s;
        try {
            // The class check plus catching Throwable covers devices without the Bluetooth API,
            // where linking LocalDevice would fail.
            Class.forName("javax.bluetooth.LocalDevice");
            s = LocalDevice.getLocalDevice().getFriendlyName();
            if (s == null) {
                s = "";
            }
        }
        catch (Throwable t) {
            return "";
        }
        return s;
    }
    
    /**
     * " " stands in for the time when "t" is absent, so buildKey still gets a string.
     */
    private String getTimestamp() {
        try {
            return this.getString("t");
        }
        catch (Exception ex) {
            return " ";
        }
    }
    
    // Checksum over the device IMEI, the save time and all stored values
    private String buildKey() {
        final String s = new StringBuffer().append(getImei()).append(this.getTimestamp()).toString();
        String s2 = "";
        for (int i = 0; i < this.records.size(); ++i) {
            final SavedProperty savedProperty;
            // The key entry itself is left out, since it is what is being checked. Values join in
            // list order, so reordering entries changes the key.
            if (!(savedProperty = (SavedProperty)this.records.elementAt(i)).name.equals(" ")) {
                final StringBuffer append = new StringBuffer().append(s2);
                final SavedProperty savedProperty2 = savedProperty;
                s2 = append.append((savedProperty.kind == 0) ? new StringBuffer().append(savedProperty2.number).toString() : ((savedProperty.kind == 1) ? savedProperty2.text : "")).toString();
            }
        }
        final byte[] bytes = s.getBytes();
        final byte[] bytes2 = s2.getBytes();
        // The result has as many bytes as the IMEI-plus-time string, and position n cycles through
        // it.
        // Every value byte is folded into its position, so a later one does not overwrite it.
        final byte[] array = new byte[bytes.length];
        int n = 0;
        for (int j = 0; j < bytes2.length; ++j) {
            array[n] ^= (byte)(bytes[n] + bytes2[j] + n - j);
            n = ++n;
            if (n == bytes.length) {
                n = 0;
            }
        }
        return new String(array);
    }
}
