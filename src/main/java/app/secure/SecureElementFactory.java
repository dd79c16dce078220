package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementFactory {

    private final Context context;

    public SecureElementFactory(Context context) {
        this.context = context;
    }


    public static int stateSeed = 79, stateStep = 1, stateModulus = 2, stateCheck = 0;

    public static int getStateDivisor() { return 2; }

    public static int getStepValue() { return 1; }

    public static int getResetValue() { return 90; }

    private static final Logger logger = LoggerFactory.getLogger(SecureElementFactory.class);

    public SharedPreferences getPreferences(Context context) {
        String preferencesName = StringDecoder.decodeWithIndex("", 'Ñ', '\u0004');
        if (((stateSeed + getStepValue())*stateSeed)%getStateDivisor() != stateCheck) {
            stateSeed = getResetValue();
            stateCheck = getResetValue();
        }

        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public SecureElement createSecureElement() {
        if (Build.VERSION.SDK_INT < 18) {
            throw new SecurityException(StringDecoder.decodeWithIndex("", '\u0015', '\u0003'));
        }

        SecureStorage secureStorage = new SecureStorage(context);

        final SharedPreferences preferences = this.getPreferences(context);

        ApduChunkCodec keyExchange;
        int sdkVersion = Build.VERSION.SDK_INT;

        if (((stateSeed + stateStep)*stateSeed)%stateModulus != stateCheck) {
            stateSeed = 24;
            stateCheck = 96;
        }

        if (sdkVersion >= 23) {
            String beginningLogMessage = StringDecoder.decodeByTable(   "", '\u008d', '\u0082', '\u0002');
            logger.debug(beginningLogMessage);
            keyExchange = new PreferencesKeyExchange(preferences);
        } else {
            String pre60LogMessage = StringDecoder.decodeWithIndex(     "", '\u0097', '\u0004');
            logger.debug(pre60LogMessage);
            keyExchange = new LegacyKeyExchange(secureStorage);
        }

        final CredentialStore credentialStore = new CredentialStore(keyExchange, preferences);

        final SeosApplet seosApplet = new SeosApplet(secureStorage);
        final SeosSecureElementConnection seosSecureElementConnection = new SeosSecureElementConnection(seosApplet, credentialStore);

        return new SecureElement(seosSecureElementConnection);
    }
}
