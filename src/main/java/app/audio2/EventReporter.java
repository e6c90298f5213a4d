/*
 * Turns user actions in audio and video editing, sharing, rating, purchases, ads and permissions
 * into named analytics events. Most methods fill a fresh HashMap of parameters and send it through
 * reportEvent to AnalyticsTracker.logEventWithParams. Some methods call AnalyticsTracker or
 * AnalyticsManager directly, with a Bundle or plain arguments instead. File paths pass through
 * formatPath, so an event carries the file's extension rather than the full path. The single
 * instance holds no fields, and each call builds its own map.
 */
package app.audio2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.solvavan.supersound.App;

import app.media.MediaUtils;

import app.ads.AnalyticsTracker;
import app.event.AnalyticsManager;

import analytics2.AnalyticsPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.FileUtils;

/**
 * Has no instance state, so callers reach it through getInstance and the methods do not depend on
 * one another's earlier calls.
 */
public class EventReporter {
    private EventReporter() {
    }

    // lazy holder for the singleton
    private static class InstanceHolder {
        /**
         * The JVM initialises InstanceHolder the first time getInstance touches it, so the one
         * instance is built on first use without explicit locking.
         */
        private static final EventReporter INSTANCE = new EventReporter();
    }

    public static EventReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every map-based event goes through this one call, so a change in how events are forwarded
     * here affects all of those methods together.
     */
    private void reportEvent(String event, Map<String, Object> map) {
        AnalyticsTracker.logEventWithParams(event, map);
    }

    /**
     * A null path becomes the literal marker "path is null" instead of an exception, so file_type
     * always has a value. Any other path is reduced by FileUtils.getExtensionLower, and only that
     * result is reported.
     */
    private String formatPath(String path) {
        if (path == null) {
            return "path is null";
        }
        return FileUtils.getExtensionLower(path);
    }

