/*
 * Declares the operations a Java Card applet exposes to other applets through the Shareable
 * mechanism, so they can be invoked across the applet firewall. Every parameter and return value
 * is a short, a byte or a byte array, and no shared state or call order is stated here.
 */
package app.secure;

import javacard.framework.Shareable;

public abstract interface CryptoShareable extends Shareable {
	short getKeyLength(short paramShort1, short paramShort2);

	short getCounter(short paramShort1, short paramShort2);

	short getRecordSize(short paramShort1, short paramShort2);

	byte getStatus(short paramShort1, short paramShort2);

	byte readFlag(byte[] buffer, short i);

	void markPageInUse(short id, short page);

	byte checkPin(short paramShort1, short paramShort2, short paramShort3, short paramShort4);

	byte generateRandom(byte[] buf, short bufOffset, short length, short paramShort1, short paramShort2);

	short getSequence();

	short selectKeySlot(short paramShort1, short paramShort2, byte paramByte);

	/**
	 * Counterpart of readPage in direction: the caller passes the source array, while the page
	 * side is addressed by page and offset.
	 */
	void storePage(short page, short pageOffset, short length, byte[] source, short sourceOffset);

	void loadCertificate(byte[] paramArrayOfByte, short paramShort);

	/**
	 * Like encryptBlock and signHash, takes only offsets and lengths with no array, so the input
	 * and output bytes live in a buffer chosen by the implementing side rather than passed by the
	 * caller.
	 */
	short signData(short paramShort1, short inOffset, short inLength, short outOffset);

	short verifySignature(byte[] paramArrayOfByte, short paramShort1, short paramShort2, short paramShort3);

	short encryptBlock(short paramShort1, short inOffset, short inLength, short outOffset, short paramShort4);

	short decryptBlock(short shortOut, short paramShort1);

	short getLimit(short paramShort1, short paramShort2);

	short getBalance();

	short getVersion();

	short getPagesInUse();

	void sealPage(short page, short pageOffset, short length);

	void updateRecord(short paramShort1, short paramShort2, short paramShort3, short paramShort4, short inOffset, short inLength);

	byte checkRecord(short paramShort1, short paramShort2, short paramShort3, short paramShort4, short paramShort5);

	/**
	 * The result array is passed in explicitly, while the input is addressed by page and offset.
	 */
	short readPage(short page, short pageOffset, byte[]  result, short resultOffset, short length);

	short signHash(short signKeyId, short inOffset, short inLength, short hashAlg);

	short wrapKey(byte[] buffer, short outOffset, short signKeyId, short signSignatureAlgorithm, short keyWrapAlgorithm);

	void resetKeys();

	short openPage(short page, short pageOffset, byte[] destination, short destinationOffset, short length);

	short compareData(short i, short length, short keyOffset);

	void setTimeout(short seconds);

}
