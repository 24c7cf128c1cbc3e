/*
 * Marks a mode button selected, and returns that state, when the button's tagForMode tag is the
 * very Mode passed in.
 */
package com.fenravio.ui.picker.gifmodes;

import android.view.View;

import com.fenravio.ui.R;

public abstract class BaseHelper implements Helper {
    @Override
    public boolean updateButton(Mode mode, String subMode, View button) {
        final boolean selected = mode == button.getTag(R.id.tagForMode);
        button.setSelected(selected);
        return selected;
    }
}
