/*
 * Binds one Sticker to a grid cell as a GIF loaded through Glide, with rounded corners and a
 * coloured placeholder. The cell's width follows the image's aspect ratio. A static cache maps
 * each request URI to its width/height ratio; a load listener fills it the first time that URI
 * loads, so later binds of the same URI size the cell exactly at once. Placeholder drawables come
 * from a lazily built static list of tile colours shared by all holders.
 */
package com.fenravio.ui.picker.gifmodes;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenravio.library.api.model.AssetSize;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.DynamicWidthImageView;
import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GifViewHolder extends RecyclerView.ViewHolder {
    final DynamicWidthImageView image;
    /**
     * Shared by every holder; it keeps ratios for at most 100 URIs and drops the least recently
     * used.
     */
    static LruCache<Uri, Float> sizeCache = new LruCache<>(100);
    private Transformation roundedCornersTransformation;
    private int targetHeight;
    private RequestListener<Uri, GlideDrawable> loadListener = new RequestListener<Uri, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning false lets Glide continue its normal handling, so the target still
            // receives the error or the image.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
                // GIFs report their size intrinsically, while other drawables use their bounds, or
                // their intrinsic size while the bounds are still empty. A zero height gives an
                // infinite or NaN ratio.
                sizeCache.put(model, ((float) resource.getIntrinsicWidth()) / resource.getIntrinsicHeight());
            } else {
                final Rect bounds = resource.getBounds().isEmpty() ? new Rect(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight()) : resource.getBounds();
                // For example, bounds of 300 by 200 store a ratio of 1.5.
                sizeCache.put(model, ((float) bounds.width()) / bounds.height());
            }
            return false;
        }
    };

    public GifViewHolder(View base) {
        super(base);
        this.image = (DynamicWidthImageView) base.findViewById(R.id.image);
        // Height requested from the server, capped at the MEDIUM asset height.
        targetHeight = Math.min(Android.pixelSize(image.getContext(), R.dimen.fenravio_gif_size, 320), AssetSize.MEDIUM.getHeight());
        // The corner radius is scaled by this ratio, so 240/480 gives 0.5.
        float resizeRatio = (float) targetHeight / Android.pixelSize(image.getContext(), R.dimen.fenravio_gif_size);
        if (!itemView.isInEditMode()) {
            // Not built in the layout editor; there bind shows a fixed placeholder image and never
            // uses the transformation.
            this.roundedCornersTransformation = new GifBitmapWrapperTransformation(Glide.get(itemView.getContext()).getBitmapPool(),
                    new RoundedCornersTransformation(itemView.getContext(), Math.round(resizeRatio * Android.pixelSize(itemView.getContext(), R.dimen.fenravio_gif_corner_radius)), 0));
        }
    }

    void bind(Sticker s) {
        if (itemView.isInEditMode()) {
            image.setImageResource(R.drawable.fenravio_logo_placeholder);
        } else {
            final Uri uri = s.urlBuilder().size(0, targetHeight).type(AssetType.IMAGE_GIF).build();

            Float aspectRatio = sizeCache.get(uri);
            DrawableTypeRequest<Uri> load = Glide.with(itemView.getContext()).load(uri);
            // A cached ratio sizes the cell exactly right away. On a miss, the listener records
            // the ratio and a 1.5 guess holds until then; only misses get the fade-in.
            if (aspectRatio != null) {
                image.setRatio(aspectRatio);
            } else {
                load.listener(loadListener).animate(R.anim.abc_fade_in);
                image.setRatio(1.5f);
            }
            load.transform(roundedCornersTransformation)
                    .placeholder(background(image.getContext(), s)).into(image);

            // The adapter's click handler reads the sticker back from this tag.
            itemView.setTag(R.id.tagForSticker, s);
        }
    }

    private static final List<Drawable> backgrounds = new ArrayList<>();

    private Drawable background(Context context, Sticker s) {
        if (backgrounds.isEmpty()) {
            initBackgrounds(context);
        }
        // Index 0 is never picked: with five colours, id 7 maps to 1 + 7 % 4 = 4. The list
        // therefore needs at least two colours.
        return backgrounds.get(1 + (s.id % (backgrounds.size() - 1)));
    }

    /**
     * Checks emptiness again under the class lock, so the list is filled only once even if two
     * callers pass the outer check.
     */
    private static synchronized void initBackgrounds(Context context) {
        if (backgrounds.isEmpty()) {
            int[] bgColors = Android.listOfColors(context, R.array.fenravio_pack_tile_bg_color);
            for (int color : bgColors) {
                backgrounds.add(background(context, color));
            }
        }
    }

    /**
     * Also used by ChannelViewHolder for its placeholder; the radius is the corner-radius
     * dimension as is.
     */
    public static Drawable background(Context context, @ColorInt int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(context.getResources().getDimension(R.dimen.fenravio_gif_corner_radius));
        return background;
    }

}
