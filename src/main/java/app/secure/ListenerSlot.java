/*
 * Holds at most one SlotListener; notifyListener calls it when one is set, and does nothing before
 * setListener or after clearListener.
 */
package app.secure;

public class ListenerSlot {

    private SlotListener listener;

    public interface SlotListener {
        void onChanged();
    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

}
