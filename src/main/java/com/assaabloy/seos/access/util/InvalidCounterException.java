package com.assaabloy.seos.access.util;

/**
 * The card answered for another session counter than the one the host expected.
 */
public class InvalidCounterException extends SeosException {
    private final short cardCounter;

    /**
     * The card's counter is kept so the caller can read which counter the card used.
     */
    public InvalidCounterException(short cardCounter) {
        super("Card used session counter " + cardCounter);
        this.cardCounter = cardCounter;
    }

    public short getCardCounter() {
        return cardCounter;
    }
}
