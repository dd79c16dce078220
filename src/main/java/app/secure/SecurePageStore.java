package app.secure;

import java.util.Arrays;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Shareable;

/**
 * The credential's file system, an applet of pages that other applets use through CryptoShareable:
 * page 0 of 512 bytes, then data pages. Here the pages hold plain bytes; SecureApduChannel seals
 * and opens them through its cipher. Functions it does not offer answer SW_FUNC_NOT_SUPPORTED.
 */
public class SecurePageStore extends Applet implements CryptoShareable {
    /**
     * Only page 0 has this size. Every other page gets Short.MAX_VALUE bytes.
     */
    private static final int FIRST_PAGE_SIZE = 512;

    private final byte[][] pages;
    /**
     * Starts at 1 because page 0 counts. It only grows through markPageInUse and goes back to 1 on
     * resetKeys.
     */
    private short pagesInUse = 1;
    private byte[] certificate;

    public SecurePageStore(short maxPages) {
        // At least one slot, so page 0 exists even when maxPages is 0 or negative.
        pages = new byte[Math.max(maxPages, 1)][];
    }

    private byte[] page(short page) {
        // Any page outside the slots, negative included, answers SW_FILE_FULL.
        if (page < 0 || page >= pages.length) {
            ISOException.throwIt(ISO7816.SW_FILE_FULL);
        }
        if (pages[page] == null) {
            // Allocated on first touch, so even a read or range check creates the page: 512 bytes
            // for page 0, 32767 for others.
            pages[page] = new byte[page == 0 ? FIRST_PAGE_SIZE : Short.MAX_VALUE];
        }
        return pages[page];
    }

    private static short unsupported() {
        // Always throws. The short return type only lets callers write return unsupported().
        throw new ISOException(ISO7816.SW_FUNC_NOT_SUPPORTED);
    }

    /** Writes length bytes of source into the page from pageOffset. */
    public void writeToPage(byte[] source, short sourceOffset, short page, short pageOffset, short length) {
        // Only System.arraycopy checks bounds, so writing past the page end throws an
        // IndexOutOfBoundsException.
        System.arraycopy(source, sourceOffset, page(page), pageOffset, length);
    }

    public void copyIntoPage(byte[] source, short sourceOffset, short page, short pageOffset, short length) {
        writeToPage(source, sourceOffset, page, pageOffset, length);
    }

    /** Copies the page from pageOffset into destination, as much as either holds. */
    public void readPageInto(short page, short pageOffset, byte[] destination) {
        byte[] bytes = page(page);
        // Copies the smaller of the destination's length and the bytes left after pageOffset. A
        // 100-byte destination at offset 500 of page 0 gets 12 bytes.
        System.arraycopy(bytes, pageOffset, destination, 0, Math.min(destination.length, bytes.length - pageOffset));
    }

    @Override
    public Shareable getShareableInterfaceObject(AID clientAID, byte parameter) {
        // The same object for every client and parameter.
        return this;
    }

