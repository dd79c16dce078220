/*
 * Keeps at most one pending HTTP request, stored as body, URL and method strings in the private
 * "esp" preferences file, and exposes it through the Queue interface. A request exists exactly
 * when the body key is present. offer, poll and peek delegate to enqueue, dequeue and readCommand.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;

public class CommandQueue extends AbstractQueue implements Queue {

    public final static String PREFS_NAME = "esp";
    public final static String COMMAND_KEY = "outgoing.command";
    public final static String URL_KEY = "outgoing.url";
    public final static String HTTP_METHOD_KEY = "outgoing.httpMethod";

    private Context context;

    public CommandQueue(final Context context) {
        this.context = context;
    }

    /**
     * Holds a single request: if a body is already stored, it returns false and leaves the stored
     * request unchanged. commit writes synchronously, so a following readCommand sees the new
     * values.
     */
    public boolean enqueue(PendingRequest command) {
        if (command == null) {
            throw new IllegalArgumentException("Command sequence can not be null");
        }
        if (!isEmpty()) {
            return false;
        }
        getPrefs().edit() //
                .putString(COMMAND_KEY, command.getBody()) //
                .putString(URL_KEY, command.getUrl())
                .putString(HTTP_METHOD_KEY, command.getMethod().toString())
                .commit();
        return true;
    }

    /**
     * Removes the body and URL but keeps the HTTP method. The next enqueue overwrites it.
     */
    public PendingRequest dequeue() {
        PendingRequest command = readCommand();
        if (command != null) {
            getPrefs().edit() //
                    .remove(COMMAND_KEY) //
                    .remove(URL_KEY)
                    .commit();
        }
        return command;
    }

    public SharedPreferences getPrefs() {
        return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public PendingRequest readCommand() {
        // Only the body decides whether a request exists. A missing URL still yields a
        // PendingRequest with a null URL, and the stored method string, possibly null, is passed
        // to fromName as is.
        final String command = getPrefs().getString(COMMAND_KEY, null);
        final String url = getPrefs().getString(URL_KEY, null);
        final String method = getPrefs().getString(HTTP_METHOD_KEY, null);
        // The body is stored under COMMAND_KEY and the URL under URL_KEY.
        return (command != null ? new PendingRequest(url, command, HttpClient.HttpMethod.fromName(method)) : null);
    }

    @Override
    public void clear() {
        // Clears every key in the "esp" file, including the HTTP method that dequeue keeps.
        getPrefs().edit().clear().commit();
    }

    @Override
    public Iterator<PendingRequest> iterator() {
        // Reads preferences on each call, so the iterator covers a snapshot of zero or one
        // request.
        return isEmpty()
                ? Collections.<PendingRequest>emptyList().iterator()
                : Arrays.asList(readCommand()).iterator();
    }

    @Override
    public boolean offer(Object command) {
        // A non-PendingRequest argument throws ClassCastException. Null passes the cast and makes
        // enqueue throw IllegalArgumentException.
        return enqueue((PendingRequest) command);
    }

    @Override
    public Object peek() {
        return readCommand();
    }

    @Override
    public Object poll() {
        return dequeue();
    }

    @Override
    public int size() {
        // Uses the same test as readCommand, with the body key alone counting, so the size is
        // always 0 or 1.
        return getPrefs().getString(COMMAND_KEY, null) == null ? 0 : 1;
    }

}
