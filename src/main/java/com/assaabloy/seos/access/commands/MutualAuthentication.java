/*
 * Runs the two GENERAL AUTHENTICATE exchanges over the caller's channel and turns them into the
 * session's crypto. The first asks for the card's random, which AuthenticationUtil checks with the
 * keys and counter; the second sends the host's random and key material and validates the card's
 * answer. The two randoms and two key materials then feed CryptoFactory with the algorithms the
 * selection reported. Both messages carry the keyset number in P1, and a refusal at either step
 * raises SessionException.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.crypto.AuthenticationResult;
import com.assaabloy.seos.access.internal.crypto.CryptoFactory;
import com.assaabloy.seos.access.internal.crypto.SessionCrypto;
import com.assaabloy.seos.access.util.SeosConstants;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Function;

/**
 * GENERAL AUTHENTICATE with a keyset: the card's challenge, which proves it holds the keys, then
 * the exchange of cryptograms that gives both sides the session keys.
 */
public final class MutualAuthentication {
    private MutualAuthentication() {
    }

    public static SessionCrypto authenticate(Function<ApduCommand, ApduResult> channel, byte keyNumber,
                                             SymmetricKeyPair keys, SelectionResult selection) {
        ApduResult challenge = channel.apply(generalAuthenticate(keyNumber,
                new AuthenticationTemplate(AuthenticationTemplate.CHALLENGE_TAG, new byte[0])));
        if (!challenge.isValidStatus()) {
            throw new SessionException("Keyset " + keyNumber + " refused: " + challenge.status());
        }
        byte[] randomIcc = AuthenticationTemplate.parse(challenge.getData()).getContent(AuthenticationTemplate.CHALLENGE_TAG);
        // The first two bytes of R.ICC, read big-endian, are the counter that both verification
        // steps use; an answer shorter than two bytes fails here.
        short counter = ByteBuffer.wrap(randomIcc).getShort();
        AuthenticationUtil.verifyRandomIcc(keys, randomIcc, counter, "R.ICC");

        byte[] randomIfd = AuthenticationUtil.generateRandom(false);
        byte[] keyIfd = AuthenticationUtil.generateRandomKeyMaterial(false);
        ApduResult answer = channel.apply(generalAuthenticate(keyNumber,
                AuthenticationUtil.constructMutualAuthData(keys, randomIcc, keyIfd, randomIfd)));
        if (!answer.isValidStatus()) {
            throw new SessionException("Mutual authentication refused: " + answer.status());
        }
        byte[] data = AuthenticationUtil.validateAuthResponse(answer.getData(), keys, counter, randomIfd);
        // The validated answer holds two randoms followed by the card's key material, copied from
        // offset 2 × RANDOM_LENGTH for KEY_MATERIAL_LENGTH bytes.
        byte[] keyIcc = Arrays.copyOfRange(data, 2 * AuthenticationUtil.RANDOM_LENGTH,
                2 * AuthenticationUtil.RANDOM_LENGTH + AuthenticationUtil.KEY_MATERIAL_LENGTH);
        return CryptoFactory.sessionCrypto(selection.encryptionAlgorithm(), selection.hashAlgorithm(),
                new AuthenticationResult(randomIfd, randomIcc, keyIfd, keyIcc));
    }

    private static ApduCommand generalAuthenticate(byte keyNumber, AuthenticationTemplate template) {
        return ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_GENERAL_AUTHENTICATE, keyNumber, (byte) 0, template.toBytes());
    }
}
