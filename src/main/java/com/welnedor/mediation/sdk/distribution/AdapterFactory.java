/*
 * Maps a numeric source id and an ad format to an adapter class in the
 * com.welnedor.mediation.sdk.adapter package, builds it through reflection and keeps it in a
 * static cache. The class name is the capitalized source name followed by a suffix chosen by
 * format. An unknown id, an unlisted format or a missing class gives null, and nothing is cached
 * then.
 */
package com.welnedor.mediation.sdk.distribution;

import android.util.SparseArray;

import java.lang.reflect.Constructor;

class AdapterFactory {
    private static final SparseArray<AdAdapter> adapterCache = new SparseArray<>();
    /**
     * Maps source id to name; the name becomes both the adapter's name field and the stem of its
     * class name.
     */
    private static final SparseArray<String> adapterNames;

    static {
        SparseArray<String> names = new SparseArray<>();
        adapterNames = names;
        names.put(104, "admob");
        adapterNames.put(105, "facebook");
        adapterNames.put(101, "tencent");
        adapterNames.put(102, "tiktok");
        adapterNames.put(103, "iflytek");
        adapterNames.put(100, "happybee");
        adapterNames.put(106, "vungle");
        adapterNames.put(107, "applovin");
        adapterNames.put(108, "kS");
        adapterNames.put(122, "reserve");
    }

    // Upper-cases the first (lower-case ASCII) letter.
    private static String capitalize(String str) {
        char[] charArray = str.toCharArray();
        // Subtracting the space character (32) shifts ASCII a-z to A-Z. For kS, 'k' (107) becomes
        // 'K' (75), giving KS. An empty string throws here.
        charArray[0] = (char) (charArray[0] - ' ');
        return String.valueOf(charArray);
    }

    // Adapters are created by reflection and cached per placement id, source id and ad type.
    public static AdAdapter createAdapter(String pid, int adapterId, String str) {
        // The key is the hash of the joined text: pid p1, id 104 and format banner hash the string
        // p1104banner.
        int hashCode = (pid + adapterId + str).hashCode();
        AdAdapter adAdapter = adapterCache.get(hashCode);
        String adapterName = adapterNames.get(adapterId);
        // The name check runs before the cache is used, so an id missing from adapterNames yields
        // null even on repeat calls.
        if (adapterName == null) {
            AdLog.logError("can not found name for %d", adapterId);
            return null;
        }
        if (adAdapter == null) {
            String className = "";
            // An unlisted format leaves className empty. Class.forName then gets only the package
            // prefix, fails, and null is returned after a warning.
            switch (str) {
                case "splash":
                    className = capitalize(adapterName) + "Splash";
                    break;
                case "interstitial":
                    className = capitalize(adapterName) + "Interstitial";
                    break;
                case "reward_video":
                    className = capitalize(adapterName) + "RewardVideo";
                    break;
                case "fullscreen_video":
                    className = capitalize(adapterName) + "FullScreenVideo";
                    break;
                case "feed":
                    // feed maps to the Native suffix: id 108 with feed gives KSNative.
                    className = capitalize(adapterName) + "Native";
                    break;
                case "banner":
                    className = capitalize(adapterName) + "Banner";
                    break;
                case "feed_express":
                    className = capitalize(adapterName) + "NativeExpress";
                    break;
            }
            try {
                // For 104 and "reward_video" this loads
                // com.welnedor.mediation.sdk.adapter.AdmobRewardVideo. The class must extend
                // AdAdapter and declare an (int, String, String, String) constructor.
                Constructor<?> declaredConstructor = Class.forName("com.welnedor.mediation.sdk.adapter." + className).asSubclass(AdAdapter.class).getDeclaredConstructor(Integer.TYPE, String.class, String.class, String.class);
                // Allows a constructor that is not public to be called.
                declaredConstructor.setAccessible(true);
                adAdapter = (AdAdapter) declaredConstructor.newInstance(adapterId, adapterName, pid, str);
            } catch (Exception exception) {
                AdLog.logWarningWithThrowable(exception, "can not found adapter for <%d, %s, %s>", adapterId, adapterName, str);
            }
            // Only a successful instance is cached, so a failed lookup is tried again on the next
            // call.
            if (adAdapter != null) {
                adapterCache.put(hashCode, adAdapter);
            }
        }
        return adAdapter;
    }
}
