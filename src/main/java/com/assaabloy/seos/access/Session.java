/*
 * Contract for a credential session: execute commands while it is open, redo selection with new
 * parameters, read the last selection result, and close it.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * An open session with the credential.
 */
public interface Session {
    void close();

    <T> CommandResult<T> execute(Command<T> command);

    boolean isOpen();

    void reSelect(SessionParameters parameters);

    SelectionResult selectionResult();
}
