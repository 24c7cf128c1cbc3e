/*
 * Reads a view tree as a user would see it. find walks the tree depth first, root included, and
 * collects the views of one type. texts builds on find and keeps only text views that are shown
 * and not empty.
 */
package com.fenravio.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a view tree shows.
 */
public final class Screen {

    private Screen() {
    }

    /** The texts of the shown text views, in tree order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // isShown also requires every ancestor to be visible, so text inside a hidden
            // container is skipped.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The views of that type in the tree, in tree order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