    @Override
    public void process(APDU apdu) {
        // Only SELECT passes. Any other APDU answers SW_INS_NOT_SUPPORTED, since the pages are
        // reached through the shareable interface.
        if (!selectingApplet()) {
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    /** The number of pages in use, page 0 included. */
    @Override
    public short getPagesInUse() {
        return pagesInUse;
    }

    /** Marks the page as in use. */
    @Override
    public void markPageInUse(short id, short page) {
        // Checks the range and allocates before counting. id is ignored.
        page(page);
        // Holds the highest marked page plus one, not a count: marking only page 3 gives 4.
        pagesInUse = (short) Math.max(pagesInUse, page + 1);
    }

    /** Reads length stored bytes of the page into result; returns the offset after them. */
    @Override
    public short readPage(short page, short pageOffset, byte[] result, short resultOffset, short length) {
        System.arraycopy(page(page), pageOffset, result, resultOffset, length);
        // Returns the offset after the copied bytes, e.g. resultOffset 10 and length 20 give 30.
        return (short) (resultOffset + length);
    }

    /** Reads length bytes of the page as their plain text into destination. */
    @Override
    public short openPage(short page, short pageOffset, byte[] destination, short destinationOffset, short length) {
        // Pages hold plain bytes here, so opening is the same as reading.
        return readPage(page, pageOffset, destination, destinationOffset, length);
    }

    /** Seals length bytes of the page where they are; plain pages stay as they are. */
    @Override
    public void sealPage(short page, short pageOffset, short length) {
        // Only checks the range and allocates. The bytes stay unchanged.
        page(page);
    }

    /** Writes length bytes of source into the page, then seals them. */
    @Override
    public void storePage(short page, short pageOffset, short length, byte[] source, short sourceOffset) {
        // The write has to come first, because sealing works on bytes already in the page.
        copyIntoPage(source, sourceOffset, page, pageOffset, length);
        sealPage(page, pageOffset, length);
    }

    @Override
    public void loadCertificate(byte[] data, short offset) {
        // No length is given, so it takes everything from offset to the end of data.
        certificate = Arrays.copyOfRange(data, offset, data.length);
    }

    /** Wipes every page. */
    @Override
    public void resetKeys() {
        // Later access to any page allocates a fresh zero-filled array.
        Arrays.fill(pages, null);
        pagesInUse = 1;
        certificate = null;
    }

    /**
     * This and every method below answer SW_FUNC_NOT_SUPPORTED. Their casts act on a value that is
     * never returned.
     */
    @Override
    public short getKeyLength(short keyId, short keyType) {
        return unsupported();
    }

    @Override
    public short getCounter(short counterId, short unused) {
        return unsupported();
    }

    @Override
    public short getRecordSize(short fileId, short recordNumber) {
        return unsupported();
    }

    @Override
    public byte getStatus(short fileId, short recordNumber) {
        return (byte) unsupported();
    }

    @Override
    public byte readFlag(byte[] buffer, short offset) {
        return (byte) unsupported();
    }

    @Override
    public byte checkPin(short pinId, short offset, short length, short tries) {
        return (byte) unsupported();
    }

    @Override
    public byte generateRandom(byte[] buf, short bufOffset, short length, short seedOffset, short seedLength) {
        return (byte) unsupported();
    }

    @Override
    public short getSequence() {
        return unsupported();
    }

    @Override
    public short selectKeySlot(short keyId, short keyType, byte usage) {
        return unsupported();
    }

    @Override
    public short signData(short keyId, short inOffset, short inLength, short outOffset) {
        return unsupported();
    }

    @Override
    public short verifySignature(byte[] signature, short keyId, short offset, short length) {
        return unsupported();
    }

    @Override
    public short encryptBlock(short keyId, short inOffset, short inLength, short outOffset, short mode) {
        return unsupported();
    }

    @Override
    public short decryptBlock(short outOffset, short keyId) {
        return unsupported();
    }

    @Override
    public short getLimit(short counterId, short unused) {
        return unsupported();
    }

    @Override
    public short getBalance() {
        return unsupported();
    }

    @Override
    public short getVersion() {
        return unsupported();
    }

    @Override
    public void updateRecord(short fileId, short recordNumber, short offset, short length, short inOffset, short inLength) {
        unsupported();
    }

    @Override
    public byte checkRecord(short fileId, short recordNumber, short offset, short length, short checkOffset) {
        return (byte) unsupported();
    }

    @Override
    public short signHash(short signKeyId, short inOffset, short inLength, short hashAlg) {
        return unsupported();
    }

    @Override
    public short wrapKey(byte[] buffer, short outOffset, short signKeyId, short signSignatureAlgorithm, short keyWrapAlgorithm) {
        return unsupported();
    }

    @Override
    public short compareData(short offset, short length, short keyOffset) {
        return unsupported();
    }

    @Override
    public void setTimeout(short seconds) {
        unsupported();
    }
}
