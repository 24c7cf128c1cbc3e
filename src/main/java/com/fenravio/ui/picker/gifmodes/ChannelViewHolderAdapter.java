/*
 * Shows channels in a RecyclerView and reports the tapped channel to a Consumer. Each row view
 * gets this adapter as its click listener when it is created. onClick reads the channel from the
 * view's tagForChannel tag, so whatever binds a row must keep that tag current as rows are reused.
 */
package com.fenravio.ui.picker.gifmodes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.api.model.Channel;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;

import java.util.List;

/**
 * One click listener is shared by all items, and the channel is read from the clicked view's tag.
 */
public class ChannelViewHolderAdapter extends RecyclerView.Adapter<ChannelViewHolder> implements View.OnClickListener {

    /**
     * The list is not copied, so any change made to it must be followed by a notify call on this
     * adapter.
     */
    final List<Channel> channels;
    private final Consumer<Channel> listener;

    ChannelViewHolderAdapter(List<Channel> channels, Consumer<Channel> listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_element, parent, false);
        child.setOnClickListener(this);
        return new ChannelViewHolder(child);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        holder.bind(this.channels.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the channel ids; RecyclerView uses them only when stable ids are turned
        // on.
        return this.channels.get(position).id;
    }

    @Override
    public int getItemCount() {
        return this.channels.size();
    }

    @Override
    public void onClick(View view) {
        // A view without the tag passes null to the listener.
        listener.accept((Channel) view.getTag(R.id.tagForChannel));
    }
}