    /**
     * Only steps 1 and 2 are reported, each mapped to a fixed text label; the range check and the
     * default branch both drop anything else. The version gets a "v" prefix, so version 3 is sent
     * as "v3".
     */
    public void logProStep(int step, int version) {
        if (step < 1 || step > 2) return;
        String sstep;
        switch (step) {
            case 1:
                sstep = "打开页面";
                break;
            case 2:
                sstep = "点击试用";
                break;
            default:
                return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("step", sstep);
        map.put("page_version", "v" + version);
        reportEvent("normal_pro", map);
    }


    public void logProPageResult() {
        // Sent as a Bundle straight to AnalyticsTracker.logEvent, bypassing reportEvent; is_pro
        // carries whatever App.instance.isDebugBuild returns.
        Bundle b = new Bundle();
        b.putBoolean("is_pro", App.instance.isDebugBuild());
        AnalyticsTracker.logEvent("view_page_result", b);
    }

    /**
     * The type picks the event name, and any type without a case (for example 7, 9, 17, 18 or 0)
     * is dropped silently. The step must be 1 to 3 and indexes the label array at step - 1, so
     * step 3 reads steps[2].
     */
    public void logFunnelStep(int type, int step) {
        if (step < 1 || step > 3) return;
        String[] steps = new String[]{"进入", "编辑", "保存"};
        String event;
        switch (type) {
            case 1:
                event = "edit_audio_actions";
                break;
            case 2:
                event = "edit_join_audio";
                break;
            case 3:
                event = "edit_convert_format";
                break;
            case 4:
                event = "edit_trim_mode";
                break;
            case 5:
                event = "edit_change_voice";
                break;
            case 6:
                event = "edit_set_volume";
                break;
            case 8:
                event = "edit_insert_audio";
                break;
            case 10:
                event = "edit_remove_voice";
                break;
            case 11:
                event = "edit_set_tone";
                break;
            case 12:
                event = "edit_set_equalizer";
                break;
            case 13:
                event = "edit_compress_audio";
                break;
            case 14:
                event = "edit_video_to_audio";
                break;
            case 15:
                event = "edit_video_actions";
                break;
            case 16:
                event = "edit_change_channel";
                break;
            case 19:
                event = "edit_audio_reverse";
                break;
            case 20:
                event = "edit_text_to_sound";
                break;
            default:
                return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("funnel_step", steps[step - 1]);
        reportEvent(event, map);
    }

    public void logFromIntent(int type, Intent intent){
        if (intent == null) return;
        // A missing "from" extra defaults to 0 and is logged. Only a value of exactly 1 skips
        // logging. Otherwise funnel steps 1 and 2 are sent back to back for the same type.
        if (intent.getIntExtra("from", 0) == 1)return;
        logFunnelStep(type, 1);
        logFunnelStep(type, 2);
    }

    /**
     * The seconds value gets an "S" suffix, so 15 becomes "15S". It shares the rate_us event name
     * with logRateResult, and only the parameters tell the two apart.
     */
    public void logRateWait(int seconds) {
        Map<String, Object> map = new HashMap<>();
        map.put("wait_time", seconds + "S");
        reportEvent("rate_us", map);
    }

    /**
     * Each number and flag is sent as a string. The in-app flag picks one of two fixed
     * dialog_style labels.
     */
    public void logRateResult(int vc, boolean isGp, float rating, boolean isInAPP) {
        Map<String, Object> map = new HashMap<>();
        map.put("rating", rating + "");
        map.put("versionCode", vc + "");
        map.put("isGP", isGp + "");
        map.put("dialog_style", isInAPP ? "gp_inapp" : "customize");
        reportEvent("rate_us", map);
    }

    public void logMyAudio(String action, String path) {
        // Passing null for toPath means the copy_to_path key is left out.
        logMyAudioWithPath(action, path, null);
    }

    /**
     * A null action drops the event. copy_to_path is added only when a destination is given.
     */
    public void logMyAudioWithPath(String action, String path, String toPath) {
        if (action == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("file_type", formatPath(path));
        if (toPath != null) {
            map.put("copy_to_path", toPath);
        }
        reportEvent("normal_my_audio", map);
    }

    public void logMyVideoAction(String action, String path) {
        if (action == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("file_type", formatPath(path));
        reportEvent("normal_my_video", map);
    }

    public void logHomeAudio(String action, String path, String toPath) {
        if (action == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("file_type", formatPath(path));
        if (toPath != null) {
            map.put("copy_to_path", toPath);
        }
        reportEvent("normal_home_audio", map);
    }

    public void logShareTo(String label, String packageName, List<String> paths, boolean success) {
        // A null or empty list drops the event. Only the first path's type is reported, however
        // many files were shared, and a null label or package name is still put into the map.
        if (paths == null || paths.isEmpty()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("label", label);
        map.put("package_name", packageName);
        map.put("path", formatPath(paths.get(0)));
        map.put("result", success ? "success" : "fail");
        reportEvent("share_to", map);
    }

    /**
     * The label and package keys are added only when non-null, so the action alone is enough for
     * an event.
     */
    public void logShareHome(String action, String label, String packageName) {
        if (action == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        if (label != null) {
            map.put("share_app_label", label);
        }
        if (packageName != null) {
            map.put("package_name", packageName);
        }
        reportEvent("normal_home_setting", map);
    }


    /**
     * The label and language are joined with an underscore, so "English" and "en" become
     * "English_en".
     */
    public void logLanguageSetting(String label, String language) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "设置语言");
        map.put("set_language_label", label + "_" + language);
        reportEvent("normal_home_setting", map);
    }


    public void reportPurchase(long clickCount, String sessionId, String startTime
            , String endTime, String usePurchase, String processPurchase, long usePurchaseDuration) {
        // Forwards all arguments to AnalyticsTracker.trackSubscription unchanged, without building
        // a map.
        AnalyticsTracker.trackSubscription(clickCount, sessionId, startTime
                , endTime, usePurchase, processPurchase, usePurchaseDuration);
    }

    public void logRecommendApp(String action, String from) {
        if (action == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("recommend_app", action);
        map.put("from", from);
        reportEvent("normal_recommend_app", map);
    }

    public void logErrorPage(String page) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        reportEvent("normal_error", map);
    }

    /**
     * split_count gets a leading underscore, so 4 becomes "_4".
     */
    public void logSplit(String path, int count, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("split_count", "_" + count);
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_split", map);
    }

    public void logVoiceRecord(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_voice_recorder", map);
    }

    /**
     * The inserted files' types are deduplicated in first-seen order: the set checks membership
     * and the builder keeps the order. For example, mp3, wav, mp3 gives "mp3&wav", while
     * insert_file_count still counts all three paths. paths must be non-null, because the loop
     * reads its length.
     */
    public void logInsertAudio(String path, String[] paths, boolean setFadeInOut, boolean success) {
        if (path == null) return;
        Set<String> hash = new HashSet<>();
        StringBuilder build = new StringBuilder();
        for (String p : paths) {
            String f = formatPath(p);
            if (!hash.contains(f)) {
                hash.add(f);
                build.append(f).append("&");
            }
        }
        int length = build.length();
        // The check strips the trailing "&" the loop leaves behind, and leaves an empty builder
        // alone when no types were appended.
        if (length > 0) {
            build.deleteCharAt(length - 1);
        }

        Map<String, Object> map = new HashMap<>();
        String srcFormat = formatPath(path);
        map.put("src_file_type", srcFormat);
        String insertFormat = build.toString();
        map.put("insert_file_type", insertFormat);
        map.put("insert_file_count", paths.length + "");
        map.put("set_fade", setFadeInOut + "");
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            // On failure the extra detail joins the source type, the source size in bytes
            // (File.length gives 0 for a missing file), the fade flag and the joined insert types.
            map.put("fail_info", srcFormat + "," + new File(path).length() + "," + setFadeInOut + "," + insertFormat);
        }
        reportEvent("edit_insert_audio", map);
    }

    /**
     * Both types also go out as one combined value, so a wav input saved as mp3 sends from_to
     * "wav_mp3".
     */
    public void logConvertFormat(String inPath, String outPath, boolean success) {
        Map<String, Object> map = new HashMap<>();
        String inType = formatPath(inPath);
        String outType = formatPath(outPath);
        map.put("file_type", inType);
        map.put("save_file_type", outType);
        map.put("from_to", inType + "_" + outType);
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_convert_format", map);
    }

    /**
     * A count of zero drops the event, but negative counts are still sent. The two flags map to
     * one of four fixed action labels, and the same label is repeated in fail_info on failure.
     */
    public void logJoinAudio(String format, int count, boolean fadeInOut, boolean cut, boolean success) {
        if (count == 0) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", format);
        map.put("file_count", count + "");
        String result;
        if (fadeInOut) {
            if (cut) {
                result = "淡入淡出&剪切";
            } else {
                result = "淡入淡出";
            }
        } else {
            if (cut) {
                result = "剪切";
            } else {
                result = "无操作";
            }
        }
        map.put("action", result);
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            map.put("fail_info", format + "," + result + "," + count);
        }
        reportEvent("edit_join_audio", map);
    }

    public void logAudioReverse(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_audio_reverse", map);
    }

    /**
     * The set is joined with "&" in the set's own iteration order, so the order of time_from
     * depends on the Set implementation passed in. A null set throws.
     */
    public void logTrimMode(String origin, String mode, Set<String> timeFroms, boolean success) {
        StringBuilder build = new StringBuilder();
        for (String s : timeFroms) {
            build.append(s).append("&");
        }
        int length = build.length();
        if (length > 0) {
            build.deleteCharAt(length - 1);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(origin));
        map.put("mode", mode);
        map.put("result", success ? "success" : "fail");
        map.put("time_from", build.toString());
        reportEvent("edit_trim_mode", map);
    }

    public void logVideoToAudio(String origin, String outPath, boolean extractTime, boolean success) {
        // A null source drops the event, but a null output path is still allowed: formatPath turns
        // it into its null marker.
        if (origin == null) return;

        Map<String, Object> map = new HashMap<>();
        String srcFormat = formatPath(origin);
        String saveFormat = formatPath(outPath);
        map.put("src_file_type", srcFormat);
        map.put("file_type", saveFormat);
        map.put("set_duration", extractTime + "");
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            map.put("fail_info", srcFormat + "," + new File(origin).length() + "," + saveFormat + "," + extractTime);
        }
        reportEvent("edit_video_to_audio", map);
    }

    public void logTts(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_tts", map);
    }

    /**
     * Zero tracks drop the event. On failure, fail_info holds the size written twice, for example
     * "3,3".
     */
    public void logMultiTrack(int size, boolean success) {
        if (size == 0) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_count", size + "");
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            map.put("fail_info", size + "," + size);
        }
        reportEvent("edit_multi_track", map);
    }

    public void logMixAudio(String path, boolean loop, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        // The loop flag is sent as one of two fixed text labels rather than as true or false.
        map.put("loop", loop ? "开启循环" : "关闭循环");
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_mix_audio", map);
    }

    public void logCreateSilence(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_create_silence", map);
    }

    public void logContactRingtone(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_contact_ringtone", map);
    }

    public void logChangeVoice(String path, String type, float semintone, float pitch, float tempo, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("sound_type", type);
        // The three floats are joined with underscores, so 2.0, 1.0 and 1.5 become "2.0_1.0_1.5".
        map.put("sound_value", semintone + "_" + pitch + "_" + tempo);
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_change_voice", map);
    }

    public void logSetVolume(String path, float volume, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        // The volume gets an "x" prefix, so 1.5 becomes "x1.5".
        map.put("volume_value", "x" + volume);
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_set_volume", map);
    }

    public void logSetTone(String path, float semintone, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        String format = formatPath(path);
        map.put("file_type", format);
        map.put("tone_value", semintone + "");
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            // The failure detail joins the type, the file size in bytes and the semitone value,
            // for example "mp3,1048576,-2.0".
            map.put("fail_info", format + "," + new File(path).length() + "," + semintone);
        }
        reportEvent("edit_set_tone", map);
    }

