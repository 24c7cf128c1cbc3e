/*
 * Groups a list of packs into one paginated section that also supplies its empty-page message and
 * its own tab. The tab is a freshly inflated TextView carrying the stored title and view id, so
 * every call returns a new view.
 */
package com.fenravio.ui.packs;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.library.api.model.Pack;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.Bunch;
import com.fenravio.ui.pagination.BunchExtra;

import java.util.List;

public class BunchOfPack extends Bunch<Pack> implements BunchExtra {
    private final int emptyPageMessage;
    private final int tabTitle;
    /**
     * Public flag passed through unchanged; nothing in this class reads it.
     */
    public final boolean userPacks;
    private final int tabId;

    public BunchOfPack(List<Pack> items, @StringRes int emptyPageMessage, @StringRes int tabTitle, boolean userPacks, @IdRes int tabId) {
        super(items);
        this.emptyPageMessage = emptyPageMessage;
        this.tabTitle = tabTitle;
        this.userPacks = userPacks;
        this.tabId = tabId;
    }

    @Override
    public int emptyPageMessage() {
        return emptyPageMessage;
    }

    @Override
    public View tabView(ViewGroup parent) {
        // Inflated against the parent without attaching it, which leaves the caller to add it.
        final TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fenravio_gallery_tab, parent, false);
        view.setText(tabTitle);
        view.setId(tabId);
        return view;
    }
}
