/*
 * Shows a list of apps that can receive a share, one row per ResolveInfo, with each row's label
 * and icon loaded from the package manager. A flag fixed at construction picks both the row layout
 * and where the icon sits: above the label in the highlighted style, or shrunk and to its left
 * otherwise.
 */
package com.fenravio.stickerpicker.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fm.guillaume.pleymojis.R;

import java.util.List;

/**
 * Adapter for the list of sharing apps.
 */
public class SharingAppAdapter extends ArrayAdapter<ResolveInfo> {

    Context rootContext;
    PackageManager pm;

    /**
     * Fixed for the adapter's lifetime, so a recycled row always comes from the same layout the
     * flag selects.
     */
    boolean highlighted;
    LayoutInflater inflater;

    public SharingAppAdapter(Context context, List<ResolveInfo> chatApps, boolean highlighted) {
        super(context, R.layout.adapter_sharing_app, chatApps);
        this.rootContext = context;

        this.highlighted = highlighted;

        this.pm = rootContext.getPackageManager();

        inflater = LayoutInflater.from(rootContext);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        if (row == null) { // convertView
            if(highlighted) {
                row = inflater.inflate(R.layout.adapter_sharing_app_highlighted, parent, false);
            } else {
                row = inflater.inflate(R.layout.adapter_sharing_app, parent, false);
            }
        }

        setupView(position, row);

        return row;
    }

    private void setupView(int position, View row) {
        final CharSequence appName = getItem(position).loadLabel(pm);
        final Drawable appIcon = getItem(position).loadIcon(pm);

        final TextView appLabel = (TextView) row.findViewById(R.id.appLabel);
        appLabel.setText(appName);
        if(highlighted) {
            // setCompoundDrawables draws nothing without bounds, so each branch sets them before
            // attaching the icon.
            appIcon.setBounds(0, 0, appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight());
            appLabel.setCompoundDrawables(null, appIcon, null, null);
        } else {
            // Non-highlighted icons are drawn at two thirds of their intrinsic size using integer
            // division: a 96 by 96 icon gets bounds of 64 by 64, and a 100 wide one gets 200 / 3 =
            // 66.
            appIcon.setBounds(0, 0, (appIcon.getIntrinsicWidth() * 2) / 3, (appIcon.getIntrinsicHeight() * 2) / 3);
            appLabel.setCompoundDrawables(appIcon, null, null, null);
        }
    }

}