    public void logCompressAudio(String path, float quality, int channelCount, int sampleRate, int bit, boolean success) {
        // Detailed settings count as chosen when channelCount or bit differs from -1; sampleRate
        // takes no part in this check. With channelCount 2 and bit -1, setMore is true, the detail
        // string is sent and quality is left out.
        boolean setMore = channelCount != -1 || bit != -1;
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", formatPath(path));
        map.put("set_more", setMore + "");
        if (setMore) {
            map.put("set_more_info", "声道数:" + channelCount + ",采样率:" + sampleRate + ",比特率:" + bit);
        } else {
            map.put("quality", quality + "");
        }
        map.put("result", success ? "success" : "fail");
        reportEvent("edit_compress_audio", map);
    }

    /**
     * frequencies[i] is paired with values[i], so values must be at least as long as frequencies
     * or the loop throws. For {60, 230} and {3, -2}, the value is "60HZ=3&230HZ=-2".
     */
    public void logEqualizer(String path, int[] frequencies, int[] values, boolean success) {
        if (path == null) return;
        StringBuilder build = new StringBuilder();
        for (int i = 0; i < frequencies.length; i++) {
            build.append(frequencies[i]).append("HZ=")
                    .append(values[i]).append("&");
        }
        int length = build.length();
        if (length > 0) {
            build.deleteCharAt(length - 1);
        }

        Map<String, Object> map = new HashMap<>();
        String format = formatPath(path);
        map.put("file_type", format);
        String valuesStr = build.toString();
        map.put("value", valuesStr);
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            map.put("fail_info", format + "," + new File(path).length() + "," + valuesStr);
        }
        reportEvent("edit_set_equalizer", map);
    }

    public void logRemoveVoice(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        String format = formatPath(path);
        map.put("file_type", format);
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            // The failure detail is the type and the raw file size in bytes, which is 0 when the
            // file does not exist.
            map.put("fail_info", format + "," + new File(path).length());
        }
        reportEvent("edit_remove_voice", map);
    }

    public void logChangeChannel(String path, boolean success) {
        if (path == null) return;
        Map<String, Object> map = new HashMap<>();
        String format = formatPath(path);
        map.put("file_type", format);
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            long length = new File(path).length();
            // The size is reported in whole KiB by integer division, so 5000 bytes gives 4. A
            // zero-length or missing file gives 0.
            long k = length != 0 ? length / 1024 : 0;
            map.put("fail_info", format + "," + k);
        }
        reportEvent("edit_change_channel", map);
    }

    public void logOverseaInit(App app) {
        // Registers a listener on AnalyticsManager, built from the app key, the events endpoint
        // (the server.events property plus "/log"), the channel, the version and the current
        // language, and then hands the app to AnalyticsTracker.initSdks.
        AnalyticsManager.getInstance().addListener(new AnalyticsPlugin.PluginBuilder()
                .withAppKey("ae_oversea")
                .withUrl(System.getProperty("server.events", "https://stat.service.example") + "/log")
                .withChannel(app.getChannel())
                .withVersionCode((long) app.getVersionCode())
                .withVersionName(app.getVersionName())
                .withLanguage(MediaUtils.getCurrentLocale().getLanguage())
                .build());
        AnalyticsTracker.initSdks(app);
    }

    public void reportPage(String page) {
        // Only the page name is forwarded, to AnalyticsTracker.logPlaceholder.
        AnalyticsTracker.logPlaceholder(page);
    }

    /**
     * The action is sent as given, even if null. The path key is added only when a path is
     * supplied.
     */
    public void logEditAction(String action, String path) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        if (path != null) {
            map.put("path", formatPath(path));
        }
        reportEvent("edit_action", map);
    }

    public void logClassEvent(String event, Class<?> clz) {
        // Forwards the event name and class to AnalyticsTracker.registerEventClass; no map is
        // built.
        AnalyticsTracker.registerEventClass(event, clz);
    }


    public void logSetRingH5(String action, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        // A null action is replaced with a fixed fallback label, while a null name is sent as is.
        map.put("where", action == null ? "未知" : action);
        reportEvent("set_ring_h5", map);
    }

    /**
     * Sends a separate event for each non-null entry, skipping nulls, so an array of three actions
     * gives up to three events. A null array throws.
     */
    public void logAudioActions(String[] actions, boolean isAudio) {
        String event = isAudio ? "edit_audio_actions" : "edit_video_actions";
        for (String action : actions) {
            if (action == null) continue;
            Map<String, Object> map = new HashMap<>();
            map.put("action", action);
            reportEvent(event, map);
        }
    }

    public void logVideoActions() {
        Map<String, Object> map = new HashMap<>();
        // Unlike most parameters in this class, the value here is the Integer 1, not a string.
        map.put("more_video_action", 1);
        reportEvent("edit_video_actions", map);
    }

    public void logCancelSubs(int paymentState, int acknowledgementState, String isAutoRenewing) {
        // Each state number gets a "#" prefix, so 1 becomes "#1". The map is sized for its three
        // entries.
        Map<String, Object> map = new HashMap<>(3);
        map.put("paymentState", "#" + paymentState);
        map.put("acknowledgementState", "#" + acknowledgementState);
        map.put("autoRenewing", isAutoRenewing);
        reportEvent("cancel_subs", map);
    }

    /**
     * file_count is always sent, and file_type only when a path is given. The action is put in
     * even when it is null.
     */
    public void logOpenBySystem(String action, String path, int fileCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_count", fileCount + "");
        if (path != null) {
            map.put("file_type", formatPath(path));
        }
        map.put("action", action);
        reportEvent("open_by_system", map);
    }


    public void logPermission(String permission, boolean isGrated) {
        if (permission == null) return;
        Map<String, Object> map = new HashMap<>();
        // The permission name itself becomes the parameter key, with "agree" or "reject" as its
        // value, so each permission shows up as its own key.
        map.put(permission, isGrated ? "agree" : "reject");
        reportEvent("normal_permissions", map);
    }

    public void logAdStatus(String where, String status) {
        if (where == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("ad_status", status);
        // The event name is built from the location, so "splash" is reported as the event
        // "ad_splash". A null location drops the event.
        reportEvent("ad_" + where, map);
    }

    public void logSetRing(String form, String path, int type, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("form", form);
        // The ring type gets a leading underscore, so 2 becomes "_2".
        map.put("_ring_type", "_" + type);
        map.put("result", success ? "success" : "fail");
        map.put("path", formatPath(path));
        reportEvent("set_ring", map);
    }

    public void logRingtone(String where, String h5Path) {
        Map<String, Object> map = new HashMap<>();
        // A null location falls back to the same fixed label used in logSetRingH5.
        map.put("where", where == null ? "未知" : where);
        map.put("view_path", h5Path);
        reportEvent("ringtone", map);
    }

    // reports the number of days since first install, or -1 if unknown
    public void logAppAge(Context context, String event, String action, String label, int value) {
        // The age stays -1 if the package lookup fails. Otherwise it is the elapsed milliseconds
        // divided by 86,400,000 and truncated, so 3.5 days gives 3. The age is what gets passed as
        // the event value.
        int age = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = info.firstInstallTime;
            long delta = System.currentTimeMillis() - firstInstallTime;
            age = (int) (delta / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.getInstance().logEventWithValue(event, action, label, age);
    }

    public void logAdImpression(String event, String page, String placement, int stickyCount) {
        // Only the event, page and placement are forwarded to AnalyticsManager.logNormalEvent.
        AnalyticsManager.getInstance().logNormalEvent(event, page, placement);
    }


    public void logAppStart(App app) {
        // Forwards the app object to AnalyticsTracker.initAnalytics.
        AnalyticsTracker.initAnalytics(app);
    }


    // the flag marks a failed handling
    public void logHandleFile(String engine, String action, boolean failed, String path) {
        Map<String, Object> map = new HashMap<>();
        // A null engine name becomes an empty string; the action and path are sent as given.
        map.put("handle_by", engine == null ? "" : engine);
        map.put("handle_action", action);
        map.put("result", failed?"fail":"success");
        // A null path is reported through formatPath's null marker rather than being left out.
        map.put("path", formatPath(path));
        reportEvent("handle_file", map);
    }

    public void logAdDismiss(String fromSource, int styleIndex) {
        // Only the source string is forwarded, as the event name for
        // AnalyticsManager.logSimpleEvent.
        AnalyticsManager.getInstance().logSimpleEvent(fromSource);
    }
}
