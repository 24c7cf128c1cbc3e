/*
 * Binds each Sticker of a list into a grid cell's StickerView and reports taps through an optional
 * callback. bindView stores the sticker as a view tag and registers this adapter as the one click
 * listener for every cell, and onClick reads that tag back to pass the sticker on. With a null
 * callback, no listener or tag is ever set.
 */
package com.fenravio.ui.picker;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.StickerView;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;
import com.fenravio.ui.util.ListAdapter;

import java.util.List;

public class StickerGridAdapter extends ListAdapter<Sticker> implements View.OnClickListener {

    private final Consumer<Sticker> onStickerSelected;

    public StickerGridAdapter(@NonNull List<Sticker> initialValue, @Nullable Consumer<Sticker> onStickerSelected) {
        this(initialValue, onStickerSelected, R.layout.fenravio_picker_sticker_image);
    }

    public StickerGridAdapter(@NonNull List<Sticker> initialValue, @Nullable Consumer<Sticker> onStickerSelected, @LayoutRes int layoutId) {
        super(initialValue, layoutId);
        this.onStickerSelected = onStickerSelected;
    }

    @Override
    public void onClick(View v) {
        if (onStickerSelected != null) {
            // Every cell shares this listener, so only the tag written in bindView tells them
            // apart; a view without a Sticker tag is ignored.
            Object tag = v.getTag(R.id.tagForSticker);
            if (tag instanceof Sticker) {
                onStickerSelected.accept((Sticker) tag);
            }
        }
    }

    @Override
    protected void bindView(View v, Sticker sticker) {
        FenravioLog.d("bindView " + v + " - " + sticker);
        StickerView stickerView;
        // Accepts a cell layout whose root is the StickerView itself, or one that holds it under
        // R.id.sticker.
        if (v instanceof StickerView) {
            stickerView = (StickerView) v;
        } else {
            stickerView = (StickerView) v.findViewById(R.id.sticker);
        }
        if (onStickerSelected != null) {
            stickerView.setOnClickListener(this);
            stickerView.setTag(R.id.tagForSticker, sticker);
        }
        stickerView.setSticker(sticker);
    }

}
