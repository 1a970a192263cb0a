package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordCache {

    private static RecordCache prmsInstance = null;
    private static RecordCache brmsInstance = null;
    
    
    
    private RecordStore store;

    // index
    private Hashtable index = new Hashtable();
    private byte storeType;
    private boolean open = false;

    // access manipulation buffers
    private Vector pendingWrites = new Vector();
    private Vector pendingDeletes = new Vector();

    private RecordCache(final byte type) {
        this.storeType = type;
        this.reload();
    }

    // type 1 is the bulk store, any other the persistent one
    public final static RecordCache getInstance(final byte type) {

        if (type == 1) {
            if (brmsInstance == null) {
                brmsInstance = new RecordCache(type);
            }
            return brmsInstance;
        }


        if (prmsInstance == null) {
            prmsInstance = new RecordCache((byte) 0);
        }

        return prmsInstance;

    }

    // get a string from the store
    public final String getString(final String key) {
        // check the type
        if (this.storeType == 1) {
            return null;
        }

        String out = null;
        try {
            // A missing key makes getBytes return null. The String constructor then throws, and
            // the error is swallowed so null is returned.
            out = new String(this.getBytes(key, false), "UTF-8");
        } catch (Exception err) {
        }
        return out;
    }

    // get an int value from the store by converting the string
    public final int getInt(final String key) {
        int out = Integer.MIN_VALUE;
        try {
            // A missing or non-numeric value gives Integer.MIN_VALUE. Callers cannot tell that
            // apart from a stored MIN_VALUE.
            out = Integer.parseInt(this.getString(key));
        } catch (NumberFormatException nfe) {
        }
        return out;
    }


    // get a set of bytes from the store
    public synchronized final byte[] getBytes(final String key, final boolean close) {
        byte[] out = null;

        // Store 0 serves from the in-memory index. The other store reopens RMS and reads the
        // record by id.
        if (this.storeType == 0) {
            final RecordEntry re;
            if ((re = ((RecordEntry) this.index.get(key))) != null) {
                out = re.data();
            }
        } else {
            try {

                // data is not held in the index, read it from the store
                int id = Integer.MIN_VALUE;
                final RecordEntry entry = ((RecordEntry) this.index.get(key));
                if ((id = entry.id) >= 0) {
                    if (!this.open) {
                        this.open();
                    }
                    // The store stays open afterwards unless close is true.
                    out = readEntry(id, true).data();

                    // close if requested
                    if (close) {
                        this.close();
                    }
                }
            } catch (Exception err) {
                // a failed read still closes if requested
                if (close) {
                    this.close();
                }
            }
        }

        return out;
    }

    // reload the store - empty the index completely and rebuild it from the records
    public synchronized final void reload() {

        try {

            // Clearing first means any record that fails to parse drops out of the index.
            this.index.clear();

            // open it
            this.open();

            // walk all records
            final RecordEnumeration ne;
            if ((ne = this.store.enumerateRecords(null, null, false)) != null) {
                final int len = ne.numRecords();
                for (int index = 0; index < len; index++) {

                    // next id
                    final int id = ne.nextRecordId();

                    // get the entry
                    RecordEntry re = null;
                    if (this.storeType == 0) {
                        // Only the persistent store loads record data into memory. The bulk store
                        // indexes keys and ids only.
                        re = readEntry(id, true);
                    } else {
                        re = readEntry(id, false);
                    }

                    // add to index if it could be read
                    if (re != null) {
                        this.index.put(re.key, re);
                    }

                }
            }

            this.close();

        } catch (Exception error) {
            // ignore, but close the store
            this.close();
        }
    }

    // reads a record entry with a key value and all
    // assumes the store is open and that the id is correct
    private RecordEntry readEntry(final int id, final boolean readData) throws Exception {
        // setup for loop
        RecordEntry out = null;
        // The record layout is a UTF key, then an int length, then that many bytes, the same as
        // writeEntry produces.
        final byte[] rec = this.store.getRecord(id);
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        String recKey = null;
        byte[] recBytes = null;

        try {
            bais = new ByteArrayInputStream(rec);
            dis = new DataInputStream(bais);

            // reading here
            recKey = dis.readUTF();

            // only read the actual bytes if wanted
            if (readData) {

                // read entry
                final int len = dis.readInt();

                recBytes = new byte[len];
                dis.readFully(recBytes);
            }

            // A record that fails to parse leaves out null, and reload then skips it.
            out = new RecordEntry(id, recKey, recBytes);

            dis.close();
            bais.close();
        } catch (Exception error) {
            // wrong format or invalid - skip it
        }

        return out;
    }

    // put a new record in the store - adds to pending
    public synchronized final void put(final String key, final byte[] data) {
        if (key != null && data != null) {
            // determine if it already exists
            int id = Integer.MIN_VALUE;
            if (this.index.containsKey(key)) {
                // Integer.MIN_VALUE marks a key not yet in the store. commit decides overwrite
                // from the index, not from this id.
                id = ((RecordEntry) this.index.get(key)).id;
            }

            // queue the write
            this.pendingWrites.addElement(new RecordEntry(id, key, data));
        }
    }

    // puts a string item in the record as bytes - adds to pending
    public final void put(final String key, final String content) {
        try {
            this.put(key, content.getBytes("UTF-8"));
        } catch (Exception err) {
        }
    }

    // puts an item of an int type in the record but in string form - adds to pending
    public final void put(final String key, final int num) {
        this.put(key, String.valueOf(num));
    }

    // queue removal from store and index
    public synchronized final void remove(final String key) {
        if (key == null) {
            return;
        }

        // Removing first keeps a key queued only once. Unknown keys queue null, which commit
        // skips.
        this.pendingDeletes.removeElement(this.index.get(key));
        this.pendingDeletes.addElement(this.index.get(key));

        // a write of the key still pending is dropped, so commit does not write it back
        RecordEntry pending;
        for (int w = 0; w < this.pendingWrites.size(); w++) {
            if ((pending = ((RecordEntry) this.pendingWrites.elementAt(w))) != null && key.equals(pending.key)) {
                this.pendingWrites.setElementAt(null, w);
            }
        }
    }

    // open the store
    private void open() throws Exception {
        switch (this.storeType) {
            case 0:
                // Both stores are created if absent, and any other type leaves store unset.
                this.store = RecordStore.openRecordStore("PRMS", true);
                break;
            case 1:
                this.store = RecordStore.openRecordStore("BRMS", true);
                break;
        }
        this.open = true;
    }

    // a store that is not open, or fails to close, is let go all the same
    private void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception err) {
        }
        this.store = null;
        this.open = false;
    }

    // commit to rms
    public synchronized final void commit() {
        try {

            // open
            this.open();

            RecordEntry re;
            // all removes need to be enacted
            for (int r = 0; r < this.pendingDeletes.size(); r++) {
                if ((re = ((RecordEntry) this.pendingDeletes.elementAt(r))) != null) {
                    // taken off the list first, so a failed commit does not delete it again
                    this.pendingDeletes.setElementAt(null, r);
                    this.store.deleteRecord(re.id);
                    this.index.remove(re.key);
                    re.release();
                }
            }

            // clear the list
            this.pendingDeletes.removeAllElements();

            // all writes to be enacted
            for (int w = 0; w < this.pendingWrites.size(); w++) {
                if ((re = ((RecordEntry) this.pendingWrites.elementAt(w))) == null) {
                    continue;
                }

                // overwrites a key if it currently exists
                final RecordEntry old = (RecordEntry) this.index.get(re.key);

                // write entry; a failed write throws, and stays pending with the old record kept
                this.writeEntry(re);
                this.pendingWrites.setElementAt(null, w);
                if (old != null) {
                    // An overwrite appends a new record and then deletes the old one, so the record id
                    // changes.
                    this.store.deleteRecord(old.id);
                }
                re.release();
            }

            // clear the list
            this.pendingWrites.removeAllElements();

            // Any failure leaves on the pending lists what was not done yet.
            this.close();

        } catch (Exception err) {
            // ignore, but close the store
            this.close();
        }

    }

    // append the entry to the store and index it under the new record id
    // assumes the store is already open
    private void writeEntry(final RecordEntry re) throws Exception {

        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        byte[] record = null;

        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        // write the key
        dos.writeUTF(re.key);

        // write the length
        dos.writeInt(re.length());

        // write the bytes
        dos.write(re.data(), 0, re.length());


        record = baos.toByteArray();

        // store bytes
        final int id = this.store.addRecord(record, 0, record.length);

        // only the persistent store keeps the data in the index
        if (this.storeType == 0) {
            // The persistent index keeps the bytes for reads without RMS access, and the bulk
            // index keeps only the id.
            this.index.put(re.key, new RecordEntry(id, re.key, re.data()));
        } else {
            this.index.put(re.key, new RecordEntry(id, re.key, null));
        }

        // release & close
        re.release();
        dos.close();
        baos.close();

    }

}
