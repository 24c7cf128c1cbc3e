/*
 * Binds one Channel to a grid cell. It loads the channel logo with Glide, tinted by the channel's
 * colour over a placeholder of that colour, shows the name after a "#", and stores the Channel as
 * the cell's tagForChannel tag.
 */
package com.fenravio.ui.picker.gifmodes;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenravio.library.api.model.Channel;
import com.fenravio.ui.R;
import com.fenravio.util.Android;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class ChannelViewHolder extends RecyclerView.ViewHolder {

    final ImageView image;

    final TextView name;
    private int targetHeight;

    public ChannelViewHolder(View base) {
        super(base);

        this.image = (ImageView) base.findViewById(R.id.image);
        this.name = (TextView) base.findViewById(R.id.channel_name);

        targetHeight = Android.pixelSize(image.getContext(), R.dimen.fenravio_gif_size, 320);
    }

    @SuppressLint("SetTextI18n")
    void bind(Channel c) {
        // Skipped in the layout editor preview, so no image loading runs there.
        if (!itemView.isInEditMode()) {
            // Keeps the colour's RGB and forces alpha to 0x80, about half opaque, so 0xFF112233
            // becomes 0x80112233.
            int color = 0x80000000 | (0xFFFFFF & c.color);
            Glide.with(itemView.getContext())
                    .load(c.logo.bestSize(0, targetHeight))
                    .asBitmap()
                    .transform(new ColorFilterTransformation(itemView.getContext(), color))
                    .placeholder(GifViewHolder.background(itemView.getContext(), color))
                    .into(image);
            name.setText("#" + c.name);
            itemView.setTag(R.id.tagForChannel, c);
        }
    }
}
