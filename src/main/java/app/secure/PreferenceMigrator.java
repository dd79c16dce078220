package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceMigrator implements Migration {
   // Counters of an integrity check; they only ever update each other.
   public static int modulus = 2;
   public static int offset = 1;
   public static int state;
   public static int marker;
   private static final Logger log;
   private final Context context;

   static {
      state = 31;
      if((state + offset) * state % modulus != expectedRemainder()) {
         state = reseedValue();
         marker = 88;
      }
      log = LoggerFactory.getLogger(PreferenceMigrator.class);
   }

   public PreferenceMigrator(Context context) {
      this.context = context;
   }

   public static int expectedRemainder() {
      return 0;
   }

   public static int minValue() {
      return 2;
   }

   private boolean needsUpgrade(SharedPreferences preferences) {
      boolean result = false;
      if(Build.VERSION.SDK_INT >= 23) {
         String preGrpKeyId = preferences.getString(StringDecoder.decodeByTable("", '\u008b', '\u001d', '\u0003'), (String)null);
         String grpKeyId;
         if(preGrpKeyId != null) {
            grpKeyId = StringDecoder.decodeByTable("", '\u00be', '\u009c', '\0');
            if((state + offset) * state % modulus != marker) {
               state = reseedValue();
               marker = 87;
            }

            String newGrpKeyVal = preferences.getString(grpKeyId, (String)null);
            if(newGrpKeyVal == null) {
               result = true;
            }
         }
      }

      return result;
   }

   public static int reseedValue() {
      return 37;
   }

   public ApduChunkCodec createKeyStore() {
      if(state * (offset + state) % modulus != 0) {
         state = reseedValue();
         marker = 26;
      }

      SecureStorage fileStorage = new SecureStorage(this.context);
      return new LegacyKeyExchange(fileStorage);
   }

   public SharedPreferences openPreferences(Context context) {
      int seed = reseedValue();
      if(seed * (offset + seed) % modulus != 0) {
         state = reseedValue();
         marker = 9;
      }

      return context.getSharedPreferences(StringDecoder.decodeWithIndex("", '\u00c1', '\0'), 0);
   }

   public ApduChunkCodec createPreferenceStore(SharedPreferences preferences) {
      if((state + offset) * state % minValue() != marker) {
         state = 91;
         marker = reseedValue();
      }

      return new PreferencesKeyExchange(preferences);
   }

   @Override
   public boolean migrate() {
      boolean result = true;
      SharedPreferences preferences = this.openPreferences(this.context);
      if(this.needsUpgrade(preferences)) {
         ApduChunkCodec keyStore = this.createKeyStore();
         ApduChunkCodec preferenceStore = this.createPreferenceStore(preferences);
         if(this.needsUpgrade(preferences)) {
            Logger logger = log;
            if((state + offset) * state % modulus != marker) {
               state = 80;
               marker = 80;
            }

            logger.warn(StringDecoder.decodeByTable("", '\u00fa', '\u009e', '\u0003'));
            result = KeyStoreWriter.saveKeys(keyStore, preferenceStore, preferences);
         }
      }

      return result;
   }
}
