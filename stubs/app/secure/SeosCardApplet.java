package app.secure;

import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.commands.AuthenticationTemplate;
import com.assaabloy.seos.access.commands.CardAuthentication;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.crypto.SecureData;
import com.assaabloy.seos.access.internal.crypto.SecureDataTag;
import com.assaabloy.seos.access.internal.crypto.SessionCrypto;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Stand-in for the credential applet, a card's own program that no package serves. It answers
 * the commands SeosConstants lists, with the library's own cryptogram and secure-messaging
 * formats, and keeps its state in the file-system applet's page 1: a two-byte length in plain,
 * then the state, sealed through the page store.
 */
public final class SeosCardApplet extends Applet {
    private static final short SW_KEY_NOT_FOUND = 0x6A88;
    private static final short SW_SM_DATA_INCORRECT = 0x6988;
    private static final short STATE_PAGE = 1;
    private static final int OTP_DIGITS = 1_000_000;

    private short counter;
    private final Map<Byte, byte[]> keysets = new LinkedHashMap<>();
    private final Map<Integer, byte[]> dataObjects = new LinkedHashMap<>();
    /** ADF by OID content: its 06 OID, 53 metadata, C0 OTP key, 01 enabled and 02 OTP counter. */
    private final Map<String, Map<Integer, byte[]>> adfs = new LinkedHashMap<>();

    private Map<Integer, byte[]> selectedAdf;
    private byte authenticatedKey = -1;
    private byte pendingKey = -1;
    private SessionCrypto crypto;
    private byte[] sendSequenceCounter;
    private short securedStatus;

