/*
 * Strategy each Mode uses to build its tab button, refresh its selected state, turn a sub-mode
 * into an origin suffix and fill the picker.
 */
package com.fenravio.ui.picker.gifmodes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.ui.picker.GifPickerView;

public interface Helper {
    View loadButton(Context context, ViewGroup parent, GifPickerView picker);

    boolean updateButton(Mode mode, String subMode, View button);

    String origin(String subMode);

    void setAdapter(Mode mode, String subMode, GifPickerView picker);

}
