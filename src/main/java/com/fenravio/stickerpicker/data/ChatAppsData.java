/*
 * Maps known chat app package names to how a sticker should be shared with them, an optional
 * branding color and whether the app takes video. The AppInfo constants hold the per-app data, and
 * a static HashMap keyed by package name is filled from them on first use. Each public lookup
 * calls buildMap before reading the map. A package that is not in the table gets DEFAULT_MODE, no
 * color and video support.
 */
package com.fenravio.stickerpicker.data;

import java.util.Collection;
import java.util.HashMap;

public class ChatAppsData {

    public enum ShareMode {
        /**
         * needsLocal true means the sticker file must be fetched locally before sharing; share is
         * true only for the three *_INTENT modes.
         */
        COPY_TEXT_ONLY(false, false), COPY_HTML_LINK_URL(false, false), COPY_HTML_DATA_URL(true, false), COPY_CP_URI(true, false), SHARE_FILE_INTENT(true, true), SHARE_FILE_BACK_INTENT(
                true, true), SHARE_CP_INTENT(
                true, true);

        public final boolean needsLocal;
        public final boolean share;

        private ShareMode(boolean needsLocal, boolean share) {
            this.needsLocal = needsLocal;
            this.share = share;
        }
    }

    /**
     * Package names must be distinct, since the map keeps only the last constant put under a given
     * key.
     */
    enum AppInfo {
        BBM("com.bbm", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF1AA3E3, true),
        BETWEEN("kr.co.vcnc.android.couple"),
        CHOMP("com.p1.chompsms"),
        CUBIE("com.liquable.nemo"),
        FACEBOOK_MESSENGER("com.facebook.orca", 0xFF0084FF),
        GO_SMS("com.jb.gosms"),
        HANDCENT("com.handcent.sms"),
        HANDCENT_NEXT("com.handcent.nextsms"),
        /**
         * Hangouts, LINE, MMS and BBM set the mode explicitly; of these, only BBM keeps video
         * support.
         */
        HANGOUTS("com.google.android.talk", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF0F9D58, false),
        ICQ("ru.mail.instantmessanger"),
        ICQ1("com.icq.mobile.client"),
        IMO("com.imo.android.imoim"),
        KAKAO("com.kakao.talk"),
        KIK("kik.android"),
        LINE("jp.naver.line.android", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF464E66, false),
        MMS("com.android.mms", ChatAppsData.DEFAULT_MODE, 0xFF00ACC1, false),
        NIMBUZZ("com.nimbuzz"),
        SKYPE("com.skype.raider"),
        SNAPCHAT("com.snapchat.android", ShareMode.SHARE_FILE_BACK_INTENT),
        TANGO("com.sgiggle.production"),
        TELEGRAM("org.telegram.messenger", ShareMode.SHARE_FILE_BACK_INTENT),
        TEXT_PLUS("com.gogii.textplus"),
        TEXT_PLUS_ROW("com.gogii.textplusrow"),
        TEXTME("com.textmeinc.textme"),
        THREEMA("ch.threema.app"),
        TINDER("com.tinder"),
        TWITTER("com.twitter.android"),
        VIBER("com.viber.voip"),
        WECHAT("com.tencent.mm", ShareMode.SHARE_FILE_BACK_INTENT),
        WHATSAPP("com.whatsapp", 0xFF2F4346);

        private final String packageName;
        /**
         * Every shown constructor sets a non-null mode, so the null fallback in getShareMode is
         * only a guard.
         */
        private ShareMode shareMode;
        private final int color;
        private final boolean video;

        AppInfo(String packageName) {
            // Color 0 means "no branding color": brandingColor turns it into null. Apps built this
            // way use DEFAULT_MODE and support video.
            this(packageName, ChatAppsData.DEFAULT_MODE, 0x0, true);
        }

        AppInfo(String packageName, int color) {
            this(packageName, ChatAppsData.DEFAULT_MODE, color, true);
        }

        AppInfo(String packageName, ShareMode shareMode) {
            this(packageName, shareMode, 0x0, true);
        }

        AppInfo(String packageName, ShareMode shareMode, int color, boolean video) {
            this.packageName = packageName;
            this.shareMode = shareMode;
            this.color = color;
            this.video = video;
        }
    }

    static final ShareMode DEFAULT_MODE = ShareMode.SHARE_FILE_BACK_INTENT;

    private static HashMap<String, AppInfo> map;

    /**
     * Builds the map once; later calls see a non-null map and return at once.
     */
    private static void buildMap() {
        if (map == null) {
            map = new HashMap<String, AppInfo>(AppInfo.values().length);
            for (AppInfo info : AppInfo.values()) {
                map.put(info.packageName, info);
            }
        }
    }

    /**
     * @param packageName
     *            name of the chat app
     * @return branding color or null
     */
    public static Integer brandingColor(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // For example, "com.whatsapp" gives 0xFF2F4346, while "kik.android" (color 0) and an
        // unknown package both give null.
        return appInfo != null ? (appInfo.color != 0 ? appInfo.color : null) : null;
    }

    /**
     * @return package names of all known chat apps
     */
    public static Collection<String> getChatApps() {
        buildMap();
        // Returns the map's live key set, so its size equals the number of AppInfo constants with
        // distinct package names.
        return map.keySet();
    }

    public static ShareMode getShareMode(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        return appInfo != null ? (appInfo.shareMode != null ? appInfo.shareMode : DEFAULT_MODE) : DEFAULT_MODE;
    }

    public static boolean supportsVideo(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // Unknown packages count as video-capable; "com.google.android.talk" gives false.
        return appInfo != null ? (appInfo.shareMode != null ? appInfo.video : true) : true;
    }
}
