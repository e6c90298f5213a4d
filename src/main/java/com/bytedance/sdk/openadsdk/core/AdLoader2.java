/*
 * Builds and sends this SDK's network requests for ad loading, event and bid uploads, dislike
 * feedback, splash configuration and template configuration, and turns the server replies into
 * callbacks or result objects. loadAd moves work off the main looper into requestAd. requestAd
 * either parses a bid markup string already held by the slot, or builds a body through
 * buildRequestBody (fed by buildSlotInfo, buildBaseParams and buildDeviceExtra) and posts it
 * asynchronously. Replies pass through parseResponseWrapper, which can decrypt a nested payload,
 * and then through AdResponse parsing. Loaded bundles go to the callback, to the shared AdCache
 * and to image preloading, while AdRequestCounters, LoadStats and NetReport record each outcome.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.bykv.vk.openvk.component.video.api.common.VideoApiKeys;
import com.bykv.vk.openvk.component.video.api.format.TextFormat;
import com.bytedance.JProtect;
import com.bytedance.sdk.component.adexpress.template.model.TemplateConfig;
import com.bytedance.sdk.component.adexpress.template.model.TemplateInfo;
import com.bytedance.sdk.component.adexpress.template.store.TemplateStore;
import com.bytedance.sdk.component.embedapplog.PangleEncryptUtils;
import com.bytedance.sdk.component.image.ImageListener;
import com.bytedance.sdk.component.image.ImageResult;
import com.bytedance.sdk.component.image.ResultType;
import com.bytedance.sdk.component.image.ThreadMode;
import com.bytedance.sdk.component.net.NetResponse;
import com.bytedance.sdk.component.net.callback.NetCallback;
import com.bytedance.sdk.component.net.request.GetRequest;
import com.bytedance.sdk.component.net.request.NetCall;
import com.bytedance.sdk.component.net.request.PostRequest;
import com.bytedance.sdk.component.net.tools.HeaderFieldKeys;
import com.bytedance.sdk.component.net.tools.SlotFieldKeys;
import com.bytedance.sdk.component.thread.NamedRunnable;
import com.bytedance.sdk.component.utils.DigestUtils;
import com.bytedance.sdk.component.utils.EncryptUtils;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.cache.AdCache;
import com.bytedance.sdk.openadsdk.common.CommonParams;
import com.bytedance.sdk.openadsdk.core.block.BlockList;
import com.bytedance.sdk.openadsdk.core.callback.SafeAdCallback;
import com.bytedance.sdk.openadsdk.core.model.AdBundle;
import com.bytedance.sdk.openadsdk.core.model.AdItem;
import com.bytedance.sdk.openadsdk.core.model.BidInfo;
import com.bytedance.sdk.openadsdk.core.model.CallbackKeys;
import com.bytedance.sdk.openadsdk.core.model.ImageInfo;
import com.bytedance.sdk.openadsdk.core.model.LoadStats;
import com.bytedance.sdk.openadsdk.core.model.ModelKeys;
import com.bytedance.sdk.openadsdk.core.model.RequestOptions;
import com.bytedance.sdk.openadsdk.core.model.ResponseKeys;
import com.bytedance.sdk.openadsdk.core.model.SlotKeys;
import com.bytedance.sdk.openadsdk.core.model.SplashConfig;
import com.bytedance.sdk.openadsdk.core.model.TimingListener;
import com.bytedance.sdk.openadsdk.core.security.SignatureHeaders;
import com.bytedance.sdk.openadsdk.core.settings.InitChecker;
import com.bytedance.sdk.openadsdk.core.settings.SdkSettings;
import com.bytedance.sdk.openadsdk.core.settings.SettingsManager;
import com.bytedance.sdk.openadsdk.core.settings.SlotSettings;
import com.bytedance.sdk.openadsdk.core.text.table.KeyTable;
import com.bytedance.sdk.openadsdk.core.video.support.VideoKeys;
import com.bytedance.sdk.openadsdk.image.ImageLoadCallback;
import com.bytedance.sdk.openadsdk.image.ImageLoader;
import com.bytedance.sdk.openadsdk.multipro.prefs.MultiPrefs;
import com.bytedance.sdk.openadsdk.network.NetManager;
import com.bytedance.sdk.openadsdk.report.net.NetReport;
import com.bytedance.sdk.openadsdk.request.UrlProcessor;
import com.bytedance.sdk.openadsdk.stats.AdEvent;
import com.bytedance.sdk.openadsdk.stats.EventLogger;
import com.bytedance.sdk.openadsdk.stats.UploadResult;
import com.bytedance.sdk.openadsdk.stats.net.AdRequestCounters;
import com.bytedance.sdk.openadsdk.stats.net.UploadStats;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.RequestUtils;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;
import com.bytedance.sdk.openadsdk.utils.TimePoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetApi for AdEvent. The synchronous calls (fetchTemplateConfig, requestBidAd,
 * uploadEvents) return results directly, and the others report through callbacks or only log.
 */
public class AdLoader2 implements NetApi<AdEvent> {
    /**
     * Held from construction and used for device JSON, network info, token storage and debug
     * logging; buildDeviceExtra separately reads SdkContainer.getContext() for package and display
     * data.
     */
    private final Context context;

    AdLoader2(Context context) {
        this.context = context;
    }

    /**
     * Returns null rather than an empty array for a null or empty list, so that
     * buildFilterRequest's put of this value leaves the filter-id key out of the payload instead
     * of sending an empty array.
     */
    private JSONArray buildFilterIds(List<FilterWord> filterWords) {
        if (filterWords == null || filterWords.isEmpty()) {
            return null;
        }
        JSONArray ids = new JSONArray();
        for (FilterWord fw : filterWords) {
            ids.put(fw.getId());
        }
        return ids;
    }

    /**
     * Collects app-level fields shared by every ad request, plus per-slot SDK and adapter details.
     * Exceptions are swallowed, so a failure midway returns only the fields added before it.
     */
    public static JSONObject buildBaseParams(AdSlot slot) {
        JSONObject params = new JSONObject();
        try {
            SdkSettings initializer = SdkContainer.getSettings();
            params.put(ModelKeys.decode(""), initializer.getAppData());
            params.put(ModelKeys.decode(""), DeviceUtils.getDeviceType());
            params.put(ModelKeys.decode(""), GlobalInfo.getInstance().getAppId());
            params.put(ModelKeys.decode(""), GlobalInfo.getInstance().getAppName());
            params.put(ModelKeys.decode(""), SdkContainer.getSettings().getSdkData());
            params.put(ModelKeys.decode(""), GlobalInfo.getInstance().getPluginVersion());
            // SlotExtras is keyed by the numeric code id, so the String code id is parsed with
            // Integer.valueOf; a non-numeric id throws, the outer catch takes it, and the keyword
            // and user-data fields below are then never added.
            if (slot != null && SlotExtras.extras.containsKey(Integer.valueOf(slot.getCodeId()))) {
                SlotExtras sdkInfo = SlotExtras.extras.get(Integer.valueOf(slot.getCodeId()));
                if (sdkInfo != null) {
                    params.put(ModelKeys.decode(""), sdkInfo.getName());
                    params.put(ModelKeys.decode(""), sdkInfo.getVersion());
                    params.put(ModelKeys.decode(""), sdkInfo.getAdapterName());
                    params.put(ModelKeys.decode(""), sdkInfo.getAdapterVersion());
                }
            }
            // putIfNotEmpty drops null or empty values, so keywords and merged user data only
            // appear when present; mergeUserData can return null or an empty string when nothing
            // is set.
            putIfNotEmpty(params, ModelKeys.decode(""), GlobalInfo.getInstance().getKeywords());
            putIfNotEmpty(params, ModelKeys.decode(""), mergeUserData(slot));
        } catch (Exception e) {
            /* ignore */
        }
        return params;
    }

