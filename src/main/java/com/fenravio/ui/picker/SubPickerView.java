/*
 * Base layout for the picker's pages, holding a PickerPreferences created per view and the parent
 * callback that receives sticker choices. onStickerSelected reports a pick to the parent, then
 * records it as recent through the API. Subclasses supply the current origin and refresh their
 * recent list from the list the API returns.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;

import java.util.List;

public abstract class SubPickerView extends LinearLayout {

    /**
     * Package-visible so subclasses in this package can forward events. It is null until setParent
     * is called, and every use checks for that.
     */
    PickerCallback parent;
    protected final PickerPreferences preferences;

    public SubPickerView(Context context) {
        this(context, null);
    }

    public SubPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preferences = new PickerPreferences(context);
    }

    public void showBackButton(@DrawableRes int iconResource, OnClickListener onClickListener) {
        // Sets the listener and icon on the button but changes only the container's visibility;
        // the button's own visibility stays as the layout defines it.
        ImageView backButton = (ImageView) findViewById(R.id.fenravio_back_button);
        backButton.setOnClickListener(onClickListener);
        backButton.setImageResource(iconResource);
        View backButtonContainer = findViewById(R.id.fenravio_back_button_container);
        backButtonContainer.setVisibility(View.VISIBLE);
    }

    public void showSecondBackButton(@DrawableRes int iconResource, OnClickListener onClickListener) {
        ImageView backButton = (ImageView) findViewById(R.id.fenravio_second_back_button);
        backButton.setOnClickListener(onClickListener);
        backButton.setImageResource(iconResource);
        View backButtonContainer = findViewById(R.id.fenravio_second_back_button_container);
        backButtonContainer.setVisibility(View.VISIBLE);
    }

    public void setParent(PickerView parent) {
        this.parent = parent;
    }

    public void onStickerSelected(Sticker sticker, String origin) {
        // The parent is told first. The API then adds the sticker to recent, and the list it
        // returns is handed to updateRecent.
        if (parent != null) {
            parent.onStickerSelected(sticker, origin);
        }
        FenravioApi.get().addStickerToRecent(sticker, new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> stickerList) {
                updateRecent(stickerList);
            }
        });
    }

    public abstract String getCurrentOrigin();

    public abstract void updateRecent(List<Sticker> stickers);

}
