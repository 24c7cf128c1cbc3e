/*
 * Pages stickers in bunches, building one StickerGridAdapter per bunch whose taps are forwarded
 * together with that bunch's origin string. Item width comes from the sticker size dimension, and
 * spacing comes from the picker divider dimension.
 */
package com.fenravio.ui.picker;

import android.content.Context;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPagerAdapter;
import com.fenravio.ui.util.BiConsumer;
import com.fenravio.ui.util.Consumer;
import com.fenravio.util.Android;

import java.util.List;

public class StickerPagerAdapter extends BunchListPagerAdapter<Sticker, BunchOfSticker> {

    private BiConsumer<Sticker, String> onStickerSelected;

    public StickerPagerAdapter() {
        setSpacingDimension(R.dimen.fenravio_picker_divider);
    }

    @Override
    protected int itemWidth(Context context) {
        return Android.pixelSize(context, R.dimen.fenravio_sticker_size);
    }

    public final void setOnStickerSelected(BiConsumer<Sticker, String> onStickerSelected) {
        this.onStickerSelected = onStickerSelected;
    }

    @Override
    protected StickerGridAdapter adapter(List<Sticker> content, BunchOfSticker bunch) {
        final String origin = bunch.origin;
        return new StickerGridAdapter(content, new Consumer<Sticker>() {
            @Override
            public void accept(Sticker sticker) {
                // The field is read at tap time, so a callback set after the grids exist still
                // gets taps. The origin was captured when this grid adapter was made.
                if (onStickerSelected != null) {
                    onStickerSelected.accept(sticker, origin);
                }
            }
        });
    }

}
