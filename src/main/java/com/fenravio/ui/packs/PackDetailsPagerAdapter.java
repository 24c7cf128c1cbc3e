/*
 * Splits a pack's stickers into pages of sticker grids for the detail screen, spaced by the picker
 * divider dimension. Each page gets a StickerGridAdapter over that page's stickers, and the item
 * width given to the pager is the sticker size in pixels.
 */
package com.fenravio.ui.packs;

import android.content.Context;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchPagerAdapter;
import com.fenravio.ui.picker.StickerGridAdapter;
import com.fenravio.ui.util.ListAdapter;
import com.fenravio.util.Android;

import java.util.List;

public class PackDetailsPagerAdapter extends BunchPagerAdapter<Sticker> {
    protected PackDetailsPagerAdapter(List<Sticker> stickers) {
        super(stickers);
        setSpacingDimension(R.dimen.fenravio_picker_divider);
    }

    @Override
    protected ListAdapter<Sticker> adapter(List<Sticker> pageItems) {
        return new StickerGridAdapter(pageItems, null);
    }

    @Override
    protected int itemWidth(Context context) {
        return Android.pixelSize(context, R.dimen.fenravio_sticker_size);
    }
}
