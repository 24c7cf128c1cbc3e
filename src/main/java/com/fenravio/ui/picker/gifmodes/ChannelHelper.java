/*
 * Runs the channel tab of the GIF picker, whose sub-mode is either empty, meaning the channel
 * list, or "id.name" for one chosen channel. A click on the tab button resets the picker to the
 * empty sub-mode. setAdapter then lists all channels, and picking one switches the picker to that
 * channel's "id.name" sub-mode, for which setAdapter loads the channel's GIF stickers. The private
 * helpers build and split that string, and origin reports only its numeric id.
 */
package com.fenravio.ui.picker.gifmodes;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.GifPickerView;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class ChannelHelper extends BaseHelper {

    /**
     * Layout inflated for the tab button; it must contain a TextView with id channel_name, which
     * updateButton looks up.
     */
    private final int layout;

    ChannelHelper(@LayoutRes int layout) {
        this.layout = layout;
    }

    @Override
    public View loadButton(Context context, ViewGroup parent, final GifPickerView picker) {
        // when the button is loaded
        final View button = LayoutInflater.from(context).inflate(layout, parent, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty sub-mode asks for the channel list rather than a single channel.
                picker.setModeSubMode(Mode.CHANNEL, "");
            }
        });
        return button;
    }

    @Override
    public boolean updateButton(Mode mode, String subMode, View button) {
        // when it is time to update the state of the button
        final boolean selected = super.updateButton(mode, subMode, button);
        final TextView channelName = (TextView) button.findViewById(R.id.channel_name);
        // The name label shows only when this tab is active and a channel is chosen. Because &&
        // checks selected first, isEmpty is skipped when the tab is unselected, so a null sub-mode
        // is tolerated then.
        if (selected && !subMode.isEmpty()) {
            channelName.setVisibility(View.VISIBLE);
            channelName.setText(channelName(subMode));
        } else {
            channelName.setVisibility(View.GONE);
        }
        return selected;
    }

    @Override
    public String origin(String subMode) {
        // Yields only the numeric id as text: "42.cats" gives "42", so Mode.origin produces
        // "channel_42".
        return "" + channelId(subMode);
    }

    @Override
    public void setAdapter(final Mode mode, final String subMode, final GifPickerView picker) {
        picker.setMessage(R.string.fenravio_loading);
        // Loading shows until a callback replaces it. An empty sub-mode fetches the channel list;
        // any other fetches the stickers of the channel whose id leads the sub-mode.
        if (subMode.isEmpty()) {
            FenravioApi.get().getChannels(new Callback<List<Channel>>() {
                @Override
                public void success(List<Channel> channels) {
                    if (channels.isEmpty()) {
                        picker.setMessage(R.string.fenravio_empty);
                    } else {
                        picker.setAdapter(new ChannelViewHolderAdapter(channels, new Consumer<Channel>() {
                            @Override
                            public void accept(Channel channel) {
                                picker.setModeSubMode(mode, subMode(channel));
                            }
                        }));
                    }
                }

                @Override
                public void failure(RuntimeException e) {
                    picker.setMessage(R.string.fenravio_empty);
                    FenravioLog.d("Failed to get channels", e);

                }
            });
        } else {
            FenravioApi.get().getChannel(new Callback<List<Sticker>>() {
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
                    FenravioLog.d("Failed to get channel", e);
                }
            }, channelId(subMode), Kind.gif);
        }
    }

    /**
     * Requires a "." preceded by a decimal integer: "42.cats" gives 42. Without a ".", substring
     * throws, and a non-numeric prefix makes parseInt throw.
     */
    private static int channelId(String subMode) {
        return Integer.parseInt(subMode.substring(0, subMode.indexOf(".")));
    }

    @NonNull
    private static String channelName(String subMode) {
        // Takes everything after the first ".", so dots inside a name survive: "42.a.b" gives
        // "a.b".
        return subMode.substring(subMode.indexOf(".") + 1);
    }

    @NonNull
    private static String subMode(Channel c) {
        // Inverse of channelId and channelName: id 42 with name "cats" gives "42.cats".
        return c.id + "." + c.name;
    }

}
