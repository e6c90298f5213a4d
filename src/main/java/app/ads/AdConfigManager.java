/*
 * Decides whether ads, the pro popup, the remove-ad dialog, rating prompts and the splash may
 * appear. It reads "a,b" rules from RemoteConfigManager and compares them with counters kept in
 * the private "fcg" SharedPreferences. Each check method reads counters that a matching record
 * method increments, so callers record after something is actually shown or viewed. Several checks
 * write a daily reset when the stored last-show time is not today, so asking can change state. In
 * most rules 0 means never and -1 means no limit.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.solvavan.supersound.App;

import app.media.MediaUtils;

public class AdConfigManager {

    /**
     * Created when the class is first loaded, which runs the constructor at once, so
     * App.getContext() must already return a usable context by then.
     */
    private static final AdConfigManager INSTANCE = new AdConfigManager();
    private final SharedPreferences spAds;

    private AdConfigManager(){
        spAds = App.getContext().getSharedPreferences("fcg", Context.MODE_PRIVATE);
    }

    public static AdConfigManager getInstance(){
        return INSTANCE;
    }

    public void init() {

    }

    /**
     * Reads "pro_times_v2" as "startTimes,dayTimes", so "3,2" gives {3, 2}. Returns null when the
     * value is empty, does not split into exactly two parts, or has a non-integer part; callers
     * treat null as no rule.
     */
    private int[] parseProTimes() {
        String c = RemoteConfigManager.getInstance().getString("pro_times_v2");
        if (!TextUtils.isEmpty(c)) {
            String[] array = c.split(",");
            if (array.length == 2) {
                try {
                    int startTimes = Integer.parseInt(array[0]);
                    int dayTimes = Integer.parseInt(array[1]);
                    return new int[]{startTimes, dayTimes};
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads "ad_t_<key>" as "perDay,every". The ad may show while today's show count is below
     * perDay and the view count is a multiple of every. With "3,2", two shows today and four views
     * gives 4 % 2 == 0, so true; five views gives false. Skipped ads give false. A missing or
     * malformed rule, a non-number, or an every of 0 (whose modulo throws into the catch) gives
     * true.
     */
    public boolean shouldShowAd(String key) {
        if (App.instance.shouldSkipAds()) {
            return false;
        }

        String value = RemoteConfigManager.getInstance().getString("ad_t_" + key);
        if (!TextUtils.isEmpty(value)) {
            String[] array = value.split(",");
            if (array.length == 2) {
                try {
                    int perViewTimes = Integer.parseInt(array[0]);
                    if (perViewTimes == 0) {
                        return false;
                    }
                    if (perViewTimes == -1) {
                        perViewTimes = Integer.MAX_VALUE;
                    }

                    int forViewTimes = Integer.parseInt(array[1]);

                    int perTimes;
                    // If the last show was today but no count is stored, the count defaults to 1
                    // rather than 0.
                    if (DateUtils.isToday(spAds.getLong("last_"+ key + "_show_time", 0))) {
                        perTimes = spAds.getInt("day_" + key + "_p_times", 1);
                    } else {
                        // The first check on a new day clears the show count; the "_v_times" view
                        // count is not reset here.
                        spAds.edit().putInt("day_" + key + "_p_times", 0).apply();
                        perTimes = 0;
                    }

                    int forTimes;
                    if (perTimes < perViewTimes) {
                        forTimes = spAds.getInt("day_" + key + "_v_times", 0);
                        // A view count of 0 also passes, so the check can succeed before any view
                        // is recorded.
                        if (forTimes % forViewTimes == 0) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Reads "cfg_<name>" as "total,days". Allowed while the lifetime count from recordSlotShown is
     * below total and more than days whole days have passed since the last show. With "5,1", two
     * earlier shows and the last one 30 hours ago, 30 h exceeds 24 h, so true. A missing,
     * malformed or unparsable rule, or a reached total, gives false.
     */
    public boolean shouldShowConfigAd(String name) {
        String value = RemoteConfigManager.getInstance().getString("cfg_" + name);
        if (!TextUtils.isEmpty(value)) {
            String[] array = value.split(",");
            if (array.length == 2) {
                try {
                    int totalTimes = Integer.parseInt(array[0]);
                    if (totalTimes == 0) return false;
                    if (totalTimes == -1) totalTimes = Integer.MAX_VALUE;
                    int count = spAds.getInt("s_c_" + name, 0);
                    if (count < totalTimes) {
                        long time = spAds.getLong("last_s_" + name, 0);
                        // The 24L factor makes the product long, so a large day count cannot
                        // overflow int arithmetic.
                        return System.currentTimeMillis() > time + Integer.parseInt(array[1]) * 24L * 60L * 60L * 1000L;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Uses the same "ad_t_<key>" rule and daily reset as shouldShowAd but checks only today's show
     * count and ignores views. True when ads are skipped, the first part is 0, or the count has
     * reached it; a missing or malformed rule gives false.
     */
    public boolean isAdLimitReached(String key) {
        if (App.instance.shouldSkipAds()) {
            return true;
        }

        String value = RemoteConfigManager.getInstance().getString("ad_t_" + key);
        if (!TextUtils.isEmpty(value)) {
            String[] array = value.split(",");
            if (array.length == 2) {
                try {
                    int perViewTimes = Integer.parseInt(array[0]);
                    if (perViewTimes == 0) {
                        return true;
                    }

                    if (perViewTimes == -1) {
                        perViewTimes = Integer.MAX_VALUE;
                    }

                    int perTimes;
                    if (DateUtils.isToday(spAds.getLong("last_"+ key + "_show_time", 0))) {
                        perTimes = spAds.getInt("day_" + key + "_p_times", 1);
                    } else {
                        spAds.edit().putInt("day_" + key + "_p_times", 0).apply();
                        perTimes = 0;
                    }

                    return perTimes >= perViewTimes;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stamps the time and increments both the daily show count and the view count, so a show also
     * counts as a view in shouldShowAd's modulo test.
     */
    public void recordAdShown(String key) {
        SharedPreferences.Editor editor = spAds.edit();
        int perTimes = spAds.getInt("day_" + key + "_p_times", 0);
        int forTimes = spAds.getInt("day_" + key + "_v_times", 0);
        editor.putLong("last_" + key + "_show_time", System.currentTimeMillis())
                .putInt("day_" + key + "_p_times", perTimes + 1)
                .putInt("day_" + key + "_v_times", forTimes + 1);
        editor.apply();
    }

    /**
     * False in debug builds and true when no valid "pro_times_v2" rule exists. Otherwise startTime
     * must reach the first number and today's popup count must be below the second. With "3,2" and
     * startTime 5, one popup today gives 1 < 2, so true; two popups give false. A new day resets
     * the count and returns true.
     */
    public boolean shouldShowProPopup(int startTime) {
        if (App.instance.isDebugBuild()) return false;

        int[] proTimes = parseProTimes();
        if (proTimes == null) {
            return true;
        }

        if (startTime < proTimes[0]) return false;
        if (proTimes[1] == 0) return false;

        int dayTimes = proTimes[1];
        if (dayTimes == -1) dayTimes = Integer.MAX_VALUE;
        if (DateUtils.isToday(spAds.getLong("pro_pop_time", 0))) {
            return spAds.getInt("day_pro_p_times", 1) < dayTimes;
        } else {
            spAds.edit().putInt("day_pro_p_times", 0).apply();
            return true;
        }
    }

    /**
     * Only an exact match passes: with a threshold of 3, startTime 3 gives true but 4 gives false.
     */
    public boolean shouldShowProAtLevel(int startTime) {
        if (App.instance.isDebugBuild()) {
            return false;
        }
        int[] proTimes = parseProTimes();
        if (proTimes == null) {
            return true;
        }
        return startTime == proTimes[0];
    }

    public void recordProPopupShown() {
        SharedPreferences.Editor editor = spAds.edit();
        int dayTimes = spAds.getInt("day_pro_p_times", 0);
        editor.putLong("pro_pop_time", System.currentTimeMillis())
                .putInt("day_pro_p_times", dayTimes + 1);
        editor.apply();
    }

    public boolean isInterstitialDisabled() {
        return false;
    }

    public boolean isRewardDisabled() {
        return false;
    }

    public boolean isAdAllowed(String packageName) {
        return !MediaUtils.isPackageInstalled(packageName) && !App.instance.isDebugBuild();
    }

    /**
     * Reads "dig_remove_ad_v2" as "perDay,gap". Shows while today's dialog count is below perDay
     * and the view count from recordRemoveAdViewed is a nonzero multiple of gap. With "2,3", views
     * 3, 6 and 9 qualify while fewer than two dialogs were shown today. A missing or malformed
     * rule, or a gap of 0 whose modulo throws, gives false.
     */
    public boolean shouldShowRemoveAdDialog() {
        String c = RemoteConfigManager.getInstance().getString("dig_remove_ad_v2");
        if (!TextUtils.isEmpty(c)) {
            String[] array = c.split(",");
            if (array.length == 2) {
                try {
                    int numTimes = Integer.parseInt(array[0]);
                    if (numTimes == 0) {
                        return false;
                    }

                    if (numTimes == -1) {
                        numTimes = Integer.MAX_VALUE;
                    }
                    int gapView = Integer.parseInt(array[1]);

                    int dayTimes;
                    if (DateUtils.isToday(spAds.getLong("dig_remove_ad_time", 0))) {
                        dayTimes = spAds.getInt("dig_remove_ad_times", 1);
                    } else {
                        spAds.edit().putInt("dig_remove_ad_times", 0).apply();
                        dayTimes = 0;
                    }

                    if (dayTimes < numTimes) {
                        int view = spAds.getInt("day_r_ad_v_times", 0);
                        return (view != 0) && view % gapView == 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return false;
    }

    public void recordRemoveAdViewed() {
        SharedPreferences.Editor editor = spAds.edit();
        int views = spAds.getInt("day_r_ad_v_times", 0);
        editor.putInt("day_r_ad_v_times", views + 1);
        editor.apply();
    }

    public void recordRemoveAdShown() {
        int times = spAds.getInt("dig_remove_ad_times", 0);
        // Wraps to 0 so that adding one cannot overflow past Integer.MAX_VALUE.
        if (times == Integer.MAX_VALUE) {
            times = 0;
        }
        spAds.edit().putLong("dig_remove_ad_time", System.currentTimeMillis())
                .putInt("dig_remove_ad_times", times + 1).apply();
    }

    /**
     * Only a parsed 0 in the first part of "rate_config" turns this off; missing, malformed or
     * non-numeric values leave it on. shouldShowRateSecond does the same with the second part.
     */
    public boolean shouldShowRateFirst() {
        String c = RemoteConfigManager.getInstance().getString("rate_config");
        if (!TextUtils.isEmpty(c)) {
            String[] array = c.split(",");
            if (array.length == 2) {
                try {
                    int value = Integer.parseInt(array[0]);
                    if (value == 0) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public boolean shouldShowRateSecond() {
        String c = RemoteConfigManager.getInstance().getString("rate_config");
        if (!TextUtils.isEmpty(c)) {
            String[] array = c.split(",");
            if (array.length == 2) {
                try {
                    int value = Integer.parseInt(array[1]);
                    if (value == 0) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public boolean isSplashDisabled() {
        return false;
    }

    /**
     * Compares today's splash count, reset on a new day, with the remote "ad_times_splash" limit;
     * a limit of 0 never allows a splash.
     */
    public boolean canShowSplash() {
        int count;
        if (DateUtils.isToday(spAds.getLong("last_splash_show_time", 0))) {
            count = spAds.getInt("day_splash_show_times", 1);
        } else {
            spAds.edit().putInt("day_splash_show_times", 0).apply();
            count = 0;
        }
        return count < RemoteConfigManager.getInstance().getInt("ad_times_splash");
    }

    public void recordSplashShown() {
        int count = spAds.getInt("day_splash_show_times", 0);
        spAds.edit().putLong("last_splash_show_time", System.currentTimeMillis())
                .putInt("day_splash_show_times", count + 1).apply();
    }

    /**
     * Feeds shouldShowConfigAd with a lifetime count and a timestamp, neither of which is reset
     * daily.
     */
    public void recordSlotShown(String slotId) {
        SharedPreferences.Editor editor = spAds.edit();
        int forTimes = spAds.getInt("s_c_" + slotId, 0);
        editor.putLong("last_s_" + slotId, System.currentTimeMillis()).putInt("s_c_" + slotId, forTimes + 1);
        editor.apply();
    }

    /**
     * Increments only the view count used by shouldShowAd's modulo test, not the daily show count.
     */
    public void recordAdViewed(String key) {
        SharedPreferences.Editor editor = spAds.edit();
        int forTimes = spAds.getInt("day_" + key + "_v_times", 0);
        editor.putInt("day_" + key + "_v_times", forTimes + 1);
        editor.apply();
    }

    public boolean isAudioPreloadEnabled() {
        return RemoteConfigManager.getInstance().getInt("ad_select_audio_preload_enable") == 1;
    }
}
