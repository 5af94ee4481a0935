/*
 * Keeps a name-to-value store in a single RMS record. records is a Vector of named SavedProperty
 * entries. On save, kind 0 writes a byte number and kind 1 writes text, and longs go through
 * putLong and getLong as decimal text. The constructor can load record 1 and keeps it only when
 * its " " entry matches the checksum recomputed by buildKey. save writes a fresh "t" time and " "
 * checksum, then serialises every entry into record 1. The device IMEI feeds that checksum.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.RecordStore;

public final class PersistentStore
{
    private String storeName;
    /**
     * Entries kept in insertion order, which is the order save writes them in.
     */
    private Vector records;
    
    /**
     * With load false, nothing is read and the store starts empty, so a later save replaces the whole
     * contents. A missing store also leaves it empty.
     */
    public PersistentStore(final String storeName, final boolean load) {
        this.storeName = storeName;
        this.records = new Vector();
        if (load) {
            ByteArrayInputStream byteArrayInputStream;
            RecordStore recordStore = null;
            try {
                // The store is opened with create false, so a store that does not exist throws and
                // the object stays empty.
                recordStore = RecordStore.openRecordStore(this.storeName, false);
                // Only record 1 is read, which is the same record that save writes.
                byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                recordStore.closeRecordStore();
            }
            catch (Exception ex) {
                // a store that opened but could not be read is closed again
                try { recordStore.closeRecordStore(); } catch (Exception ex2) {}
                return;
            }
            try {
                // reads records until the stream runs out
                while (true) {
                    new SavedProperty(this.records, byteArrayInputStream);
                }
            }
            catch (Exception ex2) {
                // The loop leaves only through an exception. Loaded entries survive only if
                // buildKey, recomputed from this device's IMEI, the loaded "t" and the loaded
                // values, equals the stored " " entry. Otherwise every entry is dropped, including
                // when the " " entry is missing.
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
        // An empty store gets no time or checksum, so it saves an empty record, which later loads
        // as empty.
        if (this.records.size() > 0) {
            // The time is set before the checksum because buildKey uses it in its seed and also,
            // as an ordinary entry, among its values.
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
                    // Each entry is written as one length byte, the name bytes and a kind byte.
                    // Kind 0 then adds one number byte, kind 1 adds a length byte and the text
                    // bytes, and other kinds add nothing.
                    byteArrayOutputStream.write((byte)savedProperty.name.length());
                    byteArrayOutputStream.write(savedProperty.name.getBytes());
                    byteArrayOutputStream.write(savedProperty.kind);
                    if (savedProperty.kind == 0) {
                        byteArrayOutputStream.write(savedProperty.number);
                    }
                    else if (savedProperty.kind == 1) {
                        byteArrayOutputStream.write((byte)savedProperty.text.length());
                        byteArrayOutputStream.write(savedProperty.text.getBytes());
                    }
                }
                catch (IOException ex) {}
            }
            byteArrayOutputStream.flush();
            // A next ID of 1 means no record was ever added, so record 1 is created. Otherwise
            // record 1 is overwritten.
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
    
    public final void close() {
        try {
            this.records.removeAllElements();
            // After close there is no Vector, so any later put, get or save ends in an exception.
            this.records = null;
        }
        catch (Exception ex) {}
    }
    
    public final void putByte(final String name, final byte value) {
        this.findRecord(name, true).setNumber(value);
    }
    
    public final void putLong(final String name, final long value) {
        // Longs are kept as decimal text and read back by getLong or getInt, so 1500 is stored as
        // "1500".
        this.putString(name, String.valueOf(value));
    }
    
    public final void putString(final String name, final String value) {
        final SavedProperty record = this.findRecord(name, true);
        record.kind = 1;
        // Reusing a name overwrites its entry in place. A name first written by putByte becomes
        // kind 1 text here.
        record.text = value;
    }
    
    public final void putBoolean(final String name, final boolean value) {
        final SavedProperty record = this.findRecord(name, true);
        if (value) {
            record.setNumber((byte)1);
        }
        else {
            record.setNumber((byte)0);
        }
    }
    
    public final byte getByte(final String name) throws StoreException {
        final SavedProperty record;
        if ((record = this.findRecord(name, false)) == null) {
            throw new StoreException();
        }
        return record.number;
    }
    
    public final int getInt(final String name) throws StoreException {
        // Text that is not a decimal number makes parseInt throw NumberFormatException, not
        // StoreException.
        return Integer.parseInt(this.getString(name));
    }
    
    public final long getLong(final String name) throws StoreException {
        return Long.parseLong(this.getString(name));
    }
    
    public final boolean getBoolean(final String name) throws StoreException {
        // Any stored byte other than 1 reads as false.
        return this.getByte(name) == 1;
    }
    
    public final String getString(final String name) throws StoreException {
        final SavedProperty record;
        if ((record = this.findRecord(name, false)) == null) {
            throw new StoreException();
        }
        return record.text;
    }
    
    /**
     * Linear search by exact name. With create true a missing name is appended, so each name
     * appears at most once.
     */
    private SavedProperty findRecord(final String name, final boolean create) {
        for (int i = 0; i < this.records.size(); ++i) {
            final SavedProperty savedProperty;
            if ((savedProperty = (SavedProperty)this.records.elementAt(i)).name.equals(name)) {
                return savedProperty;
            }
        }
        if (create) {
            final SavedProperty savedProperty = new SavedProperty(name);
            this.records.addElement(savedProperty);
            return savedProperty;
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
        String imei = null;
        try {
            if (property != null) {
                // The vendor name found in the platform string decides which system property is
                // read. One vendor has three property names, tried in turn.
                if (property.indexOf("Sony") >= 0) {
                    imei = System.getProperty("com.sonyericsson.imei");
                }
                else if (property.indexOf("Samsung") >= 0) {
                    imei = System.getProperty("com.samsung.imei");
                }
                else if (property.indexOf("Moto") >= 0) {
                    imei = System.getProperty("com.motorola.IMEI");
                }
                else if (property.indexOf("Nokia") >= 0) {
                    imei = System.getProperty("phone.imei");
                    if (imei == null) {
                        imei = System.getProperty("com.nokia.IMEI");
                    }
                    if (imei == null) {
                        imei = System.getProperty("com.nokia.mid.imei");
                    }
                }
                else if (property.indexOf("Siemens") >= 0) {
                    imei = System.getProperty("com.siemens.imei");
                }
            }
        }
        catch (Exception ex2) {
            imei = null;
        }
        if (imei == null) {
            imei = "";
        }
        // If nothing has been found so far, a generic IMEI property is tried.
        if (imei.equals("")) {
            try {
                imei = System.getProperty("IMEI");
            }
            catch (Exception ex3) {
                imei = null;
            }
        }
        if (imei == null) {
            imei = "";
        }
        if (!imei.equals("")) {
            // Only the digits are kept, so "35-12 34" becomes "351234". When no IMEI is available
            // the result stays empty.
            String digits = "";
            for (int i = 0; i < imei.length(); ++i) {
                final char c;
                if ((c = imei.charAt(i)) >= '0' && c <= '9') {
                    digits = new StringBuffer().append(digits).append(c).toString();
                }
            }
            imei = digits;
        }
        return imei;
    }
    
    public static String getBluetoothName() {
        String s;
        try {
            // Loading the class first means a device without the Bluetooth API ends in the
            // Throwable catch and returns an empty name.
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
    
    private String getTimestamp() {
        try {
            return this.getString("t");
        }
        catch (Exception ex) {
            // A missing time yields a single space, so the seed is never just the IMEI.
            return " ";
        }
    }
    
    // Checksum over the device IMEI, the save time and all stored values
    private String buildKey() {
        final String seed = new StringBuffer().append(getImei()).append(this.getTimestamp()).toString();
        String values = "";
        for (int i = 0; i < this.records.size(); ++i) {
            final SavedProperty savedProperty;
            // The checksum entry itself is skipped. In Vector order, each kind 0 entry adds its
            // number as decimal text and each kind 1 entry adds its text.
            if (!(savedProperty = (SavedProperty)this.records.elementAt(i)).name.equals(" ")) {
                values = new StringBuffer().append(values).append((savedProperty.kind == 0) ? new StringBuffer().append(savedProperty.number).toString() : ((savedProperty.kind == 1) ? savedProperty.text : "")).toString();
            }
        }
        final byte[] bytes = seed.getBytes();
        final byte[] valueBytes = values.getBytes();
        // The result has as many bytes as the IMEI-plus-time string, and position n cycles through
        // it.
        // Every value byte is folded into its position, so a later one does not overwrite it.
        final byte[] array = new byte[bytes.length];
        int n = 0;
        for (int j = 0; j < valueBytes.length; ++j) {
            // Take a 3-byte seed and 5 value bytes. Positions 0, 1 and 2 take value bytes 0 to 2.
            // Then n wraps, and positions 0 and 1 also take value bytes 3 and 4, with n - j now
            // -3.
            array[n] ^= (byte)(bytes[n] + valueBytes[j] + n - j);
            ++n;
            if (n == bytes.length) {
                n = 0;
            }
        }
        return new String(array);
    }
}
