package app.secure;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide bus: the subscriber map is static, so every instance shares it, and getInstance
 * hands out a single instance built from the application context.
 */
public class EventBus
{
    private static final Logger                                             logger =
                                                                                       LoggerFactory.getLogger(EventBus.class);
    private static final Object                                             lock =
                                                                                 new Object();

    /**
     * Guarded by its own monitor in post, deliver, register and unregister; a type key is present
     * only while its set is non-empty, because unregister drops emptied sets.
     */
    private static final Map<Class<?>, Set<Subscriber>>                     subscribers =
                                                                                            new HashMap<Class<?>, Set<Subscriber>>();

    private static EventBus                                                 instance;

    /**
     * Can be used to post a callback event, using the corresponding callback object and type. The recipient of this
     * event will essentially receive the callback object as the result of a callback operation.
     */
    private final Handler                                                   handler;

    /**
     * Receives the payloads posted for the types it is registered for, on the main thread.
     */
    public interface Subscriber
    {
        /**
         * Called on the main looper, while the subscriber map lock is held, so a callback that
         * blocks holds up every post, register and unregister.
         */
        void doCallback(Object data);
    };

    private static class Event
    {
        /** The callback type the payload is delivered for. */
        public Class<?>   type;
        public Object     payload;
    }

    private EventBus(Context androidContext)
    {
        super();
        handler = new MainHandler(androidContext.getMainLooper());
    }

    /**
     * Post the payload object to the handlers registered for the given callback type, on the main thread.
     * 
     * @param payload
     *            the callback result object to post.
     * @param type
     *            the callback type the payload is delivered for.
     */
    public void post(Object payload, Class<?> type)
    {
        // The check is a shortcut only: a subscriber may unregister before the message is handled,
        // and deliver then finds no set and returns false.
        synchronized (subscribers)
        {
            if (subscribers.get(type) != null)
            {
                Event event = new Event();
                event.payload = payload;
                event.type = type;
                // What 0 means is never checked; handleMessage treats every message as carrying an
                // Event.
                Message msg = handler.obtainMessage(0, event);
                handler.sendMessage(msg);
            }
        }
    }

    private class MainHandler extends Handler
    {

        public MainHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Event event = (Event) msg.obj;
            // When nobody received the event, it falls back to the default Handler behaviour.
            boolean done = deliver(event);
            if (!done)
                super.handleMessage(msg);
        }
    }

    public static EventBus getInstance(Context ctx)
    {
        synchronized (lock)
        {
            // Keeps the application context instead of the caller's, so an Activity passed in here
            // is not held by the static instance.
            if (instance == null)
                instance = new EventBus(ctx.getApplicationContext());
            return instance;
        }
    }

    private boolean deliver(Event event)
    {
        synchronized (subscribers)
        {
            // Logs the number of registered types, not how many receivers get this event.
            logger.debug("Sending callback() to {} receivers", subscribers.size());
            boolean delivered = false;
            // Shadows the static field; from here on the name means only the set for this event's
            // type.
            Set<Subscriber> subscribers = EventBus.subscribers.get(event.type);
            if (subscribers != null && !subscribers.isEmpty())
            {
                // A copy is walked: a callback that registers or unregisters for the same type on
                // the main thread gets past the monitor, which is reentrant, and changes the set.
                for (EventBus.Subscriber receiver : new HashSet<Subscriber>(subscribers))
                {
                    receiver.doCallback(event.payload);
                    delivered = true;
                }
            }
            return delivered;
        }
    }

    /**
     * Register a subscriber's callback object to listen to the given callback event type. A subscriber can only be
     * registered once for each pair of subscriber/type.
     * 
     * @param subscriber
     *            the subscriber to register.
     * @param type
     *            the specific event type to listen for.
     */
    public void register(Subscriber subscriber, Class<?> type)
    {
        synchronized (subscribers)
        {
            logger.debug("Registered receiver {}", subscriber);
            Set<Subscriber> listeners = subscribers.get(type);
            if (listeners == null)
            {
                listeners = new HashSet<Subscriber>();
                subscribers.put(type, listeners);
            }
            // The HashSet silently ignores a second registration of the same subscriber for the
            // same type.
            listeners.add(subscriber);
        }
    }

    /**
     * Remove the subscriber from the list of listeners for the given type.
     * 
     * @param subscriber
     *            the subscriber to unregister.
     * @param type
     *            the specific event type to unregister from.
     */
    public void unregister(Subscriber subscriber, Class<?> type)
    {
        synchronized (subscribers)
        {
            logger.debug("Unregistered receiver {}", subscriber);
            Set<Subscriber> listeners = subscribers.get(type);

            if (listeners != null)
            {
                listeners.remove(subscriber);
                // Drops the emptied set, so post skips sending messages for this type.
                if (listeners.isEmpty())
                    subscribers.remove(type);
            }
        }
    }
}
