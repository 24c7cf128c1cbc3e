/*
 * Runs the mood tab. One inflated button holds eight mood icons, each tagged with its sub-mode
 * word, and tapping one switches the picker to MOOD with that word. updateButton expands the icon
 * row when the tab is active and collapses it to the current mood otherwise. setAdapter fetches
 * GIF stickers for the chosen word and reports each pick with origin "emotion_" plus that word.
 */
package com.fenravio.ui.picker.gifmodes;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.GifPickerView;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class MoodHelper extends BaseHelper {
    private final int layout;

    MoodHelper(@LayoutRes int layout) {
        this.layout = layout;
    }

    @Override
    public View loadButton(Context context, ViewGroup parent, final GifPickerView picker) {
        final View button = LayoutInflater.from(context).inflate(layout, parent, false);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-mode comes from the tapped child's tag, which addChild sets.
                picker.setModeSubMode(Mode.MOOD, (String) v.getTag(R.id.tagForSubMode));
            }
        };
        addChild(button, onClickListener, R.id.heart, "love");
        addChild(button, onClickListener, R.id.burger, "eating");
        addChild(button, onClickListener, R.id.sad, "sad");
        addChild(button, onClickListener, R.id.party, "celebrating");
        addChild(button, onClickListener, R.id.activity, "active");
        addChild(button, onClickListener, R.id.work, "working");
        addChild(button, onClickListener, R.id.sleeping, "sleepy");
        addChild(button, onClickListener, R.id.angry, "angry");
        return button;
    }

    /**
     * The id must exist in the inflated layout; otherwise findViewById returns null and setTag
     * throws.
     */
    private void addChild(View button, View.OnClickListener onClickListener, int id, String subMode) {
        View child = button.findViewById(id);
        child.setTag(R.id.tagForSubMode, subMode);
        child.setOnClickListener(onClickListener);
    }

    @Override
    public boolean updateButton(Mode mode, String subMode, View button) {
        if (TextUtils.isEmpty(subMode)) {
            // An empty or null sub-mode falls back to the same word that the enum uses as MOOD's
            // default.
            subMode = "love";
        }
        final boolean selected = super.updateButton(mode, subMode, button);
        ViewGroup group = (ViewGroup) button;
        // Only direct children of the root are visited, so the tagged icons must sit directly in
        // it. When the tab is active, every icon is visible and clickable and the matching one is
        // highlighted. When it is inactive, icons are unclickable and only the one tagged with
        // subMode stays visible, e.g. "sad"; a sub-mode that matches no icon hides them all.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            boolean selectedSubMode = subMode.equals(child.getTag(R.id.tagForSubMode));
            child.setSelected(selected && selectedSubMode);
            child.setClickable(selected);
            child.setVisibility(selected || selectedSubMode ? View.VISIBLE : View.GONE);
        }
        return selected;
    }

    @Override
    public String origin(String subMode) {
        // The mood word is the suffix as is, so "sad" yields "emotion_sad".
        return subMode;
    }

    @Override
    public void setAdapter(final Mode mode, final String subMode, final GifPickerView picker) {
        picker.setMessage(R.string.fenravio_loading);
        FenravioApi.get().getEmotion(new Callback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> stickers) {
                if (stickers.isEmpty()) {
                    picker.setMessage(R.string.fenravio_empty);
                } else {
                    picker.setAdapter(new StickerViewHolderAdapter(stickers, new Consumer<Sticker>() {
                        @Override
                        public void accept(Sticker sticker) {
                            picker.onStickerSelected(sticker, mode.origin(subMode));
                        }
                    }));
                }
            }

            @Override
            public void failure(RuntimeException e) {
                picker.setMessage(R.string.fenravio_empty);
                FenravioLog.d("Failed to get emotion", e);

            }
        }, subMode, Kind.gif);
    }

}
