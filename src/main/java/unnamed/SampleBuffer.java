package unnamed;

// a chainable holder of bytes
public final class SampleBuffer implements Chainable {

    /**
     * The bytes held.
     */
    public byte[] data;
    public Chainable next;
}
