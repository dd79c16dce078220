/*
 * Models the secure messaging data objects of an APDU as an ordered list of tagged values.
 * parseFromBytes reads a response into it, keeping only tags listed in Tags, and SessionCryptoImpl
 * builds one for a command. toByteArray re-encodes every tag in list order, and
 * toByteArrayExcludeMac gives the same bytes without MAC tags, which is the input the response MAC
 * is computed over.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SecureData {

	public enum Tags {
		CRYPTOGRAM((byte) 0x85),
		LENGTH_EXPECTED((byte) 0x97),
		MAC((byte) 0x8E),
		STATUS_WORD((byte) 0x99),
		ALGORITHM_INFO((byte) 0xCD);

		private final byte tag;

		Tags(byte tag) {
			this.tag = tag;
		}

		/**
		 * Linear search over the five constants; an unknown byte throws
		 * EnumConstantNotPresentException carrying its hex, which addIfSecureDataTag catches to
		 * skip foreign tags.
		 */
		public static Tags fromTagNumber(byte tag) {
			for (Tags t : Tags.values()) {
				if (t.tagNumber() == tag) {
					return t;
				}
			}
			throw new EnumConstantNotPresentException(Tags.class, HexUtils.toHex(tag));
		}

		byte tagNumber() {
			return tag;
		}
	}

	private final List<SecureDataTag> tags = new ArrayList<>();

	SecureData(List<SecureDataTag> tags) {
		this.tags.addAll(tags);
	}

	SecureData(SecureDataTag... tags) {
		this(Arrays.asList(tags));
	}

	private static void addIfSecureDataTag(List<SecureDataTag> tags, SeosObject o) {
		try {
			// Only the low byte of the parsed tag is compared, through the byte cast.
			tags.add(new SecureDataTag(Tags.fromTagNumber((byte) o.seosTag().tag()), o.seosData()));
		} catch (EnumConstantNotPresentException e) {
			// Not a secure data tag, do nothing
		}
	}

	public static SecureData parseFromBytes(byte[] source) {
		return new SecureData(parseToTagList(source));
	}

	private static List<SecureDataTag> parseToTagList(byte[] source) {
		List<SecureDataTag> tags = new ArrayList<>();
		SeosInputStream is = new SeosInputStream(source);
		SeosObject tag;

		try {
			// Reads until readObject returns null; an IOException is rethrown as SeosException
			// with the whole source in hex.
			while ((tag = is.readObject()) != null) {
				addIfSecureDataTag(tags, tag);
			}
		} catch (IOException e) {
			throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(source), e);
		}
		return tags;
	}

	/**
	 * Returns the first tag of the type, or null when absent; later duplicates are never reached.
	 */
	public SecureDataTag getDataTag(Tags type) {
		for (SecureDataTag tag : tags) {
			if (tag.getType() == type) {
				return tag;
			}
		}

		return null;
	}

	@SuppressWarnings("DuplicatedCode")

	public byte[] toByteArray() {
		final FluentOutputStream tagsArray = new FluentOutputStream();

		for (SecureDataTag tag: tags) {
			tagsArray.write(tag.toByteArray());
		}

		return tagsArray.toByteArray();
	}

	@SuppressWarnings("DuplicatedCode")

	public byte[] toByteArrayExcludeMac() {
		final FluentOutputStream tagsArray = new FluentOutputStream();

		for (SecureDataTag tag : tags) {
			if (tag.getType() != Tags.MAC) {
				tagsArray.write(tag.toByteArray());
			}
		}

		return tagsArray.toByteArray();
	}

	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder("{");

		for(Iterator<SecureDataTag> iter = tags.iterator(); iter.hasNext();) {
			final SecureDataTag tag = iter.next();
			stringBuilder.append(tag);
			if (iter.hasNext()) {
				stringBuilder.append(", ");
			}
		}

		stringBuilder.append('}');

		return stringBuilder.toString();
	}
}
