package com.assaabloy.seos.access.commands;

import java.util.function.Function;

/**
 * A command of a credential session: the instruction, its parameters and data, and how its answer
 * is read.
 */
public final class Command<T> {
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private final Function<byte[], T> parser;

    /**
     * Package-private, so commands are made within this package, as Commands does. The data is
     * copied.
     */
    Command(byte ins, byte p1, byte p2, byte[] data, Function<byte[], T> parser) {
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data.clone();
        this.parser = parser;
    }

    /** The header under the given class byte. */
    public byte[] header(byte cla) {
        // The class byte comes from the caller, so the session decides between plain and secured.
        return new byte[]{cla, ins, p1, p2};
    }

    public byte[] data() {
        return data.clone();
    }

    /** The answer's value. */
    public T parse(byte[] response) {
        // The parser may be given an empty array.
        return parser.apply(response);
    }
}
