/*
 * Pairs a command's status word with its parsed answer; success is derived from the status word
 * rather than stored.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * How a command ended: its status word and, on success, what it answered.
 */
public final class CommandResult<T> {
    public enum Status {
        SUCCESS,
        FAILED
    }

    private final StatusWord statusWord;
    private final T responseData;

    public CommandResult(StatusWord statusWord, T responseData) {
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public Status status() {
        // Only 9000 counts as success; any other word, including a null one, gives FAILED.
        return StatusWord.NO_ERROR.equals(statusWord) ? Status.SUCCESS : Status.FAILED;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean hasResponseData() {
        // False when the parser gave null, as for an empty GET DATA answer or a Void command.
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }
}
