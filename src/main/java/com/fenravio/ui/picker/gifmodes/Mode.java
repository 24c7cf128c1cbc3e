/*
 * Lists the picker's four modes, each pairing an origin prefix, a Helper and a default sub-mode.
 * An origin string is the prefix plus the helper's suffix, and ofOrigin maps such a string back to
 * its mode.
 */
package com.fenravio.ui.picker.gifmodes;

import com.fenravio.library.InsertionOrigin;
import com.fenravio.ui.R;

public enum Mode {
    RECENT(InsertionOrigin.Name.recent.name(), new RecentHelper(R.drawable.recent), null),
    POPULAR(InsertionOrigin.Name.popular.name(), new PopularHelper(R.drawable.popular), null),
    CHANNEL("channel_", new ChannelHelper(R.layout.channel_button), ""),
    MOOD("emotion_", new MoodHelper(R.layout.mood_button), "love");

    public final String originBase;
    public final Helper helper;
    public final String defaultSubMode;

    Mode(String originBase, Helper helper, String defaultSubMode) {
        this.originBase = originBase;
        this.helper = helper;
        this.defaultSubMode = defaultSubMode;
    }

    /**
     * Returns the first mode, in declaration order, whose prefix starts origin: "channel_42" gives
     * CHANNEL. Null or no match gives RECENT.
     */
    public static Mode ofOrigin(String origin) {
        if (origin != null) {
            for (Mode md : Mode.values()) {
                if (origin.startsWith(md.originBase)) {
                    return md;
                }
            }
            return Mode.RECENT;
        } else return Mode.RECENT;
    }

    public String originBase() {
        return originBase;
    }

    public String origin(String subMode) {
        return originBase + helper.origin(subMode);
    }

}
