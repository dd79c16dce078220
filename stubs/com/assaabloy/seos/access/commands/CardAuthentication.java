package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.crypto.AuthenticationResult;
import com.assaabloy.seos.access.internal.crypto.CryptoFactory;
import com.assaabloy.seos.access.internal.crypto.SessionCrypto;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

/**
 * Stand-in: the card's side of GENERAL AUTHENTICATE, for the credential applet stand-in
 * (SeosCardApplet). It answers with the library's own cryptogram code.
 */
public final class CardAuthentication {
    private CardAuthentication() {
    }

    /** The card's challenge R.ICC for the keyset at the session counter. */
    public static byte[] challenge(SymmetricKeyPair keys, short counter) {
        return PseudoRandomCalculator.calculateCardRandom(keys, counter).randomIcc();
    }

    /** The card's answer to the host's cryptogram, and the session both sides then share. */
    public static final class Answer {
        public final byte[] template;
        public final SessionCrypto crypto;

        Answer(byte[] template, SessionCrypto crypto) {
            this.template = template;
            this.crypto = crypto;
        }
    }

    public static Answer answer(SymmetricKeyPair keys, short counter, byte[] hostTemplate,
                                EncryptionAlgorithm encryption, HashAlgorithm hash) {
        PseudoRandomCalculator.CardRandom card = PseudoRandomCalculator.calculateCardRandom(keys, counter);
        byte[] plain = AuthenticationUtil.validateAuthResponse(hostTemplate, keys);
        int random = AuthenticationUtil.RANDOM_LENGTH;
        int material = AuthenticationUtil.KEY_MATERIAL_LENGTH;
        if (!Arrays.equals(Arrays.copyOf(plain, random), card.randomIcc())) {
            throw new SeosException("Host answered another challenge");
        }
        byte[] keyIfd = Arrays.copyOfRange(plain, random, random + material);
        byte[] randomIfd = Arrays.copyOfRange(plain, random + material, 2 * random + material);
        byte[] template = AuthenticationUtil.constructMutualAuthData(keys, card.randomIcc(), randomIfd, card.keyIcc()).toBytes();
        return new Answer(template, CryptoFactory.sessionCrypto(encryption, hash,
                new AuthenticationResult(randomIfd, card.randomIcc(), keyIfd, card.keyIcc())));
    }
}