    /**
     * Builds the single slot object placed in the request's slot array; i is the ad type code that
     * the caller passes in. Exceptions are swallowed and the partly filled object is returned.
     */
    private JSONObject buildSlotInfo(AdSlot adSlot, int i, RequestOptions options) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(SlotKeys.decode(""), adSlot.getCodeId());
            obj.put(SlotKeys.decode(""), i);
            // The nested object is created only if at least one of the three fields is non-empty.
            // Inside it, ext is checked only for null, so an empty ext string is still written
            // when ad id or creative id caused the object to be built.
            if (!TextUtils.isEmpty(adSlot.getAdId()) || !TextUtils.isEmpty(adSlot.getCreativeId()) || !TextUtils.isEmpty(adSlot.getExt())) {
                JSONObject advanceObj = new JSONObject();
                if (!TextUtils.isEmpty(adSlot.getAdId())) {
                    advanceObj.put(SlotFieldKeys.decode(""), adSlot.getAdId());
                }
                if (!TextUtils.isEmpty(adSlot.getCreativeId())) {
                    advanceObj.put(SlotFieldKeys.decode(""), adSlot.getCreativeId());
                }
                if (adSlot.getExt() != null) {
                    advanceObj.put(SlotFieldKeys.decode(""), adSlot.getExt());
                }
                obj.put(SlotFieldKeys.decode(""), advanceObj);
            }
            // Render type 1 sends the integer image size and type 2 sends the float express-view
            // size. Any other render type is written without a size. With no options the slot
            // defaults to type 1 with the image size.
            if (options != null) {
                obj.put(SlotFieldKeys.decode(""), options.renderType);
                switch (options.renderType) {
                    case 1:
                        putSizeArray(obj, SlotFieldKeys.decode(""), adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight());
                        break;
                    case 2:
                        putFloatSizeArray(obj, SlotFieldKeys.decode(""), adSlot.getExpressViewAcceptedWidth(), adSlot.getExpressViewAcceptedHeight());
                        break;
                }
            } else {
                obj.put(SlotFieldKeys.decode(""), 1);
                putSizeArray(obj, SlotFieldKeys.decode(""), adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight());
            }
            // Each slot also carries the ids and versions of locally stored templates for this
            // code id, as built by buildTemplateArray; a null result removes the key.
            obj.put(SlotFieldKeys.decode(""), buildTemplateArray(adSlot.getCodeId()));
            obj.put(SlotFieldKeys.decode(""), AdSlot.getPosition(i));
            obj.put(SlotFieldKeys.decode(""), adSlot.isSupportDeepLink());
            // The native flag is set for any slot with a positive native ad type, and always for
            // ad type 5 even when the native type is 0.
            if (adSlot.getNativeAdType() > 0 || i == 5) {
                obj.put(SlotFieldKeys.decode(""), true);
            }
            // The requested count is clamped to the range 1..3, and types 7 and 8 always ask for
            // 1. For example, a count of 0 gives 1, 5 on type 1 gives 3, and 4 on type 7 gives 1.
            // When options carry extraParams the raw slot count is used instead, so 5 stays 5 and
            // 0 stays 0.
            int adCount = adSlot.getAdCount();
            int i2 = adCount < 1 ? 1 : adCount;
            if (i == 7 || i == 8) {
                i2 = 1;
            } else if (i2 > 3) {
                i2 = 3;
            }
            if (options != null && options.extraParams != null) {
                i2 = adSlot.getAdCount();
            }
            obj.put(SlotFieldKeys.decode(""), i2);
            // Only banner slots (type 1) add the rotation object with the rotate flag, interval
            // and order.
            if (i == 1) {
                JSONObject bannerObj = new JSONObject();
                bannerObj.put(SlotFieldKeys.decode(""), adSlot.getIsRotateBanner());
                bannerObj.put(SlotFieldKeys.decode(""), adSlot.getRotateTime());
                bannerObj.put(SlotFieldKeys.decode(""), adSlot.getRotateOrder());
                obj.put(SlotFieldKeys.decode(""), bannerObj);
            }
        } catch (Exception e) {
            /* ignore */
        }
        return obj;
    }

    /**
     * Assembles the full ad request and returns it already encrypted. The plain body holds the
     * type-specific value, optional adapter and bidding data, the track id, device, app and slot
     * data, extra params, a second-resolution timestamp and a digest over timestamp, code id and
     * track id. EncryptUtils.encrypt wraps that body, and two plain fields are added to the
     * wrapper. A throwable before encryption returns the empty object created at the start.
     */
    @JProtect
    @Keep
    private JSONObject buildRequestBody(AdSlot adSlot, RequestOptions options, int i) {
        JSONObject renderJson = new JSONObject();
        try {
            JSONObject bodyJson = new JSONObject();
            // A caller-supplied track id is reused so the request can be matched to the caller's
            // own records; otherwise a new one is generated for each request.
            String trackId = (options == null || TextUtils.isEmpty(options.trackId)) ? RequestUtils.newTrackId() : options.trackId;
            // Only one type-specific value is sent, chosen by ad type: the reward value for 7, the
            // full-screen value for 8, the splash value for 3. Each is sent only when options
            // exist and the value is positive.
            if (i == 7) {
                if (options != null && options.rewardValue > 0) {
                    bodyJson.put(KeyTable.BodyKeys.decode(""), options.rewardValue);
                }
            } else if (i == 8) {
                if (options != null && options.fullScreenValue > 0) {
                    bodyJson.put(KeyTable.BodyKeys.decode(""), options.fullScreenValue);
                }
            } else if (i == 3 && options != null && options.splashValue > 0) {
                bodyJson.put(KeyTable.BodyKeys.decode(""), options.splashValue);
            }
            // Has its own catch, so a failure reading adapter name or version skips only that
            // block and the rest of the body is still built.
            try {
                String adnName = SdkContainer.getSettings().getAdnName();
                String adnVersion = SdkContainer.getSettings().getAdnVersion();
                if (adnName != null && adnVersion != null) {
                    JSONObject adnObj = new JSONObject();
                    adnObj.put(KeyTable.BodyKeys.decode(""), adnName);
                    adnObj.put(KeyTable.BodyKeys.decode(""), adnVersion);
                    bodyJson.put(KeyTable.BodyKeys.decode(""), adnObj);
                }
            } catch (Throwable th) {
                /* ignore */
            }
            // Bidding requests add the slot's tokens, the bid type and level from that code id's
            // SlotSettings, and the slot's link id.
            if (adSlot != null && adSlot.getBiddingTokens() != null) {
                bodyJson.put(KeyTable.BodyKeys.decode(""), adSlot.getBiddingTokens());
                SlotSettings slotSettings = SettingsManager.get().getSlotSettings(adSlot.getCodeId());
                bodyJson.put(KeyTable.BodyKeys.decode(""), slotSettings.bidType);
                bodyJson.put(KeyTable.BodyKeys.decode(""), slotSettings.bidLevel);
                bodyJson.put(KeyTable.BodyKeys.decode(""), adSlot.getLinkId());
            }
            bodyJson.put(KeyTable.BodyKeys.decode(""), trackId);
            bodyJson.put(KeyTable.BodyKeys.decode(""), KeyTable.BodyKeys.decode(""));
            bodyJson.put(KeyTable.BodyKeys.decode(""), KeyTable.BodyKeys.decode(""));
            bodyJson.put(KeyTable.BodyKeys.decode(""), buildDeviceExtra());
            JSONObject deviceJson = DeviceUtils.toDeviceJson(this.context, true);
            bodyJson.put(KeyTable.BodyKeys.decode(""), deviceJson);
            bodyJson.put(KeyTable.BodyKeys.decode(""), buildBaseParams(adSlot));
            bodyJson.put(KeyTable.BodyKeys.decode(""), RequestUtils.getUserAgent());
            bodyJson.put(KeyTable.BodyKeys.decode(""), KeyTable.BodyKeys.decode(""));
            JSONArray slotArray = new JSONArray();
            slotArray.put(buildSlotInfo(adSlot, i, options));
            bodyJson.put(KeyTable.BodyKeys.decode(""), slotArray);
            putExtraParams(bodyJson, options);
            // The timestamp is whole seconds, e.g. 12,345,678 ms becomes 12,345. The same value
            // feeds the digest below, so both must come from this one reading.
            long timestampSeconds = System.currentTimeMillis() / 1000;
            bodyJson.put(KeyTable.BodyKeys.decode(""), timestampSeconds);
            // The digest input is the plain concatenation of timestamp, code id and track id, e.g.
            // 12345, "901" and "abc" give "12345901abc". If the code id or track id is null, an
            // empty string is digested instead.
            StringBuilder hashBuilder = new StringBuilder();
            if (adSlot.getCodeId() != null && trackId != null) {
                hashBuilder.append(timestampSeconds);
                hashBuilder.append(adSlot.getCodeId());
                hashBuilder.append(trackId);
            }
            bodyJson.put(KeyTable.BodyKeys.decode(""), DigestUtils.digest(hashBuilder.toString()));
            // The plain body is replaced by its encrypted form here, so every field must be in
            // bodyJson before this line; only the two wrapper fields below are added afterwards.
            renderJson = EncryptUtils.encrypt(bodyJson);
            renderJson.put(KeyTable.BodyKeys.decode(""), KeyTable.BodyKeys.decode(""));
            renderJson.put(KeyTable.BodyKeys.decode(""), 1);
        } catch (Throwable th2) {
            /* ignore */
        }
        return renderJson;
    }

    private void reportAdEvent(long duration, String codeId, int adType, AdResponse adResponse, int code, String message) {
    }

    /**
     * Handles the reply for slots that carry bidding tokens. It uses AdResponse.parse, which
     * builds a bundle of BidInfo entries rather than full ads. It does not touch AdCache,
     * AdRequestCounters or the request's NetReport, and it hands a fresh LoadStats to the
     * callback. Timing is written into the slot's extras map only when recordTiming is set.
     */
    private void sendBidRequest(AdSlot adSlot, final RequestOptions options, PostRequest request, final Map<String, Object> extras, final boolean recordTiming, final TimePoint timing, final NetApi.AdCallback callback) {
        request.enqueue(new NetCallback() {
            @Override
            public void onResponse(NetCall call, NetResponse response) {
                if (recordTiming) {
                    extras.put(CallbackKeys.decode(""), timing);
                }
                if (response != null && response.isSuccess()) {
                    try {
                        JSONObject responseJson = new JSONObject(response.getBody());
                        if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
                            RequestUtils.debugLog(CallbackKeys.decode(""), responseJson.toString(), AdLoader2.this.context);
                        }
                        // A null unwrapped body only comes from a null input, which cannot happen
                        // here, but the check keeps the generic -1 error path uniform with
                        // requestAd.
                        JSONObject unwrappedBody = AdLoader2.this.parseResponseWrapper(responseJson);
                        if (unwrappedBody == null) {
                            callback.onError(-1, ErrorMessages.get(-1));
                            return;
                        }
                        AdResponse adResponse = AdResponse.parse(unwrappedBody, adSlot, options);
                        // 20000 is the server's success result. Since this path always has bidding
                        // tokens, parse returns a non-null bundle, even an empty one when the
                        // reply lists no bids.
                        if (adResponse.resultCode == 20000) {
                            if (adResponse.adModel == null) {
                                callback.onError(-1, ErrorMessages.get(-1));
                                return;
                            }
                            adResponse.adModel.setRawJson(unwrappedBody.toString());
                            callback.onAdLoaded(adResponse.adModel, new LoadStats());
                            // Image preloading starts only after the caller has the bundle, so
                            // slow image fetches never delay onAdLoaded.
                            AdLoader2.this.reportTrackingUrls(adResponse.adModel);
                        } else if (!SdkContainer.getSettings().allowsRawErrorCodes() && adResponse.resultCode == 40029) {
                            callback.onError(-100, ErrorMessages.get(-100));
                        } else {
                            callback.onError(adResponse.resultCode, adResponse.resultMessage);
                        }
                    } catch (Throwable e) {
                        Logger.info(CallbackKeys.decode(""), CallbackKeys.decode(""), e);
                        callback.onError(-1, ErrorMessages.get(-1));
                    }
                } else if (response != null) {
                    // A reply that is not an HTTP success passes the transport's own code and
                    // message to the callback.
                    callback.onError(response.getCode(), response.getMessage());
                } else {
                    callback.onError(-1, ErrorMessages.get(-1));
                }
            }

            @Override
            public void onFailure(NetCall call, IOException e) {
                // On failure the extras map gets the raw time value rather than the TimePoint that
                // onResponse stores.
                TimePoint now = TimePoint.now();
                if (recordTiming) {
                    extras.put(VideoApiKeys.decode(""), now.time);
                }
                if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
                    RequestUtils.debugLog(VideoApiKeys.decode(""), e != null ? e.getMessage() : null, AdLoader2.this.context);
                }
                // All transport failures here are reported as 601; unlike the main path, a socket
                // timeout is not mapped to 602.
                callback.onError(601, e != null ? e.getMessage() : "");
            }
        });
    }

    /**
     * Preloads images for each ad in the bundle that has no cached material: icon, logo, every
     * listed image and the video cover. Null or empty ad lists are ignored. The empty-string url
     * in the first two calls makes loadImage fall through to its ImageInfo branch.
     */
    private void reportTrackingUrls(AdBundle adBundle) {
        List<AdItem> ads = adBundle.getAds();
        if (ads != null && ads.size() != 0) {
            for (int i = 0; i < ads.size(); i++) {
                AdItem adItem = ads.get(i);
                if (adItem != null && adItem.getCachedMaterial() == null) {
                    loadImage("", 0, 0, adItem.getIcon(), adItem);
                    loadImage("", 0, 0, adItem.getLogo(), adItem);
                    List<ImageInfo> images = adItem.getImages();
                    if (images != null && images.size() > 0) {
                        for (int i2 = 0; i2 < images.size(); i2++) {
                            loadPreviewImage(adItem, images.get(i2));
                        }
                    }
                    if (adItem.getVideo() != null) {
                        loadImage(adItem.getVideo().getCoverUrl(), adItem.getVideo().getCoverWidth(), adItem.getVideo().getCoverHeight(), null, adItem);
                    }
                }
            }
        }
    }

    /**
     * Requests one listed image as a bitmap on the IO thread. The listener only logs success or
     * failure, and ImageLoadCallback receives the ad and url. A null image returns after the log
     * line.
     */
    private void loadPreviewImage(final AdItem adItem, ImageInfo image) {
        Logger.info(SlotFieldKeys.decode(""), SlotFieldKeys.decode(""));
        if (image == null) {
            return;
        }
        ImageLoader.from(image).resultType(ResultType.BITMAP).load(new ImageLoadCallback(adItem, image.getUrl(), new ImageListener() {
            @Override
            public void onFailed(int code, String message, Throwable th) {
                Logger.info(ModelKeys.decode(""), ModelKeys.decode(""));
            }

            @Override
            public void onSuccess(ImageResult result) {
                Logger.info(ModelKeys.decode(""), ModelKeys.decode(""));
            }
        }), ThreadMode.IO);
    }

    /**
     * Logs one load event for the first ad when stats are enabled. It records the offset of the
     * request from the client start (only when clientStart is positive), response minus request,
     * bid price, parse minus response, a cache flag and, for one ad type name, a playable flag.
     * For example, clientStart 1000, request 1200, response 1500 and parse 1550 give 200, 300 and
     * 50, and the event duration is 550; without a client start the duration is 0.
     */
    private void reportStats(RequestOptions options, TimePoint requestTime, TimePoint responseTime, int bidPrice, TimePoint parsedTime, AdItem adItem, String adTypeName, boolean fromCache) {
        if (SdkContainer.getSettings().isStatsEnabled()) {
            JSONObject extraJson = new JSONObject();
            long networkMs = 0;
            try {
                if (!(options == null || options.clientStart.time <= 0)) {
                    extraJson.put(VideoApiKeys.decode(""), requestTime.elapsedSince(options.clientStart));
                    networkMs = parsedTime.elapsedSince(options.clientStart);
                }
                extraJson.put(VideoApiKeys.decode(""), responseTime.elapsedSince(requestTime));
                extraJson.put(VideoApiKeys.decode(""), bidPrice);
                extraJson.put(VideoApiKeys.decode(""), parsedTime.elapsedSince(responseTime));
                if (fromCache) {
                    extraJson.put(VideoApiKeys.decode(""), true);
                }
                if (adTypeName.equals(VideoApiKeys.decode(""))) {
                    extraJson.put(VideoApiKeys.decode(""), adItem.isPlayable() ? 1 : 0);
                }
                EventLogger.logEvent(adItem, adTypeName, VideoApiKeys.decode(""), networkMs, extraJson);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The generic failure path: the callback gets -1 first, then LoadStats records -1 and is
     * submitted. Callers return right after this.
     */
    private void failAndRelease(NetApi.AdCallback callback, LoadStats statsModel) {
        callback.onError(-1, ErrorMessages.get(-1));
        statsModel.setErrorCode(-1);
        LoadStats.submit(statsModel);
    }

    private void failSplash(NetApi.SplashCallback callback) {
        callback.onError(-1, ErrorMessages.get(-1));
    }

    /**
     * A non-empty url wins and is loaded at the given size, capped to the screen dimensions.
     * Otherwise the ImageInfo is used. With neither, nothing is loaded.
     */
    private void loadImage(String url, int width, int height, ImageInfo image, AdItem adItem) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.from(url).width(width).height(height).maxWidth(ScreenUtils.getScreenWidth(SdkContainer.getContext())).maxHeight(ScreenUtils.getScreenHeight(SdkContainer.getContext())).resultType(ResultType.BITMAP).load(new ImageLoadCallback(adItem, url, null), ThreadMode.IO);
        } else if (image != null) {
            ImageLoader.from(image).resultType(ResultType.BITMAP).load(new ImageLoadCallback(adItem, image.getUrl(), null), ThreadMode.IO);
        }
    }

    /**
     * Each header is added in its own try, so one rejected header does not stop the rest. The
     * user-agent header is added after the map entries on every call, even when the map is null.
     */
    private void applyHeaders(Map<String, String> map, PostRequest request) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    request.addHeader(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    Logger.warn(HeaderFieldKeys.decode(""), HeaderFieldKeys.decode(""), e.getMessage());
                }
            }
        }
        try {
            request.addHeader(HeaderFieldKeys.decode(""), RequestUtils.getUserAgent());
        } catch (Exception e2) {
            Logger.warn(HeaderFieldKeys.decode(""), HeaderFieldKeys.decode(""), e2.getMessage());
        }
    }

    /**
     * Copies caller extraParams into the body under one key; buildSlotInfo also checks extraParams
     * to decide whether to skip clamping the ad count.
     */
    private void putExtraParams(JSONObject jSONObject, RequestOptions options) {
        if (options != null && options.extraParams != null) {
            try {
                jSONObject.put(ModelKeys.decode(""), options.extraParams);
            } catch (Exception e) {}
        }
    }

    /**
     * Unlike putSizeArray, zero sizes are accepted (only negatives are dropped). Floats are
     * truncated toward zero, so 320.9 by 50.2 becomes 320 by 50, and the result is a one-element
     * array holding that size object.
     */
    private void putFloatSizeArray(JSONObject jSONObject, String str, float f, float f2) {
        if (f >= 0.0f && f2 >= 0.0f) {
            JSONObject jSONObject2 = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            try {
                jSONObject2.put(HeaderFieldKeys.decode(""), (int) f);
                jSONObject2.put(HeaderFieldKeys.decode(""), (int) f2);
                jSONArray.put(jSONObject2);
                jSONObject.put(str, jSONArray);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a one-element array of one size object only when both sides are positive, so an unset
     * 0x0 image size leaves the key out.
     */
    private void putSizeArray(JSONObject json, String key, int width, int height) {
        if (width > 0 && height > 0) {
            JSONObject sizeObj = new JSONObject();
            JSONArray sizeArray = new JSONArray();
            try {
                sizeObj.put(VideoApiKeys.decode(""), width);
                sizeObj.put(VideoApiKeys.decode(""), height);
                sizeArray.put(sizeObj);
                json.put(key, sizeArray);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips null and empty strings so optional fields are omitted rather than sent blank.
     */
    private static void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        }
    }

    /**
     * Does work only in debug builds. It writes a marker field into a nested object of the
     * caller's payload and posts that payload to the test URL with the same encoding choice as
     * uploadEvents; the reply is only logged. uploadEvents calls it after its own request has been
     * sent, so the marker never reaches the real upload. The nested lookup throws if that object
     * is missing, and that throw is logged.
     */
    @JProtect
    @Keep
    private void applyEncryption(JSONObject jSONObject, boolean z) {
        JSONObject encryptedBody;
        if (GlobalInfo.getInstance().isDebug()) {
            try {
                jSONObject.getJSONObject(SlotKeys.decode("")).put(SlotKeys.decode(""), SlotKeys.decode(""));
            } catch (Exception e) {
                Logger.warn(SlotKeys.decode(""), SlotKeys.decode(""), e.getMessage());
            }
            PostRequest request = NetManager.getInstance().getClient().newPostRequest();
            request.setUrl(RequestUtils.getTestUrl());
            if (z) {
                // The payload's toString always produces at least "{}", so gzipCompress does not
                // return null here and the length read is reached with a real array.
                byte[] encryptedData = gzipCompress(jSONObject.toString());
                byte[] encrypted = PangleEncryptUtils.encrypt(encryptedData, encryptedData.length);
                if (encrypted != null) {
                    Map<String, String> encryptHeaders = buildEncryptHeaders();
                    applyHeaders(encryptHeaders, request);
                    request.setBytes(SlotKeys.decode(""), encrypted);
                } else {
                    Logger.error(SlotKeys.decode(""), SlotKeys.decode(""));
                    encryptedBody = EncryptUtils.encrypt(jSONObject);
                    // Falls back to the plain payload when the encrypted object is null or empty,
                    // so a body is always sent; buildHeaderMap then adds its second header only
                    // when that body is non-empty.
                    if (!isNotEmpty(encryptedBody)) {
                        encryptedBody = jSONObject;
                    }
                    Map<String, String> buildHeaderMap = buildHeaderMap(encryptedBody);
                    applyHeaders(buildHeaderMap, request);
                    request.setJsonString(encryptedBody.toString(), SdkContainer.getSettings().isGzipEnabled());
                }
            } else {
                encryptedBody = EncryptUtils.encrypt(jSONObject);
                if (!isNotEmpty(encryptedBody)) {
                    encryptedBody = jSONObject;
                }
                Map<String, String> buildHeaderMap2 = buildHeaderMap(encryptedBody);
                applyHeaders(buildHeaderMap2, request);
                request.setJsonString(encryptedBody.toString(), SdkContainer.getSettings().isGzipEnabled());
            }
            request.enqueue(new NetCallback() {
                @Override
                public void onResponse(NetCall call, NetResponse response) {
                    if (response == null || !response.isSuccess()) {
                        Logger.info(CallbackKeys.decode(""), CallbackKeys.decode(""));
                    } else {
                        Logger.debug(CallbackKeys.decode(""), CallbackKeys.decode(""), response.getBody());
                    }
                }

                @Override
                public void onFailure(NetCall call, IOException e) {
                    Logger.debug(CallbackKeys.decode(""), CallbackKeys.decode(""), e.getMessage());
                }
            });
        }
    }

    /**
     * Merges two JSON arrays of objects: one from GlobalInfo and one from the slot. Entries are
     * identified by one string field, and slot entries win on a clash. For slot [{k:a},{k:b}] and
     * global [{k:b},{k:c}], the result is [{k:a},{k:b},{k:c}] with the slot's b kept. With a null
     * slot the global value (or "") is returned, and when either side is empty the other is
     * returned unchanged.
     */
    private static String mergeUserData(AdSlot adSlot) {
        String serverData = GlobalInfo.getInstance().getUserData();
        if (adSlot == null) {
            return TextUtils.isEmpty(serverData) ? "" : serverData;
        }
        String localData = adSlot.getUserData();
        if (TextUtils.isEmpty(serverData)) {
            return localData;
        }
        if (TextUtils.isEmpty(localData)) {
            return serverData;
        }
        Set<String> existingKeys = new HashSet<>();
        JSONArray localArray;
        // If the slot string is not a JSON array, or any element is not an object, the whole slot
        // value is dropped and only the global data is returned.
        try {
            localArray = new JSONArray(localData);
            int length = localArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = localArray.getJSONObject(i);
                if (item != null) {
                    // Entries without the field add null to the set, so once any slot entry lacks
                    // it, global entries that also lack it are not appended.
                    existingKeys.add(item.optString(HeaderFieldKeys.decode(""), null));
                }
            }
        } catch (Throwable th) {
            return serverData;
        }
        // If the global string fails to parse midway, the return is the original slot string, not
        // the partly extended array, because localData is reassigned only after the loop
        // completes.
        try {
            JSONArray serverArray = new JSONArray(serverData);
            int length2 = serverArray.length();
            for (int i = 0; i < length2; i++) {
                JSONObject item2 = serverArray.getJSONObject(i);
                if (item2 != null && !existingKeys.contains(item2.optString(HeaderFieldKeys.decode(""), null))) {
                    localArray.put(item2);
                }
            }
            localData = localArray.toString();
        } catch (Throwable th) {
            /* ignore */
        }
        return localData;
    }

    /**
     * Headers for the compressed, byte-encrypted body variant; this map always holds exactly one
     * entry.
     */
    private Map<String, String> buildEncryptHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""));
        return headers;
    }

    /**
     * Lists id and version for every template stored under this code id. It returns null when
     * there are no ids or when an exception is logged. Ids whose template is missing from the
     * store are skipped, so the array can be empty even when ids exist.
     */
    public static JSONArray buildTemplateArray(String codeId) {
        try {
            Set<String> templateIds = TemplateStore.getTemplateIds(codeId);
            if (templateIds != null && templateIds.size() != 0) {
                JSONArray resultArray = new JSONArray();
                for (String templateId : templateIds) {
                    TemplateInfo templateModel = TemplateStore.getTemplate(templateId);
                    if (templateModel != null) {
                        JSONObject templateJson = new JSONObject();
                        templateJson.put(VideoKeys.decode(""), templateModel.getId());
                        templateJson.put(VideoKeys.decode(""), templateModel.getVersion());
                        resultArray.put(templateJson);
                    }
                }
                return resultArray;
            }
        } catch (Exception e) {
            Log.e(VideoKeys.decode(""), VideoKeys.decode(""), e);
            return null;
        }
        return null;
    }

    /**
     * Builds the dislike payload: one user-info object with fixed fields, the current time in
     * milliseconds, the slot id and the filter word ids, wrapped in a one-element array. The
     * encrypted token block is added only when the dislike-encryption setting is on and both token
     * and adnType are non-empty. Because the outer put comes last, any exception, such as a token
     * that is not a JSON object, returns an empty object.
     */
    @JProtect
    @Keep
    private JSONObject buildFilterRequest(String slotId, List<FilterWord> filterWords, String token, String adnType) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put(SlotFieldKeys.decode(""), SlotFieldKeys.decode(""));
            userInfo.put(SlotFieldKeys.decode(""), System.currentTimeMillis());
            userInfo.put(SlotFieldKeys.decode(""), SlotFieldKeys.decode(""));
            userInfo.put(SlotFieldKeys.decode(""), slotId);
            userInfo.put(SlotFieldKeys.decode(""), buildFilterIds(filterWords));
            if (SettingsManager.get().isDislikeEncrypted() && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(adnType)) {
                JSONObject filterObj = new JSONObject(token);
                userInfo.put(SlotFieldKeys.decode(""), EncryptUtils.encrypt(filterObj).toString());
                userInfo.put(SlotFieldKeys.decode(""), 1);
                userInfo.put(SlotFieldKeys.decode(""), adnType);
            }
            JSONArray userArray = new JSONArray();
            userArray.put(userInfo);
            requestBody.put(SlotFieldKeys.decode(""), userArray);
        } catch (Exception e) {
            /* ignore */
        }
        return requestBody;
    }

    /**
     * Runs one ad load on the current thread. The gates run in order: SDK preparation; init
     * readiness (1000); request permission (-16, recorded in stats as 1001); null callback;
     * code-id block list (-8, no stats). The first two gates report only when a callback exists.
     * After the gates, a slot with bid markup is parsed locally, and any other slot goes to the
     * network path.
     */
    @JProtect
    @Keep
    private void requestAd(final AdSlot adSlot, final RequestOptions options, final int i, final NetApi.AdCallback callback) {
        SdkRuntime.prepare();
        final LoadStats statsModel = new LoadStats();
        statsModel.setAdSlot(adSlot);
        if (!InitChecker.isReady()) {
            if (callback != null) {
                callback.onError(1000, KeyTable.HeaderKeys.decode(""));
                statsModel.setErrorCode(1000);
                LoadStats.submit(statsModel);
            }
            return;
        }
        if (!SdkContainer.getSettings().isRequestAllowed()) {
            if (callback != null) {
                callback.onError(-16, ErrorMessages.get(-16));
                statsModel.setErrorCode(1001);
                LoadStats.submit(statsModel);
            }
            return;
        }
        if (callback == null) {
            return;
        }
        // A blocked code id fails before any request is built and is not submitted to LoadStats,
        // unlike the earlier gates.
        if (isAdBlocked(adSlot.getCodeId())) {
            callback.onError(-8, ErrorMessages.get(-8));
            return;
        }
        // Bid markup path: the slot already carries the server reply, so nothing is sent. Load
        // type 2 and the raw markup go into LoadStats. The markup is unwrapped and parsed like a
        // network reply, then filter ids and the token are stored. On success the bundle goes to
        // the callback, the cache and image preloading. No AdRequestCounters are touched here.
        if (!TextUtils.isEmpty(adSlot.getBidAdm())) {
            statsModel.setLoadType(2);
            statsModel.setResponse(adSlot.getBidAdm());
            if (Logger.isDebug()) {
                Logger.debug(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode("") + TextFormat.format(adSlot.getBidAdm()));
            }
            if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
                RequestUtils.debugLog(KeyTable.HeaderKeys.decode(""), adSlot.getBidAdm(), this.context);
            }
            try {
                JSONObject renderJson = parseResponseWrapper(new JSONObject(adSlot.getBidAdm()));
                if (renderJson == null) {
                    failAndRelease(callback, statsModel);
                    return;
                }
                AdResponse adResponse = AdResponse.parseWithBid(renderJson, adSlot, options, statsModel);
                statsModel.setFilterIds(adResponse.filterIds);
                // The response token is saved on every parsed reply, including non-success
                // results, before the result code is checked.
                TokenStore.save(this.context, adResponse.token);
                if (adResponse.resultCode == 20000) {
                    if (adResponse.adModel == null) {
                        failAndRelease(callback, statsModel);
                        return;
                    }
                    if (adResponse.adModel.getAds() != null && adResponse.adModel.getAds().size() > 0) {
                        EventLogger.logAdmLoad(adResponse.adModel.getAds().get(0), RequestUtils.getAdTypeName(i));
                    }
                    // The unwrapped JSON is attached to the bundle before the callback, so the
                    // caller can read the raw reply inside onAdLoaded.
                    adResponse.adModel.setRawJson(renderJson.toString());
                    callback.onAdLoaded(adResponse.adModel, statsModel);
                    Map<String, AdItem> adMap = AdBundle.toMap(adResponse.adModel);
                    if (adMap != null) {
                        AdCache.getInstance().putAll(adMap);
                    }
                    reportTrackingUrls(adResponse.adModel);
                    return;
                }
                callback.onError(adResponse.resultCode, adResponse.resultMessage);
                statsModel.setErrorCode(adResponse.resultCode);
                LoadStats.submit(statsModel);
            } catch (Throwable th) {
                Logger.info(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""), th);
                failAndRelease(callback, statsModel);
            }
            return;
        }
        // buildRequestBody already holds the encrypted body; this is the exact string sent and
        // signed below.
        JSONObject requestBody = buildRequestBody(adSlot, options, i);
        if (requestBody == null) {
            callback.onError(-9, ErrorMessages.get(-9));
            statsModel.setErrorCode(-9);
            LoadStats.submit(statsModel);
            return;
        }
        if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
            RequestUtils.debugLog(KeyTable.HeaderKeys.decode(""), requestBody.toString(), this.context);
        }
        String defaultType = VideoKeys.decode("");
        // Bidding slots use a different endpoint path. The URL is built before processing, and the
        // signature below is computed over this unprocessed URL.
        String url = RequestUtils.buildUrl(adSlot.getBiddingTokens() != null ? KeyTable.HeaderKeys.decode("") : defaultType, true);
        PostRequest request = NetManager.getInstance().getClient().newPostRequest();
        final NetReport report = new NetReport();
        try {
            String processedUrl = UrlProcessor.process(request, url);
            request.setUrl(processedUrl);
            report.url(processedUrl);
        } catch (Exception e) {
        }
        // The body is set before the report captures headers. The signature and user-agent headers
        // are added afterwards, so the report records the header set as it stood at this point.
        request.setJsonString(requestBody.toString(), SdkContainer.getSettings().isGzipEnabled());
        report.headers(request.getHeaders()).start();
        Map<String, String> signHeaders = SignatureHeaders.create(url, requestBody.toString());
        if (signHeaders != null && signHeaders.size() > 0) {
            for (String key : signHeaders.keySet()) {
                try {
                    request.addHeader(key, signHeaders.get(key));
                } catch (Exception e2) {
                    Logger.error(KeyTable.HeaderKeys.decode(""), e2.getMessage());
                }
            }
        }
        try {
            request.addHeader(VideoKeys.decode(""), RequestUtils.getUserAgent());
        } catch (Exception e3) {
        }
        // The timing start is the moment just before enqueue. In debug builds it is also written
        // into the slot's extras map, if the slot has one, so the caller can read request timing.
        final TimePoint timing = TimePoint.now();
        final Map<String, Object> extras = adSlot.getRequestExtraMap();
        boolean recordTiming = GlobalInfo.getInstance().isDebug() && extras != null;
        if (recordTiming) {
            extras.put(VideoKeys.decode(""), timing);
        }
        // Bidding slots hand off to sendBidRequest and never reach the counters and report logic
        // of the callback below.
        if (adSlot.getBiddingTokens() != null) {
            sendBidRequest(adSlot, options, request, extras, recordTiming, timing, callback);
            return;
        }
        final boolean shouldRecord = recordTiming;
        // Each reply branch ends with AdRequestCounters.flush and a NetReport submit. An HTTP
        // success counts as success and total at once, and the later branches split it further
        // into server errors, parse errors or filled.
        request.enqueue(new NetCallback() {
            @Override
            public void onResponse(NetCall call, NetResponse response) {
                System.currentTimeMillis();
                report.end();
                if (shouldRecord) {
                    extras.put(HeaderFieldKeys.decode(""), timing);
                }
                if (response != null) {
                    NetReport finalReport;
                    if (response.isSuccess()) {
                        AdRequestCounters.success.incrementAndGet();
                        AdRequestCounters.total.incrementAndGet();
                        try {
                            TimePoint responseTime = TimePoint.now();
                            String content = response.getBody();
                            JSONObject responseJson = new JSONObject(content);
                            if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
                                RequestUtils.debugLog(HeaderFieldKeys.decode(""), responseJson.toString(), AdLoader2.this.context);
                            }
                            statsModel.setResponse(content);
                            // Branches after the HTTP success: an unwrap failure (-1, server
                            // error); a non-20000 result (mapped error, server error); a missing
                            // bundle (-1, parse error); otherwise a load. All of them submit the
                            // report as successful because the transport itself succeeded.
                            JSONObject unwrappedBody = AdLoader2.this.parseResponseWrapper(responseJson);
                            if (unwrappedBody == null) {
                                AdLoader2.this.failAndRelease(callback, statsModel);
                                AdLoader2.this.reportAdEvent(response.getDuration(), adSlot.getCodeId(), i, null, -1, HeaderFieldKeys.decode(""));
                                AdRequestCounters.serverErrors.incrementAndGet();
                                AdRequestCounters.flush();
                                report.success(true).code(response.getCode()).responseBody(content).submit();
                                return;
                            }
                            AdResponse adResponse = AdResponse.parseWithBid(unwrappedBody, adSlot, options, statsModel);
                            statsModel.setFilterIds(adResponse.filterIds);
                            TokenStore.save(AdLoader2.this.context, adResponse.token);
                            if (adResponse.resultCode != 20000) {
                                statsModel.setErrorCode(adResponse.resultCode);
                                // As in sendBidRequest, 40029 becomes -100 unless raw codes are
                                // allowed; the stats record keeps the server's original code
                                // either way.
                                if (!SdkContainer.getSettings().allowsRawErrorCodes() && adResponse.resultCode == 40029) {
                                    callback.onError(-100, ErrorMessages.get(-100));
                                } else {
                                    callback.onError(adResponse.resultCode, adResponse.resultMessage);
                                }
                                LoadStats.submit(statsModel);
                                AdLoader2.this.reportAdEvent(response.getDuration(), adSlot.getCodeId(), i, adResponse, adResponse.resultCode, String.valueOf(adResponse.resultType));
                                AdRequestCounters.serverErrors.incrementAndGet();
                                AdRequestCounters.flush();
                                report.success(true).code(response.getCode()).responseBody(content).submit();
                                return;
                            }
                            if (adResponse.adModel == null) {
                                AdLoader2.this.failAndRelease(callback, statsModel);
                                AdLoader2.this.reportAdEvent(response.getDuration(), adSlot.getCodeId(), i, adResponse, -1, HeaderFieldKeys.decode(""));
                                AdRequestCounters.parseErrors.incrementAndGet();
                                AdRequestCounters.flush();
                                report.success(true).code(response.getCode()).responseBody(content).submit();
                                return;
                            }
                            adResponse.adModel.setRawJson(unwrappedBody.toString());
                            // The listener receives four points: request start, response received,
                            // bid price and parse done; reportStats gets the same values below.
                            TimePoint parsedTime = TimePoint.now();
                            if (options != null) {
                                TimingListener listener = options.timingListener;
                                if (listener != null) {
                                    listener.onTiming(timing, responseTime, adResponse.bidPrice, parsedTime);
                                }
                            }
                            // The caller gets the bundle before caching and preloading, so AdCache
                            // is filled only after onAdLoaded returns.
                            callback.onAdLoaded(adResponse.adModel, statsModel);
                            AdLoader2.this.reportTrackingUrls(adResponse.adModel);
                            Map<String, AdItem> adMap = AdBundle.toMap(adResponse.adModel);
                            if (adMap != null) {
                                AdCache.getInstance().putAll(adMap);
                            }
                            // Stats and the filled counter are recorded only when the bundle has
                            // at least one ad, and only the first ad is logged.
                            if (adResponse.adModel.getAds() != null && !adResponse.adModel.getAds().isEmpty()) {
                                AdItem firstAd = adResponse.adModel.getAds().get(0);
                                String adTypeName = RequestUtils.getAdTypeName(i);
                                boolean fromCache = adResponse.adModel.isFromCache();
                                AdLoader2.this.reportStats(options, timing, responseTime, adResponse.bidPrice, parsedTime, firstAd, adTypeName, fromCache);
                                AdRequestCounters.filled.incrementAndGet();
                            }
                            AdRequestCounters.flush();
                            report.success(true).code(response.getCode()).responseBody(content).submit();
                            return;
                        } catch (Throwable th) {
                            Logger.info(HeaderFieldKeys.decode(""), HeaderFieldKeys.decode(""), th);
                            AdLoader2.this.failAndRelease(callback, statsModel);
                            AdLoader2.this.reportAdEvent(response.getDuration(), adSlot.getCodeId(), i, null, -1, HeaderFieldKeys.decode(""));
                            AdRequestCounters.parseErrors.incrementAndGet();
                            AdRequestCounters.flush();
                            finalReport = report.success(response.isSuccess()).code(response.getCode()).responseBody(response.getBody()).errorMessage(th.getMessage());
                        }
                    } else {
                        // HTTP-level failure: the transport code and message go straight to the
                        // callback and into stats. The counters add an HTTP error, a failure and a
                        // total, and the error is recorded by code and message.
                        int errorCode = response.getCode();
                        String errorMessage = response.getMessage();
                        callback.onError(errorCode, errorMessage);
                        statsModel.setErrorCode(errorCode);
                        LoadStats.submit(statsModel);
                        AdLoader2.this.reportAdEvent(response.getDuration(), adSlot.getCodeId(), i, null, errorCode, errorMessage);
                        AdRequestCounters.httpErrors.incrementAndGet();
                        AdRequestCounters.failed.incrementAndGet();
                        AdRequestCounters.total.incrementAndGet();
                        AdRequestCounters.recordError(errorCode, errorMessage);
                        AdRequestCounters.flush();
                        finalReport = report.success(false).code(errorCode).errorMessage(errorMessage).responseBody(response.getBody());
                    }
                    finalReport.submit();
                }
            }

            @Override
            public void onFailure(NetCall call, IOException e) {
                report.end();
                String msg = e != null ? e.getMessage() : "";
                TimePoint timer = TimePoint.now();
                if (shouldRecord) {
                    extras.put(KeyTable.HeaderKeys.decode(""), timer.time);
                }
                if (SdkContainer.getSettings().isDebugLogEnabled() && LogConfig.getInstance().getLevel() == 1) {
                    RequestUtils.debugLog(KeyTable.HeaderKeys.decode(""), e != null ? e.getMessage() : null, AdLoader2.this.context);
                }
                int errorCode = (e == null || !(e instanceof SocketTimeoutException)) ? 601 : 602;
                NetApi.AdCallback adCallback = callback;
                if (adCallback != null) {
                    adCallback.onError(errorCode, msg);
                }
                Logger.debug(ResponseKeys.decode(""), ResponseKeys.decode(""), Integer.valueOf(errorCode));
                statsModel.setErrorCode(errorCode);
                LoadStats.submit(statsModel);
                AdLoader2.this.reportAdEvent(timer.elapsedSince(timing), adSlot.getCodeId(), i, null, errorCode, msg);
                AdRequestCounters.failed.incrementAndGet();
                AdRequestCounters.total.incrementAndGet();
                AdRequestCounters.networkErrors.incrementAndGet();
                AdRequestCounters.recordError(errorCode, msg);
                AdRequestCounters.flush();
                report.errorMessage(msg).success(false).submit();
            }
        });
    }

    /**
     * Builds the device and app extras object: tag, channel, package name and versions, APK path,
     * extra data, common params, whole seconds since SDK init, network info, a foreground flag and
     * display rotation. The seconds truncate, e.g. init at 10,000 ms and now at 75,500 ms give 65.
     */
    @JProtect
    @Keep
    private JSONObject buildDeviceExtra() {
        JSONObject extra = new JSONObject();
        try {
            extra.put(KeyTable.HeaderKeys.decode(""), GlobalInfo.getInstance().getAppTag());
            extra.put(KeyTable.HeaderKeys.decode(""), GlobalInfo.getInstance().getAppChannel());
            putAppExtras(extra);
            Context appContext = SdkContainer.getContext();
            // Stays empty when there is no application context or the path lookup throws; the key
            // is written either way.
            String apkPath = "";
            if (appContext != null) {
                try {
                    apkPath = appContext.getPackageResourcePath();
                } catch (Throwable th) {
                    Logger.error(SlotKeys.decode(""), SlotKeys.decode("") + th.getMessage());
                }
            }
            extra.put(KeyTable.HeaderKeys.decode(""), apkPath);
            extra.put(KeyTable.HeaderKeys.decode(""), GlobalInfo.getInstance().getExtraData());
            extra.put(KeyTable.HeaderKeys.decode(""), CommonParams.getExtra());
            extra.put(KeyTable.HeaderKeys.decode(""), (System.currentTimeMillis() - SdkRuntime.getInitTime()) / 1000);
            extra.put(KeyTable.HeaderKeys.decode(""), DeviceUtils.getNetworkInfo(this.context));
            extra.put(KeyTable.HeaderKeys.decode(""), SdkRuntime.isForeground() ? 1 : 0);
            if (appContext != null) {
                // The display rotation constants 0, 90, 180 and 270 degrees (values 0..3) are sent
                // as 1, 3, 2 and 4, so 90 degrees gives 3. The value is wrapped in a one-element
                // array, and an unknown value gives 0.
                int rot = ((WindowManager) appContext.getSystemService(KeyTable.HeaderKeys.decode(""))).getDefaultDisplay().getRotation();
                int degree = 0;
                switch (rot) {
                    case 0:
                        degree = 1;
                        break;
                    case 1:
                        degree = 3;
                        break;
                    case 2:
                        degree = 2;
                        break;
                    case 3:
                        degree = 4;
                        break;
                }
                extra.put(KeyTable.HeaderKeys.decode(""), new JSONArray().put(degree));
            }
        } catch (JSONException e) {
        }
        return extra;
    }

    /**
     * A global block returns true without logging. A block on this code id logs its reason with
     * the current time only when the reason is non-empty.
     */
    private boolean isAdBlocked(String codeId) {
        if (BlockList.isAllBlocked()) {
            return true;
        }
        if (!BlockList.isBlocked(codeId)) {
            return false;
        }
        String reason = BlockList.getBlockReason();
        if (!TextUtils.isEmpty(reason)) {
            EventLogger.logBlocked(reason, System.currentTimeMillis());
        }
        return true;
    }

    private boolean isNotEmpty(JSONObject obj) {
        return obj != null && obj.length() > 0;
    }

    /**
     * Always holds one fixed header. The second header is added only for a non-empty body, which
     * tells the server the body went through the JSON encryptor or its plain fallback.
     */
    private Map<String, String> buildHeaderMap(JSONObject jSONObject) {
        Map<String, String> map = new HashMap<>();
        map.put(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""));
        if (isNotEmpty(jSONObject)) {
            map.put(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""));
        }
        return map;
    }

    /**
     * Gzips the string and returns the bytes. Null or empty input returns null. The bytes are read
     * only after the gzip stream is closed, because closing writes the gzip trailer; reading
     * before that would give an incomplete stream. After a write error, whatever the close flushed
     * is still returned.
     */
    private byte[] gzipCompress(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        byte[] result = new byte[0];
        GZIPOutputStream gzipStream = null;
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(data.getBytes(KeyTable.BodyKeys.decode("")));
        } catch (IOException e) {
            Logger.error(KeyTable.BodyKeys.decode(""), e.toString());
        } finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException e2) {
                    Logger.error(KeyTable.BodyKeys.decode(""), e2.toString());
                }
            }
            if (byteStream != null) {
                result = byteStream.toByteArray();
                try {
                    byteStream.close();
                } catch (IOException e3) {
                    Logger.error(KeyTable.BodyKeys.decode(""), e3.toString());
                }
            }
        }
        return result;
    }

    /**
     * Compares one string field of the reply to a fixed value, ignoring case. A missing field
     * reads as an empty string and a null object gives false.
     */
    private boolean isFlagSet(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                return jSONObject.optString(KeyTable.HeaderKeys.decode("")).equalsIgnoreCase(KeyTable.HeaderKeys.decode(""));
            } catch (Throwable th) {
                return false;
            }
        }
        return false;
    }

    /**
     * Adds package name, version name and version code; an exception leaves the fields added so
     * far.
     */
    @JProtect
    @Keep
    private void putAppExtras(JSONObject jSONObject) {
        try {
            jSONObject.put(SlotKeys.decode(""), RequestUtils.getPackageName());
            jSONObject.put(SlotKeys.decode(""), RequestUtils.getVersionName());
            jSONObject.put(SlotKeys.decode(""), RequestUtils.getVersionCode());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the template config, from the stored copy while it is fresh or else from a blocking
     * GET. The saved time is in seconds; for example, saved at 1000, now 1300 and a limit of 600
     * give an age of 300, so the copy is used. A negative age, from a clock set back, forces a
     * fetch. An empty or unparseable stored copy also falls through to the network.
     */
    @Override
    public TemplateConfig fetchTemplateConfig() {
        if (!InitChecker.isReady()) {
            return null;
        }
        long elapsed = (System.currentTimeMillis() / 1000) - MultiPrefs.getLong(ModelKeys.decode(""), ModelKeys.decode(""), 0L);
        if (elapsed <= SdkContainer.getSettings().getTemplateCacheSeconds() && elapsed >= 0) {
            String templateJson = MultiPrefs.getString(ModelKeys.decode(""), ModelKeys.decode(""), "");
            try {
                if (!TextUtils.isEmpty(templateJson)) {
                    return TemplateConfig.parse(templateJson);
                }
            } catch (Exception e) {
                /* ignore */
            }
        }
        GetRequest getRequest = NetManager.getInstance().getClient().newGetRequest();
        try {
            getRequest.setUrl(UrlProcessor.process(getRequest, SdkContainer.getSettings().getTemplateUrl()));
        } catch (Exception e2) {
            Logger.error(ModelKeys.decode(""), e2.getMessage());
        }
        TemplateConfig parsedConfig = null;
        // execute waits for the reply, so callers must not invoke this on the main thread.
        NetResponse response = getRequest.execute();
        if (response != null) {
            try {
                if (response.isSuccess()) {
                    String responseBody = response.getBody();
                    // The time and body are stored only after parsing succeeds, so an unparseable
                    // reply is not cached and the next call fetches again.
                    parsedConfig = TemplateConfig.parse(responseBody);
                    MultiPrefs.putLong(ModelKeys.decode(""), ModelKeys.decode(""), Long.valueOf(System.currentTimeMillis() / 1000));
                    MultiPrefs.putString(ModelKeys.decode(""), ModelKeys.decode(""), responseBody);
                }
            } catch (Exception e3) {
                /* ignore */
            }
        }
        return parsedConfig;
    }

    /**
     * Posts an encrypted bid payload and waits for the reply. It returns null when the SDK is not
     * ready or the body is empty. Setup failures are recorded as failed with code 0. A null reply
     * returns without recording stats.
     */
    @Override
    public UploadResult requestBidAd(JSONObject requestBody) {
        long requestStartTime = System.currentTimeMillis();
        if (!InitChecker.isReady()) {
            return null;
        }
        if (requestBody == null || requestBody.length() <= 0) {
            return null;
        }
        JSONObject encryptedRequest = EncryptUtils.encrypt(requestBody);
        PostRequest request = NetManager.getInstance().getClient().newPostRequest();
        try {
            request.setJsonString(encryptedRequest.toString(), SdkContainer.getSettings().isGzipEnabled());
            request.setUrl(RequestUtils.buildApiUrl(HeaderFieldKeys.decode("")));
            request.addHeader(HeaderFieldKeys.decode(""), RequestUtils.getUserAgent());
        } catch (Throwable th) {
            UploadStats.record(UploadStats.BIDDING, false, 0, System.currentTimeMillis() - requestStartTime);
            return new UploadResult(false, 0, HeaderFieldKeys.decode(""), false);
        }
        NetResponse response = request.execute();
        String message = HeaderFieldKeys.decode("");
        int code = 0;
        boolean isSuccess = false;
        boolean isEmptyLabel;
        boolean parsed;
        try {
            if (response == null) {
                return new UploadResult(false, 0, message, false);
            }
            // Success needs an HTTP success with a body whose result code is 20000. A body code of
            // 60005 sets the fourth result field instead, and the message comes from the body.
            if (response.isSuccess() && !TextUtils.isEmpty(response.getBody())) {
                JSONObject bodyJson = new JSONObject(response.getBody());
                int resultCode = bodyJson.optInt(HeaderFieldKeys.decode(""), -1);
                message = bodyJson.optString(HeaderFieldKeys.decode(""), "");
                isSuccess = resultCode == 20000;
                isEmptyLabel = resultCode == 60005;
            } else {
                isSuccess = false;
                isEmptyLabel = false;
            }
            parsed = true;
        } catch (Throwable th) {
            isEmptyLabel = false;
            parsed = false;
        }
        // The HTTP code, and on HTTP failure its message, replace the defaults only when the body
        // step did not throw; after a throw the code stays 0 and the message stays at its default.
        if (parsed) {
            try {
                code = response.getCode();
                if (!response.isSuccess()) {
                    message = response.getMessage();
                }
            } catch (Throwable th) {
                /* ignore */
            }
        }
        UploadStats.record(UploadStats.BIDDING, isSuccess, code, System.currentTimeMillis() - requestStartTime);
        return new UploadResult(isSuccess, code, message, isEmptyLabel);
    }

    /**
     * Posts an event batch to the given URL and waits for the reply. z picks gzip plus byte
     * encryption, falling back to the JSON encryptor if that fails; otherwise the JSON encryptor
     * is used directly, with the plain body as a fallback when its output is empty. Success means
     * the reply's flag field matches. After reporting, the payload is mirrored by applyEncryption,
     * then stats are recorded. Any throwable returns code 509.
     */
    @Override
    @JProtect
    @Keep
    public UploadResult uploadEvents(JSONObject jSONObject, String str, boolean z) {
        try {
            long startTime = System.currentTimeMillis();
            if (!InitChecker.isReady()) {
                return null;
            }
            PostRequest request = NetManager.getInstance().getClient().newPostRequest();
            request.setUrl(str);
            if (z) {
                byte[] encryptedData = gzipCompress(jSONObject.toString());
                byte[] encrypted = PangleEncryptUtils.encrypt(encryptedData, encryptedData.length);
                if (encrypted != null) {
                    Map<String, String> encryptHeaders = buildEncryptHeaders();
                    applyHeaders(encryptHeaders, request);
                    request.setBytes(KeyTable.HeaderKeys.decode(""), encrypted);
                } else {
                    Logger.error(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""));
                    JSONObject requestBody = EncryptUtils.encrypt(jSONObject);
                    if (!isNotEmpty(requestBody)) {
                        requestBody = jSONObject;
                    }
                    Map<String, String> headerMap = buildHeaderMap(requestBody);
                    applyHeaders(headerMap, request);
                    request.setJsonString(requestBody.toString(), SdkContainer.getSettings().isGzipEnabled());
                }
            } else {
                JSONObject requestBody2 = EncryptUtils.encrypt(jSONObject);
                if (!isNotEmpty(requestBody2)) {
                    requestBody2 = jSONObject;
                }
                Map<String, String> headerMap2 = buildHeaderMap(requestBody2);
                applyHeaders(headerMap2, request);
                request.setJsonString(requestBody2.toString(), SdkContainer.getSettings().isGzipEnabled());
            }
            NetReport report = new NetReport();
            report.url(str).headers(request.getHeaders()).start();
            NetResponse response = request.execute();
            boolean isSuccess = false;
            if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getBody())) {
                isSuccess = isFlagSet(new JSONObject(response.getBody()));
            }
            String message = VideoKeys.decode("");
            int code = response != null ? response.getCode() : 0;
            boolean isSuccess2;
            // The fourth result field is true exactly when the flag check failed but the HTTP code
            // is 200; in that case a second fixed message replaces the transport message.
            if (!isSuccess && code == 200) {
                message = VideoKeys.decode("");
                isSuccess2 = true;
            } else {
                if (response != null && response.getMessage() != null) {
                    message = response.getMessage();
                }
                isSuccess2 = false;
            }
            // With no reply the report uses NetReport.NO_RESPONSE instead of the 0 returned in the
            // result.
            report.success(response != null && response.isSuccess()).responseBody(response != null ? response.getBody() : null).code(response == null ? NetReport.NO_RESPONSE : code).errorMessage(response != null ? response.getMessage() : null).submit();
            applyEncryption(jSONObject, z);
            UploadStats.record(UploadStats.UPLOAD, isSuccess, code, System.currentTimeMillis() - startTime);
            return new UploadResult(isSuccess, code, message, isSuccess2);
        } catch (Throwable th) {
            Logger.info(KeyTable.HeaderKeys.decode(""), KeyTable.HeaderKeys.decode(""), th);
            return new UploadResult(false, 509, KeyTable.HeaderKeys.decode(""), false);
        }
    }

    /**
     * Wraps the callback in SafeAdCallback before any work. On the main looper the load is posted
     * to the SDK handler so that building and signing the request stay off the UI thread; on any
     * other thread it runs inline.
     */
    @Override
    public void loadAd(final AdSlot adSlot, final RequestOptions options, final int i, NetApi.AdCallback callback) {
        final NetApi.AdCallback safeCallback = new SafeAdCallback(callback);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkRuntime.getHandler().post(new NamedRunnable(VideoKeys.decode("")) {
                @Override
                public void run() {
                    AdLoader2.this.requestAd(adSlot, options, i, safeCallback);
                }
            });
        } else {
            requestAd(adSlot, options, i, safeCallback);
        }
    }

    /**
     * Fire-and-forget GET to the given URL; the reply body or error is only logged.
     */
    @Override
    public void reportLog(String str) {
        GetRequest getRequest = NetManager.getInstance().getClient().newGetRequest();
        getRequest.setUrl(str);
        getRequest.enqueue(new NetCallback() {
            @Override
            public void onResponse(NetCall call, NetResponse response) {
                Logger.debug(KeyTable.HeaderKeys.decode(""), response.getBody());
            }

            @Override
            public void onFailure(NetCall call, IOException e) {
                Logger.debug(KeyTable.HeaderKeys.decode(""), e.toString());
            }
        });
    }

    /**
     * Posts dislike feedback built by buildFilterRequest, encrypted and set as a plain string
     * body. The caller gets no result; the outcome is only written to a NetReport, which records
     * the encrypted body.
     */
    @Override
    public void sendDislike(String slotId, List<FilterWord> filterWords, String token, String adnType) {
        if (!InitChecker.isReady()) {
            return;
        }
        JSONObject requestBody = buildFilterRequest(slotId, filterWords, token, adnType);
        if (requestBody != null) {
            PostRequest request = NetManager.getInstance().getClient().newPostRequest();
            String url = RequestUtils.buildApiUrl(SlotFieldKeys.decode(""));
            String bodyStr = EncryptUtils.encrypt(requestBody).toString();
            request.setUrl(url);
            request.setBody(bodyStr);
            final NetReport report = new NetReport();
            report.url(url).requestBody(bodyStr).start();
            request.enqueue(new NetCallback() {
                @Override
                public void onResponse(NetCall call, NetResponse response) {
                    if (response != null) {
                        report.success(response.isSuccess()).code(response.getCode()).errorMessage(response.getMessage()).responseBody(response.getBody()).submit();
                    } else {
                        report.success(false).code(NetReport.NO_RESPONSE).submit();
                    }
                }

                @Override
                public void onFailure(NetCall call, IOException e) {
                    report.success(false).errorMessage(e != null ? e.getMessage() : null).submit();
                }
            });
        }
    }

    /**
     * Posts an encrypted splash request. Without init it reports 1000 if a callback exists, and a
     * null body or null callback does nothing. The callback gets the parsed SplashResponse only
     * for result 20000 with a config. Every other outcome ends in onError, including HTTP failure,
     * an empty body, JSON errors and other result codes.
     */
    @Override
    public void fetchSplashConfig(JSONObject jSONObject, final NetApi.SplashCallback splashCallback) {
        if (!InitChecker.isReady()) {
            if (splashCallback != null) {
                splashCallback.onError(1000, HeaderFieldKeys.decode(""));
            }
        } else if (jSONObject != null && splashCallback != null) {
            JSONObject encryptedRequest = EncryptUtils.encrypt(jSONObject);
            final NetReport report = new NetReport();
            PostRequest request = NetManager.getInstance().getClient().newPostRequest();
            try {
                String processedUrl = UrlProcessor.process(request, RequestUtils.buildApiUrl(HeaderFieldKeys.decode("")));
                request.setUrl(processedUrl);
                report.url(processedUrl);
            } catch (Exception e) {
                Logger.error(HeaderFieldKeys.decode(""), e.getMessage());
            }
            request.setBody(encryptedRequest.toString());
            report.headers(request.getHeaders()).start();
            request.enqueue(new NetCallback() {
                @Override
                public void onResponse(NetCall call, NetResponse response) {
                    if (response != null) {
                        // For an HTTP failure the transport message is used when non-empty; an
                        // HTTP success with an empty body uses the stock message for -2. Both pass
                        // the HTTP code.
                        if (!response.isSuccess() || TextUtils.isEmpty(response.getBody())) {
                            report.success(response.isSuccess()).responseBody(response.getBody()).code(response.getCode()).errorMessage(response.getMessage()).submit();
                            String defaultMsg = ErrorMessages.get(-2);
                            int errCode = response.getCode();
                            String errMsg = !response.isSuccess() && !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : defaultMsg;
                            splashCallback.onError(errCode, errMsg);
                            return;
                        }
                        report.success(true).code(response.getCode()).responseBody(response.getBody()).submit();
                        try {
                            JSONObject json = new JSONObject(response.getBody());
                            int code = json.optInt(KeyTable.HeaderKeys.decode(""), -1);
                            String data = json.optString(KeyTable.HeaderKeys.decode(""));
                            String decrypted = null;
                            // Result code 3 marks an encrypted data field. If decryption yields
                            // text that parses as JSON, that object replaces the outer one;
                            // otherwise the outer object is parsed as is.
                            if (code == 3) {
                                decrypted = EncryptUtils.decrypt(data);
                            }
                            if (!TextUtils.isEmpty(decrypted)) {
                                try {
                                    json = new JSONObject(decrypted);
                                } catch (Throwable th) {
                                }
                            }
                            SplashResponse adResp = SplashResponse.parse(json);
                            int resultCode = adResp.code;
                            if (resultCode != 20000) {
                                splashCallback.onError(resultCode, ErrorMessages.get(resultCode));
                                return;
                            }
                            if (adResp.config == null) {
                                AdLoader2.this.failSplash(splashCallback);
                                return;
                            }
                            splashCallback.onSuccess(adResp);
                            return;
                        } catch (JSONException e) {
                            Logger.error(KeyTable.HeaderKeys.decode(""), e.getMessage());
                        }
                    } else {
                        report.success(false).code(NetReport.NO_RESPONSE).submit();
                    }
                    AdLoader2.this.failSplash(splashCallback);
                }

                @Override
                public void onFailure(NetCall call, IOException e) {
                    String message = e != null ? e.getMessage() : "";
                    report.success(false).errorMessage(message).submit();
                    // Transport failures always use -2, with the exception message or an empty
                    // string.
                    splashCallback.onError(-2, message);
                }
            });
        }
    }

    /**
     * Fire-and-forget JSON POST to the given URL; the reply body or error is only logged.
     */
    @Override
    public void reportJson(JSONObject json, String url) {
        PostRequest request = NetManager.getInstance().getClient().newPostRequest();
        request.setUrl(url);
        request.setJson(json);
        request.enqueue(new NetCallback() {
            @Override
            public void onResponse(NetCall call, NetResponse response) {
                Logger.debug(VideoApiKeys.decode(""), response.getBody());
            }

            @Override
            public void onFailure(NetCall call, IOException e) {
                Logger.debug(VideoApiKeys.decode(""), e.toString());
            }
        });
    }

    /**
     * Unwraps a server reply. If the result code is 3, the data field is decrypted first.
     * Non-empty data that parses as JSON becomes the returned object, with the outer message
     * copied into it. Empty data, or data that fails to parse, returns the input unchanged. Null
     * input returns null.
     */
    public JSONObject parseResponseWrapper(JSONObject jSONObject) {
        if (jSONObject == null) {
            return jSONObject;
        }
        JSONObject unwrapped = jSONObject;
        try {
            int resultCode = jSONObject.optInt(ResponseKeys.decode(""), -1);
            String data = jSONObject.optString(ResponseKeys.decode(""));
            String messageStr = jSONObject.optString(ResponseKeys.decode(""), "");
            if (resultCode == 3) {
                data = EncryptUtils.decrypt(data);
            }
            if (!TextUtils.isEmpty(data)) {
                try {
                    unwrapped = new JSONObject(data);
                } catch (Throwable th) {
                    return jSONObject;
                }
                try {
                    unwrapped.put(ResponseKeys.decode(""), messageStr);
                } catch (Throwable th2) {
                }
            }
            return unwrapped;
        } catch (Exception e) {
            return jSONObject;
        }
    }

    /**
     * Parsed reply header fields plus the ad bundle; the two factories differ in how the bundle is
     * built.
     */
    public static class AdResponse {
        public final AdBundle adModel;
        /**
         * Passed to the timing listener and to reportStats.
         */
        final int bidPrice;
        /**
         * The second value of AdParser's result; it is null from parse and whenever AdParser
         * returns null.
         */
        final ArrayList<Integer> filterIds;
        final long startTime;
        final String token;
        final String traceId;
        /**
         * 20000 means success to every caller in this class.
         */
        final int resultCode;
        final long endTime;
        final String resultMessage;
        final int resultType;

        private AdResponse(String token, int bidPrice, int resultCode, String resultMessage, int resultType, String traceId, AdBundle adBundle, long startTime, long endTime, ArrayList<Integer> list) {
            this.bidPrice = bidPrice;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.traceId = traceId;
            this.adModel = adBundle;
            this.token = token;
            this.resultType = resultType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.filterIds = list;
        }

        /**
         * Reads the header fields, then hands full ad parsing to AdParser. The first value of
         * AdParser's pair is the bundle, which gets the reply's fetch time, and the second is the
         * filter-id list. A null pair gives a null bundle, which callers treat as a -1 failure.
         */
        public static AdResponse parseWithBid(JSONObject jSONObject, AdSlot adSlot, RequestOptions options, LoadStats statsModel) {
            String token = jSONObject.optString(ResponseKeys.decode(""));
            int bidPrice = jSONObject.optInt(ResponseKeys.decode(""));
            long startTime = jSONObject.optLong(ResponseKeys.decode(""));
            long endTime = jSONObject.optLong(ResponseKeys.decode(""));
            int resultCode = jSONObject.optInt(ResponseKeys.decode(""));
            String resultMsg = jSONObject.optString(ResponseKeys.decode(""));
            String traceId = jSONObject.optString(ResponseKeys.decode(""));
            int resultType = jSONObject.optInt(ResponseKeys.decode(""));
            Pair pair = AdParser.parse(jSONObject, adSlot, options, statsModel);
            if (pair != null && pair.first != null) {
                ((AdBundle) pair.first).setFetchTime(jSONObject.optLong(ResponseKeys.decode("")));
            }
            if (pair == null) {
                return new AdResponse(token, bidPrice, resultCode, resultMsg, resultType, traceId, null, startTime, endTime, null);
            }
            return new AdResponse(token, bidPrice, resultCode, resultMsg, resultType, traceId, (AdBundle) pair.first, startTime, endTime, (ArrayList) pair.second);
        }

        /**
         * Reads the same header fields. Only for slots with bidding tokens does it build a bundle,
         * with one BidInfo per object in the reply's bid array; a missing array gives an empty
         * bundle. Without tokens the bundle is null.
         */
        public static AdResponse parse(JSONObject jSONObject, AdSlot adSlot, RequestOptions options) {
            String token = jSONObject.optString(ResponseKeys.decode(""));
            int bidPrice = jSONObject.optInt(ResponseKeys.decode(""));
            long startTime = jSONObject.optLong(ResponseKeys.decode(""));
            long endTime = jSONObject.optLong(ResponseKeys.decode(""));
            int resultCode = jSONObject.optInt(ResponseKeys.decode(""));
            String resultMsg = jSONObject.optString(ResponseKeys.decode(""));
            String traceId = jSONObject.optString(ResponseKeys.decode(""));
            int resultType = jSONObject.optInt(ResponseKeys.decode(""));
            if (adSlot != null && adSlot.getBiddingTokens() != null) {
                JSONArray camList = jSONObject.optJSONArray(ResponseKeys.decode(""));
                AdBundle adBundle = new AdBundle();
                if (camList != null) {
                    for (int i = 0; i < camList.length(); i++) {
                        JSONObject camObj = camList.optJSONObject(i);
                        if (camObj != null) {
                            String bidId = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            String bidAdId = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            String bidAdType = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            JSONArray impTrackingArray = camObj.optJSONArray(KeyTable.HeaderKeys.decode(""));
                            JSONArray clickTrackingArray = camObj.optJSONArray(KeyTable.HeaderKeys.decode(""));
                            String bidPriceStr = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            String bidPriceType = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            JSONArray adIdArray = camObj.optJSONArray(KeyTable.HeaderKeys.decode(""));
                            String loseUrl = camObj.optString(KeyTable.HeaderKeys.decode(""));
                            BidInfo bidModel = new BidInfo();
                            bidModel.setBidId(bidId);
                            bidModel.setAdId(bidAdId);
                            bidModel.setAdType(bidAdType);
                            bidModel.setPrice(bidPriceStr);
                            bidModel.setPriceType(bidPriceType);
                            bidModel.setLoseUrl(loseUrl);
                            // Id and tracking lists are copied entry by entry with optString, so
                            // each entry becomes a string, and a null entry or nested value is
                            // converted rather than skipped.
                            if (adIdArray != null) {
                                List<String> adIds = new ArrayList<>();
                                for (int j = 0; j < adIdArray.length(); j++) {
                                    adIds.add(adIdArray.optString(j));
                                }
                                bidModel.setAdIds(adIds);
                            }
                            if (impTrackingArray != null) {
                                List<String> impUrls = new ArrayList<>();
                                for (int j2 = 0; j2 < impTrackingArray.length(); j2++) {
                                    impUrls.add(impTrackingArray.optString(j2));
                                }
                                bidModel.setImpressionUrls(impUrls);
                            }
                            if (clickTrackingArray != null) {
                                List<String> clickUrls = new ArrayList<>();
                                for (int j3 = 0; j3 < clickTrackingArray.length(); j3++) {
                                    clickUrls.add(clickTrackingArray.optString(j3));
                                }
                                bidModel.setClickUrls(clickUrls);
                            }
                            adBundle.addBid(bidModel);
                        }
                    }
                }
                return new AdResponse(token, bidPrice, resultCode, resultMsg, resultType, traceId, adBundle, startTime, endTime, null);
            }
            return new AdResponse(token, bidPrice, resultCode, resultMsg, resultType, traceId, null, startTime, endTime, null);
        }
    }

    /**
     * Splash reply: result code, success flag and config.
     */
    public static class SplashResponse {
        public final int code;
        public final boolean success;
        public final SplashConfig config;

        private SplashResponse(int code, boolean isSuccess, SplashConfig splash) {
            this.code = code;
            this.success = isSuccess;
            this.config = splash;
        }

        /**
         * Returns null only for null input. A config object is always created, even when the
         * nested object is absent, so callers see a default-valued config in that case. A
         * throwable while setting fields leaves the fields set before it.
         */
        public static SplashResponse parse(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            int resultCode = jSONObject.optInt(VideoKeys.decode(""));
            boolean isSuccess = jSONObject.optBoolean(VideoKeys.decode(""));
            JSONObject json = jSONObject.optJSONObject(VideoKeys.decode(""));
            SplashConfig splash = new SplashConfig();
            if (json != null) {
                try {
                    splash.setMode(json.optInt(VideoKeys.decode("")));
                    splash.setDuration(json.optInt(VideoKeys.decode("")));
                    splash.setInterval(json.optInt(VideoKeys.decode("")));
                    splash.setData(json.optString(VideoKeys.decode("")));
                } catch (Throwable throwable) {
                    Logger.error(VideoKeys.decode(""), throwable.getMessage());
                }
            }
            return new SplashResponse(resultCode, isSuccess, splash);
        }
    }
}
