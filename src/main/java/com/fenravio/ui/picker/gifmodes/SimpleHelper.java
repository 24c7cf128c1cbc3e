/*
 * Base for tabs with a fixed icon and no sub-mode. The button is an icon image and the origin
 * suffix is empty. setAdapter shows a loading message, asks the subclass's stickerList for
 * stickers, then shows them or an empty message.
 */
package com.fenravio.ui.picker.gifmodes;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.GifPickerView;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public abstract class SimpleHelper extends BaseHelper {
    private final int drawable;

    public SimpleHelper(@DrawableRes int drawable) {
        this.drawable = drawable;
    }

    @Override
    public View loadButton(Context context, ViewGroup parent, GifPickerView picker) {
        View imageButtonContainer = LayoutInflater.from(context).inflate(R.layout.pack_tab_gif, parent, false);
        ImageView imageButton = (ImageView) imageButtonContainer.findViewById(R.id.pack_logo);
        imageButton.setImageResource(drawable);
        return imageButtonContainer;
    }

    @Override
    public String origin(String subMode) {
        // With no sub-mode, the origin is the mode prefix alone, e.g. "recent".
        return "";
    }

    @Override
    public void setAdapter(final Mode mode, final String subMode, final GifPickerView picker) {
        picker.setMessage(R.string.fenravio_loading);
        stickerList(new Callback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> stickers) {
                if (stickers.isEmpty()) {
                    picker.setMessage(R.string.fenravio_empty);
                } else {
                    picker.setAdapter(new StickerViewHolderAdapter(stickers, new Consumer<Sticker>() {
                        @Override
                        public void accept(Sticker sticker) {
                            // Passes null because these modes carry no sub-mode, and this class's
                            // origin ignores it.
                            picker.onStickerSelected(sticker, mode.origin(null));
                        }
                    }));
                }
            }

            @Override
            public void failure(RuntimeException e) {
                // A failure shows the same message as an empty result.
                picker.setMessage(R.string.fenravio_empty);
                FenravioLog.d("Failed to get recent", e);
            }
        });
    }

    /**
     * Subclasses start the fetch here; the callback passed in shows the result or the empty
     * message.
     */
    public abstract void stickerList(Callback<List<Sticker>> callback);

}