    public static void installApplet(byte[] bArray, short bOffset, byte bLength) {
        new SeosCardApplet().register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    private static SymmetricKeyPair keyPair(byte[] keyBytes) {
        return PrivacyKeyset.keyPair(keyBytes);
    }

    private static byte[] tlv(int tag, byte[] value) {
        FluentOutputStream out = new FluentOutputStream();
        if (tag > 0xFF) {
            out.write((byte) (tag >> 8));
        }
        return out.write((byte) tag).writeLength(value.length).write(value).toByteArray();
    }

    private static Map<Integer, byte[]> fields(byte[] data) {
        Map<Integer, byte[]> fields = new LinkedHashMap<>();
        for (SeosObject object : fieldList(data)) {
            fields.put(object.seosTag().tag(), object.seosData());
        }
        return fields;
    }

    private static String oidKey(byte[] oidContent) {
        return new BigInteger(1, oidContent).toString(16) + "/" + oidContent.length;
    }

    private SecurePageStore pageStore() {
        byte[] aid = SeosConstants.getSeosFileSystemAppletAid();
        return (SecurePageStore) JCSystem.getAppletShareableInterfaceObject(
                JCSystem.lookupAID(aid, (short) 0, (byte) aid.length), (byte) 0);
    }

    private void load() {
        keysets.clear();
        dataObjects.clear();
        adfs.clear();
        keysets.put(SeosConstants.GENESIS_KEY_NUMBER, SeosConstants.getGenesisKeys());
        SecurePageStore store = pageStore();
        if (store.getPagesInUse() <= STATE_PAGE) {
            dataObjects.put(SeosConstants.TAG_ENDPOINT_PARAMETERS,
                    new EndpointParameters("8000", "1.0", "1.0", "1", "255", "0102030405060708", "seos").toBytes());
            return;
        }
        byte[] length = new byte[2];
        store.readPage(STATE_PAGE, (short) 0, length, (short) 0, (short) 2);
        byte[] state = new byte[((length[0] & 0xFF) << 8) | (length[1] & 0xFF)];
        store.openPage(STATE_PAGE, (short) 2, state, (short) 0, (short) state.length);
        for (SeosObject entry : fieldList(state)) {
            byte[] value = entry.seosData();
            switch (entry.seosTag().tag()) {
                case 0x01:
                    counter = ByteBuffer.wrap(value).getShort();
                    break;
                case 0x02:
                    keysets.put(value[0], Arrays.copyOfRange(value, 1, value.length));
                    break;
                case 0x03:
                    dataObjects.put(((value[0] & 0xFF) << 8) | (value[1] & 0xFF), Arrays.copyOfRange(value, 2, value.length));
                    break;
                default:
                    Map<Integer, byte[]> adf = fields(value);
                    adfs.put(oidKey(adf.get(SeosConstants.TAG_OID)), adf);
            }
        }
    }

    private static List<SeosObject> fieldList(byte[] data) {
        try {
            return new SeosInputStream(data).readAll();
        } catch (IOException e) {
            throw new ISOException(ISO7816.SW_WRONG_DATA);
        }
    }

    private void save() {
        FluentOutputStream state = new FluentOutputStream().write(tlv(0x01, new byte[]{(byte) (counter >> 8), (byte) counter}));
        for (Map.Entry<Byte, byte[]> keyset : keysets.entrySet()) {
            state.write(tlv(0x02, new FluentOutputStream().write(keyset.getKey()).write(keyset.getValue()).toByteArray()));
        }
        for (Map.Entry<Integer, byte[]> object : dataObjects.entrySet()) {
            int tag = object.getKey();
            state.write(tlv(0x03, new FluentOutputStream().write((byte) (tag >> 8)).write((byte) tag).write(object.getValue()).toByteArray()));
        }
        for (Map<Integer, byte[]> adf : adfs.values()) {
            FluentOutputStream fields = new FluentOutputStream();
            adf.forEach((tag, value) -> fields.write(tlv(tag, value)));
            state.write(tlv(0x04, fields.toByteArray()));
        }
        byte[] bytes = state.toByteArray();
        SecurePageStore store = pageStore();
        store.copyIntoPage(new byte[]{(byte) (bytes.length >> 8), (byte) bytes.length}, (short) 0, STATE_PAGE, (short) 0, (short) 2);
        store.copyIntoPage(bytes, (short) 0, STATE_PAGE, (short) 2, (short) bytes.length);
        store.sealPage(STATE_PAGE, (short) 2, (short) bytes.length);
        store.markPageInUse((short) 0, STATE_PAGE);
    }

    private byte[] selectionAnswer() {
        FluentOutputStream answer = new FluentOutputStream().write(tlv(SeosConstants.TAG_ALGORITHM_INFO,
                new byte[]{EncryptionAlgorithm.AES_128.algorithmId(), HashAlgorithm.SHA_256.algorithmId()}));
        if (selectedAdf != null) {
            answer.write(tlv(SeosConstants.TAG_OID, selectedAdf.get(SeosConstants.TAG_OID)));
        }
        return answer.toByteArray();
    }

    @Override
    public boolean select() {
        load();
        selectedAdf = null;
        crypto = null;
        authenticatedKey = -1;
        return true;
    }

    @Override
    public void process(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        short length = apdu.setIncomingAndReceive();
        byte[] data = Arrays.copyOfRange(buffer, ISO7816.OFFSET_CDATA, ISO7816.OFFSET_CDATA + length);
        byte[] answer;
        if (selectingApplet()) {
            answer = selectionAnswer();
        } else if (buffer[ISO7816.OFFSET_CLA] == SeosConstants.CLA_SECURED) {
            answer = processSecured(Arrays.copyOf(buffer, 4), data);
            if (securedStatus != ISO7816.SW_NO_ERROR) {
                System.arraycopy(answer, 0, buffer, 0, answer.length);
                apdu.setOutgoingAndSend((short) 0, (short) answer.length);
                ISOException.throwIt(securedStatus);
            }
        } else if (buffer[ISO7816.OFFSET_CLA] == SeosConstants.CLA_PLAIN) {
            answer = processCommand(buffer[ISO7816.OFFSET_INS], buffer[ISO7816.OFFSET_P1], buffer[ISO7816.OFFSET_P2], data, false);
        } else {
            throw new ISOException(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        System.arraycopy(answer, 0, buffer, 0, answer.length);
        apdu.setOutgoingAndSend((short) 0, (short) answer.length);
    }

    /** The MAC of the next message: the send sequence counter steps by one for each. */
    private byte[] mac(byte[] header, byte[] dataObjects) {
        ByteBuffer low = ByteBuffer.wrap(sendSequenceCounter, sendSequenceCounter.length - 8, 8);
        long next = low.getLong(sendSequenceCounter.length - 8) + 1;
        low.putLong(sendSequenceCounter.length - 8, next);
        FluentOutputStream input = new FluentOutputStream().write(sendSequenceCounter);
        if (header != null) {
            input.write(pad(header));
        }
        input.write(pad(dataObjects));
        return Arrays.copyOf(crypto.keys().derivationResult().macKey().cmac(input.toByteArray()), 8);
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    /**
     * Opens a secured command, runs it and secures the answer with its status word; a bad MAC
     * answers 6988. The status word is left in securedStatus.
     */
    private byte[] processSecured(byte[] header, byte[] data) {
        if (crypto == null) {
            throw new ISOException(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        }
        SecureData command = SecureData.parseFromBytes(data);
        SecureDataTag cryptogram = command.getDataTag(SecureData.Tags.CRYPTOGRAM);
        SecureDataTag commandMac = command.getDataTag(SecureData.Tags.MAC);
        byte[] expected = mac(header, command.toByteArrayExcludeMac());
        byte[] answer = new byte[0];
        short sw = ISO7816.SW_NO_ERROR;
        if (cryptogram == null || commandMac == null || !Arrays.equals(expected, commandMac.getData())) {
            sw = SW_SM_DATA_INCORRECT;
        } else {
            try {
                answer = processCommand(header[1], header[2], header[3], crypto.decrypt(cryptogram.getData()), true);
            } catch (ISOException e) {
                sw = e.getReason();
            }
        }
        FluentOutputStream objects = new FluentOutputStream();
        if (answer.length > 0) {
            objects.write(tlv(0x85, crypto.encrypt(answer)));
        }
        objects.write(tlv(0x99, new byte[]{(byte) (sw >> 8), (byte) sw}));
        securedStatus = sw;
        return new FluentOutputStream().write(objects.toByteArray()).write(tlv(0x8E, mac(null, objects.toByteArray()))).toByteArray();
    }

    private void requireSession(boolean secured, boolean admin) {
        if (!secured || (admin && authenticatedKey != SeosConstants.ADMIN_KEY_NUMBER)) {
            throw new ISOException(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        }
    }

    private byte[] processCommand(byte ins, byte p1, byte p2, byte[] data, boolean secured) {
        switch (ins) {
            case SeosConstants.INS_SELECT_ADF:
                return selectAdf(data);
            case SeosConstants.INS_GENERAL_AUTHENTICATE:
                return authenticate(p1, data);
            case SeosConstants.INS_GET_DATA:
                return getData(((p1 & 0xFF) << 8) | (p2 & 0xFF), secured);
            case SeosConstants.INS_LIST_ADF:
                requireSession(secured, true);
                return listAdf();
            case SeosConstants.INS_ENABLE_DISABLE_ADF:
                requireSession(secured, true);
                adf(data).put(0x01, new byte[]{p1});
                save();
                return new byte[0];
            case SeosConstants.INS_PUT_DATA:
                dataObjects.put(((p1 & 0xFF) << 8) | (p2 & 0xFF), data);
                save();
                return new byte[0];
            case SeosConstants.INS_PUT_KEY:
                keysets.put(p1, data);
                save();
                return new byte[0];
            case SeosConstants.INS_CREATE_ADF:
                Map<Integer, byte[]> adf = fields(data);
                adf.put(0x01, new byte[]{1});
                adf.putIfAbsent(0x02, new byte[8]);
                adfs.put(oidKey(adf.get(SeosConstants.TAG_OID)), adf);
                save();
                return new byte[0];
            case SeosConstants.INS_DELETE_ADF:
                adfs.remove(oidKey(fields(data).get(SeosConstants.TAG_OID)));
                save();
                return new byte[0];
            case SeosConstants.INS_CLEAR_FILE_SYSTEM:
                pageStore().resetKeys();
                load();
                return new byte[0];
            case SeosConstants.INS_INITIALIZE_FILE_SYSTEM:
                save();
                return new byte[0];
            default:
                throw new ISOException(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    private Map<Integer, byte[]> adf(byte[] oidObject) {
        byte[] oid = fields(oidObject).get(SeosConstants.TAG_OID);
        Map<Integer, byte[]> adf = oid == null ? null : adfs.get(oidKey(oid));
        if (adf == null) {
            throw new ISOException(ISO7816.SW_FILE_NOT_FOUND);
        }
        return adf;
    }

    private byte[] selectAdf(byte[] oidObject) {
        Map<Integer, byte[]> adf = adf(oidObject);
        if (adf.get(0x01)[0] == 0) {
            throw new ISOException(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
        }
        selectedAdf = adf;
        crypto = null;
        authenticatedKey = -1;
        return selectionAnswer();
    }

    private byte[] authenticate(byte keyNumber, byte[] data) {
        byte[] keys = keysets.get(keyNumber);
        if (keys == null) {
            throw new ISOException(SW_KEY_NOT_FOUND);
        }
        AuthenticationTemplate template = AuthenticationTemplate.parse(data);
        if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
            counter++;
            save();
            pendingKey = keyNumber;
            return new AuthenticationTemplate(AuthenticationTemplate.CHALLENGE_TAG,
                    CardAuthentication.challenge(keyPair(keys), counter)).toBytes();
        }
        if (pendingKey != keyNumber) {
            throw new ISOException(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
        }
        try {
            CardAuthentication.Answer answer = CardAuthentication.answer(keyPair(keys), counter, data,
                    EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256);
            crypto = answer.crypto;
            sendSequenceCounter = crypto.keys().sendSequenceCounter();
            authenticatedKey = keyNumber;
            return answer.template;
        } catch (RuntimeException e) {
            throw new ISOException(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        } finally {
            pendingKey = -1;
        }
    }

    private byte[] getData(int tag, boolean secured) {
        if (tag == SeosConstants.TAG_OTP_VALUE || tag == SeosConstants.TAG_OTP_COUNTER) {
            if (selectedAdf == null || selectedAdf.get(0xC0) == null) {
                throw new ISOException(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
            }
            long otpCounter = new BigInteger(1, selectedAdf.get(0x02)).longValue();
            if (tag == SeosConstants.TAG_OTP_COUNTER) {
                return ByteBuffer.allocate(8).putLong(otpCounter).array();
            }
            selectedAdf.put(0x02, ByteBuffer.allocate(8).putLong(otpCounter + 1).array());
            save();
            return String.format("%06d", hotp(selectedAdf.get(0xC0), otpCounter)).getBytes();
        }
        requireSession(secured, false);
        byte[] value = dataObjects.get(tag);
        return value == null ? new byte[0] : value;
    }

    /** RFC 4226: HMAC-SHA1 over the counter, dynamically truncated to six digits. */
    private static int hotp(byte[] key, long otpCounter) {
        HMac hmac = new HMac(new SHA1Digest());
        hmac.init(new KeyParameter(key));
        byte[] message = ByteBuffer.allocate(8).putLong(otpCounter).array();
        hmac.update(message, 0, message.length);
        byte[] hash = new byte[hmac.getMacSize()];
        hmac.doFinal(hash, 0);
        int offset = hash[hash.length - 1] & 0x0F;
        return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % OTP_DIGITS;
    }

    private byte[] listAdf() {
        FluentOutputStream list = new FluentOutputStream();
        for (Map<Integer, byte[]> adf : adfs.values()) {
            byte[] metadata = adf.get(SeosConstants.TAG_METADATA);
            list.write(tlv(SeosConstants.TAG_ADF_ENTRY, new FluentOutputStream()
                    .write(tlv(SeosConstants.TAG_OID, adf.get(SeosConstants.TAG_OID)))
                    .write(tlv(SeosConstants.TAG_METADATA, metadata == null ? new byte[0] : metadata)).toByteArray()));
        }
        return list.toByteArray();
    }
}
