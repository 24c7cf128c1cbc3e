/*
 * Callback for sticker recommendations; it receives the view and the text the recommendation was
 * made for, along with the stickers.
 */
package com.fenravio.library.recommendation;

import android.widget.EditText;

import com.fenravio.library.api.model.Sticker;

import java.util.List;

/**
 * Receives the stickers recommended for the text that was in the view at call time.
 */
public interface RecommendationListener {
    void onStickerRecommended(EditText view, String text, List<Sticker> stickers);
}
