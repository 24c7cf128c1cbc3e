/*
 * Binds packs to grid tiles that show each pack's large logo, its name and a colored, bordered
 * background, and reports taps on a tile to an optional consumer. The backgrounds are built once
 * from two color arrays and shared by every instance. User-pack adapters always use the first one,
 * and others spread packs over the rest by id. The tapped pack travels in a view tag set while
 * binding.
 */
package com.fenravio.ui.packs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.library.Fenravio;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Pack;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;
import com.fenravio.ui.util.ListAdapter;
import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

public class PackGridAdapter extends ListAdapter<Pack> implements View.OnClickListener {

    /**
     * Static, so the list is shared across instances and outlives any single adapter; it is filled
     * lazily on the first bind.
     */
    private static final List<Drawable> backgrounds = new ArrayList<Drawable>();

    private final Consumer<PackSelectionMessage> onPackSelected;
    private final boolean userPacks;

    protected PackGridAdapter(List<Pack> items, Consumer<PackSelectionMessage> onPackSelected, boolean userPacks) {
        super(items, R.layout.fenravio_pack_list_tile);
        this.onPackSelected = onPackSelected;
        this.userPacks = userPacks;
    }

    @Override
    public void onClick(View view) {
        if(onPackSelected != null) {
            final Object tag = view.getTag(R.id.tagForPack);
            if(tag instanceof Pack) {
                // The message carries the tile's logo and name views alongside the pack.
                onPackSelected.accept(new PackSelectionMessage((Pack) tag, view.findViewById(R.id.pack_logo), view.findViewById(R.id.pack_name)));
            }
        }
    }

    @Override
    protected void bindView(View view, Pack pack) {
        Android.setBackground(view, background(view.getContext(), pack));

        final ImageView logo = (ImageView) view.findViewById(R.id.pack_logo);
        Fenravio.get().loadPackLogoAsset(pack, logo, StickerSize.LARGE, null, false);

        final TextView name = (TextView) view.findViewById(R.id.pack_name);
        name.setText(pack.name);

        // The tag is what onClick reads back to find the pack, so it is set again on every rebind
        // of a recycled tile.
        view.setTag(R.id.tagForPack, pack);
        view.setOnClickListener(this);
    }

    private Drawable background(Context context, Pack pack) {
        if(backgrounds.isEmpty()) {
            initBackgrounds(context);
        }
        // the first background is reserved for the user's packs
        final int position = userPacks ? 0 : (pack.id % (backgrounds.size() - 1)) + 1;
        return backgrounds.get(position);
    }

    private static synchronized void initBackgrounds(Context context) {
        // Checked again under the class lock because background tests for emptiness without it,
        // and two threads could otherwise both fill the list.
        if(backgrounds.isEmpty()) {
            final int[] backgroundColors = Android.listOfColors(context, R.array.fenravio_pack_tile_bg_color);
            final int[] borderColors = Android.listOfColors(context, R.array.fenravio_pack_tile_border_color);
            // Backgrounds and borders are paired by index, so the two arrays must be the same
            // length.
            if(backgroundColors.length != borderColors.length) {
                throw new IllegalStateException("Non-matching count of borders and backgrounds");
            }

            for(int i = 0; i < backgroundColors.length; i++) {
                backgrounds.add(background(context, backgroundColors[i], borderColors[i]));
            }
        }
    }

    private static Drawable background(Context context, @ColorInt int bgColor, @ColorInt int borderColor) {
        final GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        final int borderWidth = Android.pixelSize(context, R.dimen.fenravio_pack_tile_border_width);
        background.setStroke(borderWidth, borderColor);
        final float radius = context.getResources().getDimension(R.dimen.fenravio_pack_tile_border_radius);
        background.setCornerRadius(radius);
        return background;
    }
}
