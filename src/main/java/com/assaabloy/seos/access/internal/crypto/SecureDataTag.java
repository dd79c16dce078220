/*
 * One secure messaging data object: a type from SecureData.Tags and its value, encoded by
 * toByteArray as tag byte, length, then value.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

@SuppressWarnings("WeakerAccess")
public class SecureDataTag {

	private final SecureData.Tags type;
	private final byte[] data;

	SecureDataTag(SecureData.Tags type, byte[] data) {
		this.type = type;
		this.data = ArrayUtils.copy(data);
	}

	static SecureDataTag createTag(final SecureData.Tags tag) {
		// An empty value still encodes the tag and a length of zero, as used for the
		// LENGTH_EXPECTED tag of a command.
		return new SecureDataTag(tag, new byte[0]);
	}

	static SecureDataTag createTag(final SecureData.Tags tag, final byte[] data) {
		return new SecureDataTag(tag, data);
	}

	public byte[] getData() {
		return ArrayUtils.copy(data);
	}

	public SecureData.Tags getType() {
		return this.type;
	}

	/**
	 * Counts the whole encoding, tag and length included, not only the value.
	 */
	public int length() {
		return toByteArray().length;
	}

	public byte[] toByteArray() {
		return new FluentOutputStream()
				.write(type.tagNumber())
				.writeLength(data.length)
				.write(data)
				.toByteArray();
	}

	@Override
	public String toString() {
		return type.name() + " " + HexUtils.toHex(data);
	}
}
