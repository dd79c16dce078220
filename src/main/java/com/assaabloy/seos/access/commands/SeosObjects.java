/*
 * Describes each readable object as a tag plus a parser from raw answer bytes to a value.
 * Commands.getSeosObject turns the tag into P1 and P2 and applies the parser only to a non-empty
 * answer.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.function.Function;

/**
 * The objects a session can read with GET DATA, each with how its value is read.
 */
public final class SeosObjects<T> {
    public static final SeosObjects<EndpointParameters> ENDPOINT_PARAMETERS =
            new SeosObjects<>(new SeosTag(SeosConstants.TAG_ENDPOINT_PARAMETERS), EndpointParameters::parse);
    public static final SeosObjects<OtpValue> OTP_VALUE = new SeosObjects<>(new SeosTag(SeosConstants.TAG_OTP_VALUE), OtpValue::new);
    public static final SeosObjects<OtpCounter> OTP_COUNTER_VALUE = new SeosObjects<>(new SeosTag(SeosConstants.TAG_OTP_COUNTER), OtpCounter::new);

    private final SeosTag tag;
    private final Function<byte[], T> parser;

    private SeosObjects(SeosTag tag, Function<byte[], T> parser) {
        this.tag = tag;
        this.parser = parser;
    }

    /** A data object the key service stored under the tag. */
    public static SeosObjects<DataObject> dataObject(SeosTag tag) {
        // Each call makes a new descriptor; the DataObject it yields holds the answer's raw bytes.
        return new SeosObjects<>(tag, DataObject::new);
    }

    /**
     * Package-private, so only the command builders in this package read the tag and parser.
     */
    SeosTag tag() {
        return tag;
    }

    Function<byte[], T> parser() {
        return parser;
    }
}
