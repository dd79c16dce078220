/*
 * An immutable advertisement tag-value pair. The value array is copied on construction and on
 * every read, so callers can't change the stored bytes.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class Advertisement {

    private final byte tag;
    private final byte[] value;

    public Advertisement(byte tag, byte[] value){
        this.tag=tag;
        this.value= ArrayUtils.copy(value);
    }

    public byte[] getValue() {
        return ArrayUtils.copy(value);
    }

    public byte getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Both the tag and the value are printed as hex.
        return "AdvertisementObject{" +
                "tag=" + HexUtils.toHex(tag) +
                ", value=" + HexUtils.toHex(value) +
                '}';
    }
}
