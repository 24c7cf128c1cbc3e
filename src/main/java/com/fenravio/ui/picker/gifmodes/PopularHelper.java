/*
 * Supplies the popular tab's stickers: it asks the API for popular stickers of kind gif and hands
 * them to SimpleHelper's callback.
 */
package com.fenravio.ui.picker.gifmodes;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;

import java.util.List;

public class PopularHelper extends SimpleHelper {

    public PopularHelper(int drawable) {
        super(drawable);
    }

    @Override
    public void stickerList(Callback<List<Sticker>> callback) {
        FenravioApi.get().getPopular(callback, Kind.gif);
    }
}
