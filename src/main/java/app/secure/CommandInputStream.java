package app.secure;

import java.io.ByteArrayInputStream;

/**
 * An input stream for reading command tuples from and to do parsing.
 */
public class CommandInputStream extends ByteArrayInputStream {

    /**
     * Constructs a new instance of this class.
     *
     * @param commandBytes a byte array containing the length-prefixed
     *            command tuples.
     */
    public CommandInputStream(byte[] commandBytes) {
        super(commandBytes);
    }

    /**
     * Attempts to read a command tuple.
     *
     * @return a command tuple if one could be read, {@code null}
     *   otherwise.
     */
    public Advertisement readObject() {
        // read() returns -1 at end of stream, so a missing or zero length byte yields null.
        int len = read();
        Advertisement tuple = null;

        if (len > 0) {
            // A length of 1 gives a tuple with an empty data array.
            int commandCode = read();

            // the length includes the command code byte
            byte[] data = new byte[len - 1];
            // A short read means the tuple is truncated, so null is returned instead of a partial
            // tuple; a tuple without data reads nothing.
            if (data.length == 0 || read(data, 0, data.length) >= data.length) {
                tuple = new Advertisement((byte) commandCode, data);
            }
        }

        return tuple;
    }
}
