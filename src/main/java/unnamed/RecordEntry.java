package unnamed;

// a record of the store: its id, its key and its bytes
public final class RecordEntry {

    public int id;
    public String key;
    private byte[] data;

    public RecordEntry(final int id, final String key, final byte[] data) {
        this.id = id;
        this.key = key;
        // The array is kept as given, so caller changes show through.
        this.data = data;
    }

    // the bytes held, null if none were read
    public final byte[] data() {
        // The same array is returned each time.
        return this.data;
    }

    // the number of bytes held
    public final int length() {
        return this.data == null ? 0 : this.data.length;
    }

    // drop the reference to the bytes; another entry may still hold them
    public final void release() {
        this.data = null;
    }
}
