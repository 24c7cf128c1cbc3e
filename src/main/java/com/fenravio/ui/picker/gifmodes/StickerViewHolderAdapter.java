/*
 * Feeds a list of stickers to a RecyclerView as GIF cells and forwards a tapped cell's sticker to
 * the given consumer.
 */
package com.fenravio.ui.picker.gifmodes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class StickerViewHolderAdapter extends RecyclerView.Adapter<GifViewHolder> implements View.OnClickListener {

    final List<Sticker> stickers;
    private final Consumer<Sticker> listener;

    StickerViewHolderAdapter(List<Sticker> stickers, Consumer<Sticker> listener) {
        this.stickers = stickers;
        this.listener = listener;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_element, parent, false);
        // One listener, the adapter itself, serves every cell; it finds the sticker through the
        // tag that GifViewHolder.bind sets.
        child.setOnClickListener(this);
        return new GifViewHolder(child);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        holder.bind(this.stickers.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Uses the sticker id as the item id; RecyclerView relies on it only when stable ids are
        // enabled.
        return this.stickers.get(position).id;
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }

    @Override
    public void onClick(View view) {
        listener.accept((Sticker) view.getTag(R.id.tagForSticker));
    }
}
