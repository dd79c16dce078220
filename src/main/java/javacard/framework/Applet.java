package javacard.framework;

import app.secure.CardRuntime;

/**
 * Applet is an abstract class that is the superclass for all applet classes.
 * Each applet must invoke the {@link #register} method to become eligible to be selected.
 * <P>
 * Subclasses must implement <CODE>process(APDU)</CODE>, which is
 * called during APDU processing after the applet has been selected.
 * When an applet is selected, <CODE>Applet.select()</CODE> is called.
 * When an applet is deselected, <CODE>Applet.deselect()</CODE> is called.
 */
public abstract class Applet {

    /**
     * Default constructor.
     */
    protected Applet() {
    }

    /**
     * Installs the applet. This base implementation does not support
     * installation and always throws an <CODE>ISOException</CODE>
     * with <CODE>SW_FUNC_NOT_SUPPORTED</CODE>.
     * 
     * @param bArray
     *            the array containing installation parameters
     * @param bOffset
     *            the starting offset in bArray
     * @param bLength
     *            the length in bytes of the parameter data in bArray
     *            
     * @see ISOException
     */
    public static void install(byte bArray[], short bOffset, byte bLength) {
        // Installation is not supported here, so an applet class must declare its own static
        // install to be installable.
        ISOException.throwIt(ISO7816.SW_FUNC_NOT_SUPPORTED);
    }

    /**
     * Called to indicate to this applet that it is about to be deselected.
     * The default implementation does nothing.
     */
    public void deselect() {
    }

    /**
     * Returns this applet's shareable interface
     * object for the specified
     * client <CODE>AID</CODE> and parameters.
     * The default implementation returns <CODE>null</CODE>.
     * 
     * @param clientAID
     *            the <CODE>AID</CODE> object of the client
     *            that called <CODE>JCSystem.getAppletShareableInterfaceObject (...)</CODE>
     * @param parameter
     *            an application-defined parameter byte
     *            specified by the client
     *            
     * @return the instance of the Shareable interface object
     *            offered by this applet, or null
     */
    public Shareable getShareableInterfaceObject(javacard.framework.AID clientAID, byte parameter) {
        // Returning null means this applet offers no shareable object to any client.
        return null;
    }

    /**
     * Called to process an incoming APDU command.
     * The applet can communicate with the CAD using the
     * APDU object methods.
     * 
     * @param apdu
     *            the <CODE>APDU</CODE> object containing
     *            the incoming APDU bytes
     */
    public abstract void process(APDU apdu);

    /**
     * Called to let this applet know
     * that it can become the currently selected applet.
     * The following example shows how an applet might include preparation for
     * being the selected applet:
     * 
     * <pre>
     * 
     *         public boolean select() {
     *                 if (!hasBeenActivated) {
     *                         myApplet.init();
     *                         hasBeenActivated = true;
     *                 }
     *                 ...
     *                 return true;
     *         }
     * 
     * </pre>
     * 
     * The default implementation returns true.
     * @return true if it wants to be selected; otherwise false.
     */
    public boolean select() {
        // Returning false refuses the selection.
        return true;
    }

    /**
     * Sets registration information for this applet
     * with the runtime.
     */
    protected final void register() {
        // Registers the applet with the runtime, which supplies its AID; the applet cannot be
        // selected until registered.
        CardRuntime.register(this);
    }

    /**
     * Sets registration information for this applet,
     * assigning it the given AID.
     * 
     * @param newbArray
     *            a byte array containing a new AID bytes to
     *            register this applet instance with
     * 
     * @param newbOffset
     *            the new offset in the byte array containing
     *            the AID bytes
     * 
     * @param newbLength
     *            the new length of the AID bytes
     * 
     * @exception SystemException
     *            with the reason <code>ILLEGAL_VALUE</code>
     *            if newbLength is less than 5 or greater than 16
     */
    protected final void register(byte newbArray[], short newbOffset, byte newbLength) {
        // Uses the same 5 to 16 range as the AID constructor, so the check fails before the
        // runtime sees the bytes.
        if ((newbLength < 5) || (newbLength > 16))
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        CardRuntime.register(this, newbArray, newbOffset, newbLength);
    }

    /**
     * Returns a boolean indicating whether
     * this applet is selected and it is processing the SELECT
     * APDU command.
     * 
     * @return true, if this applet is selected and it is processing the
     *         SELECT APDU command.
     * 
     */
    protected final boolean selectingApplet() {
        // This is true only while this applet is processing its own SELECT command, not for later
        // commands.
        return CardRuntime.selectingApplet(this);
    }
  
}
