/*
 * Hosts the paginated sticker pager with its tab bar, fills its bunches from the API and decides
 * which bunch is shown first. addBunchTabs starts the recent, popular and user-pack requests
 * together. Each success fills the adapter and posts a delayed what-0 message carrying an origin
 * to a main-looper Handler. handleMessage applies a queued origin only while no bunch has been
 * selected, and the first successful selection cancels the rest. Suggestions and explicit pack ids
 * select at once instead.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.internal.util.Predicate;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPaginatedView;
import com.fenravio.ui.util.BiConsumer;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class StickerPickerView extends SubPickerView implements Handler.Callback {

    /**
     * Runs on the main looper, so queued selections happen on the UI thread that setActiveBunchNow
     * needs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private BunchListPaginatedView<Sticker, BunchOfSticker> paginatedView;
    private ClassicStickerPagerAdapter adapter;

    /**
     * Set once a selection has actually matched a bunch. Until addBunchTabs resets it, later
     * queued messages cannot override that selection.
     */
    private boolean activeBunchIsSet = false;

    public StickerPickerView(Context context) {
        this(context, null);
    }

    public StickerPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        paginatedView = (BunchListPaginatedView) findViewById(R.id.paginated_view);
        paginatedView.setTabBar((HorizontalScrollView) findViewById(R.id.tab_bar_scrollview));
        adapter = new ClassicStickerPagerAdapter();
        adapter.setOnStickerSelected(new BiConsumer<Sticker, String>() {
            @Override
            public void accept(Sticker sticker, String origin) {
                onStickerSelected(sticker, origin);
            }
        });
        paginatedView.setAdapter(adapter);
        paginatedView.setOnBunchSelected(new Consumer<BunchOfSticker>() {
            @Override
            public void accept(BunchOfSticker bunch) {
                // Remembers the last bunch the user paged to; updateUserPacks and hideSuggestions
                // use it as the preferred origin.
                preferences.selectedOrigin(bunch.origin);
            }
        });

        findViewById(R.id.fenravio_pack_gallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parent != null) {
                    parent.onGalleryClicked();
                }
            }
        });
    }

    void addBunchTabs() {
        // Cleared first, so a fresh round of responses may choose the starting bunch again.
        activeBunchIsSet = false;
        addUserRecent();
        addPopular();
        addUserPacks();
    }

    private void addUserRecent() {
        FenravioApi.get().getRecent(new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> recent) {
                adapter.setRecent(recent);
                // The delays rank the candidates: a user-pack origin is queued at 0 ms, recent at
                // 500 ms and popular at 1000 ms. Whichever message first selects a bunch removes
                // the others still pending, and an empty list queues nothing.
                if (!recent.isEmpty())
                    setActiveBunch(InsertionOrigin.Name.recent.name(), 500);
            }
        });
    }

    private void addPopular() {
        FenravioApi.get().getPopular(new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> popular) {
                adapter.setPopular(popular);
                if (!popular.isEmpty())
                    setActiveBunch(InsertionOrigin.Name.popular.name(), 1000);
            }
        });
    }

    private void addUserPacks() {
        FenravioApi.get().getUserPacks(new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks userStickerPacks) {
                updateUserPacks(userStickerPacks.userPacks);
            }
        });
    }

    public void updateUserPacks(List<UserPack> userPacks) {
        adapter.setUserPacks(userPacks);
        // Tabs are rebuilt before selecting, so the pack bunches exist when the predicate is
        // tested.
        paginatedView.generateTabs();
        String originToSelect = preferences.selectedOrigin();
        // The saved origin wins, and otherwise the first pack is used. With no saved origin and no
        // packs, nothing is queued.
        if (originToSelect == null && !userPacks.isEmpty()) {
            originToSelect = InsertionOrigin.forPack(userPacks.get(0).pack);
        }
        if (originToSelect != null) {
            setActiveBunch(originToSelect, 0);
        }
    }

    private void setActiveBunch(String origin, long wait) {
        // Even with wait 0 the selection is posted, so it runs after the current message and still
        // respects activeBunchIsSet.
        handler.sendMessageDelayed(handler.obtainMessage(0, origin), wait);
    }

    @Keep
    public void setActiveBunch(int packId) {
        setActiveBunchNow(InsertionOrigin.forPack(packId));
    }

    @Override
    @Keep
    public String getCurrentOrigin() {
        return paginatedView.currentBunch().origin;
    }

    @Override
    public void updateRecent(List<Sticker> recent) {
        if (recent != null) {
            adapter.setRecent(recent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message posted here has what 0 and carries an origin string in obj.
        if (!activeBunchIsSet) {
            setActiveBunchNow((String) msg.obj);
        }
        return true;
    }

    @UiThread
    private void setActiveBunchNow(final String origin) {
        // When the suggestions preference is set, the suggestions bunch also satisfies the
        // predicate alongside the requested origin.
        final boolean selectedSuggestions = preferences.selectedSuggestions();
        if (paginatedView.selectBunch(new Predicate<BunchOfSticker>() {
            @Override
            public boolean apply(BunchOfSticker bunch) {
                return bunch.origin.equals(origin) ||
                        selectedSuggestions && bunch.origin.equals(InsertionOrigin.Name.suggestions.name());
            }
        }, false)) {
            // Only a successful selection cancels pending messages and marks the bunch as set. A
            // miss leaves later queued origins free to try.
            handler.removeMessages(0);
            activeBunchIsSet = true;
        }
    }

    public void hideSuggestions() {
        this.adapter.clearSuggestions();
        paginatedView.generateTabs();
        setActiveBunchNow(preferences.selectedOrigin());
    }

    public void showSuggestions(String text, int maxDelay) {
        // Replies that arrive after this deadline are dropped. For example, with maxDelay 300, a
        // reply 350 ms later is ignored.
        final long ignoreAfter = SystemClock.elapsedRealtime() + maxDelay;
        FenravioApi.get().getRecommendations(text, new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> stickers) {
                Log.d("StickerPicker", "Until cutoff: " + (ignoreAfter - SystemClock.elapsedRealtime()));
                if (SystemClock.elapsedRealtime() <= ignoreAfter) {
                    setSuggestions(stickers);
                }
            }
        });
    }

    public void setSuggestions(List<Sticker> suggestions) {
        adapter.setSuggestions(suggestions);
        // An empty result still replaces the stored suggestions but leaves the tabs and the
        // selected bunch unchanged.
        if (!suggestions.isEmpty()) {
            paginatedView.generateTabs();
            setActiveBunchNow(InsertionOrigin.Name.suggestions.name());
        }
    }

}
