/*
 * Holds privacy consent values (GDPR, CGDPR, below-consent-age and a US privacy string) in a
 * lazily created shared instance mirrored into a preference store. initialize keeps the first
 * non-null context and then runs readState, which fills still-unset fields from storage and writes
 * all four values back in a normalized form. Each save method persists one status as its integer
 * value, or deletes the key for UNKNOWN, and does nothing without a context.
 */
package app.ads.control;

import android.content.Context;

import com.tapjoy.TJStatus;

import java.util.Objects;

public class ConsentState {

    public static ConsentState instance = null;

    public Context context;
    public TJStatus gdprStatus = null;
    public TJStatus cgdprStatus = null;
    public TJStatus belowConsentAgeStatus = null;
    public String usPrivacy = null;

    /**
     * The object is created on the first call and returned by every later call, so all readers
     * share its fields.
     */
    public static ConsentState getInstance() {
        if (instance == null) {
            instance = new ConsentState();
        }
        return instance;
    }

    public TJStatus getCgdprStatus() {
        return cgdprStatus;
    }

    public final void saveBelowConsentAge(){
        if(context != null && belowConsentAgeStatus != null){
            // UNKNOWN deletes the key instead of storing a value, so a missing key reads back as
            // an unset (null) status.
            if(belowConsentAgeStatus.equals(TJStatus.UNKNOWN)){
                new PrefsStore(context, PREF_KEY).remove(BELOW_CONSENT_AGE_KEY);
            }else{
                new PrefsStore(context, PREF_KEY).putInt(BELOW_CONSENT_AGE_KEY, belowConsentAgeStatus.getValue());
            }
        }
    }

    /**
     * This is the same preference file name that SessionState uses, so both classes write into one
     * store.
     */
    final static String PREF_KEY = "tjcPrefrences";
    final static String BELOW_CONSENT_AGE_KEY = "below_consent_age";
    final static String GDPR_CONSENT_AGE_KEY = "gdpr";
    final static String CGDPR_CONSENT_AGE_KEY = "cgdpr";
    final static String US_PRIVACY_KEY = "us_privacy";

    public final void initialize(Context context) {
        synchronized (this) {
            // Only the first non-null context is kept, but readState still runs on every call and
            // reloads any field that is still null.
            if (context!= null && this.context == null) {
                this.context = context;
            }
            readState();
        }
    }

    private void readState() {

        // This works through getInstance() rather than this; the two are the same object when
        // initialize is called on the shared instance.
        final ConsentState current = getInstance();
        if (current.context != null) {
            final PrefsStore prefs = new PrefsStore(current.context, PREF_KEY);
            // A value already in memory wins over storage. The stored type picks the decoding:
            // Boolean maps to TRUE or FALSE, Integer goes through TJStatus.valueOf, and any other
            // type leaves the field null.
            if (current.gdprStatus == null && prefs.contains(GDPR_CONSENT_AGE_KEY)) {
                if (prefs.getType(GDPR_CONSENT_AGE_KEY) == Boolean.class) {
                    current.gdprStatus = prefs.getBoolean(GDPR_CONSENT_AGE_KEY, false) ? TJStatus.TRUE : TJStatus.FALSE;
                } else if (prefs.getType(GDPR_CONSENT_AGE_KEY) == Integer.class) {
                    current.gdprStatus = TJStatus.valueOf(prefs.getInt(GDPR_CONSENT_AGE_KEY,
                            TJStatus.UNKNOWN.getValue()));
                }
            }
            if (current.cgdprStatus == null && prefs.contains(CGDPR_CONSENT_AGE_KEY)){
                if (prefs.getType(CGDPR_CONSENT_AGE_KEY) == String.class) {
                    // Only the string "1" maps to TRUE; any other string, including an empty one,
                    // maps to FALSE.
                    current.cgdprStatus = Objects.equals(prefs.getString(CGDPR_CONSENT_AGE_KEY, ""), "1") ? TJStatus.TRUE : TJStatus.FALSE;
                } else if (prefs.getType(CGDPR_CONSENT_AGE_KEY) == Integer.class) {
                    current.cgdprStatus = TJStatus.valueOf(prefs.getInt(CGDPR_CONSENT_AGE_KEY, TJStatus.UNKNOWN.getValue()));
                }
            }
            if (current.belowConsentAgeStatus == null && prefs.contains(BELOW_CONSENT_AGE_KEY)){
                if (prefs.getType(BELOW_CONSENT_AGE_KEY) == Boolean.class) {
                    current.belowConsentAgeStatus = prefs.getBoolean(BELOW_CONSENT_AGE_KEY, false) ? TJStatus.TRUE : TJStatus.FALSE;
                } else if (prefs.getType(BELOW_CONSENT_AGE_KEY) == Integer.class) {
                    current.belowConsentAgeStatus = TJStatus.valueOf(prefs.getInt(BELOW_CONSENT_AGE_KEY, TJStatus.UNKNOWN.getValue()));
                }
            }
            if (current.usPrivacy == null){
                // A missing key yields the empty string, which the write-back below turns into a
                // key removal.
                current.usPrivacy = prefs.getString(US_PRIVACY_KEY, "");
            }
        }

        ConsentState instance = getInstance();
        if (instance.context != null) {
            // Writing back converts older stored forms: a Boolean true becomes TRUE, saveGdpr then
            // stores TRUE.getValue() as an int, and the next read takes the Integer branch.
            instance.saveGdpr();
            instance.saveCgdpr();
            instance.saveBelowConsentAge();
            if(instance.context!=null && instance.usPrivacy != null){
                if(instance.usPrivacy.isEmpty()){
                    new PrefsStore(instance.context, PREF_KEY).remove(US_PRIVACY_KEY);
                }else{
                    new PrefsStore(instance.context, PREF_KEY).putString(US_PRIVACY_KEY, instance.usPrivacy);
                }
            }
        }
    }

    public final void saveGdpr() {
        if (context != null && gdprStatus != null) {
            if (gdprStatus.equals(TJStatus.UNKNOWN)) {
                new PrefsStore(context, PREF_KEY).remove(GDPR_CONSENT_AGE_KEY);
            } else {
                new PrefsStore(context, PREF_KEY).putInt(GDPR_CONSENT_AGE_KEY, gdprStatus.getValue());
            }
        }
    }

    public final void saveCgdpr() {
        if (context != null && cgdprStatus != null) {
            if (cgdprStatus.equals(TJStatus.UNKNOWN)) {
                new PrefsStore(context, PREF_KEY).remove(CGDPR_CONSENT_AGE_KEY);
            } else {
                new PrefsStore(context, PREF_KEY).putInt(CGDPR_CONSENT_AGE_KEY, cgdprStatus.getValue());
            }
        }
    }
}
