/*
 * Hosts the detail screen of one pack, identified by an int id passed in the launching intent. On
 * a fresh start it checks the id, records a pack view with the gallery-details origin and adds the
 * detail fragment, which then reports back through onPackStateChanged. It also shows an up button
 * that behaves like back and forwards memory callbacks to the library.
 */
package com.fenravio.ui.packs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.ui.R;

public class PackDetailActivity extends AppCompatActivity implements PackDetailFragment.PackDetailCallback {

    /**
     * The "pack-id" key here must match the one newFragment reads.
     */
    public static Intent createIntent(Context context, int packId) {
        return new Intent(context, PackDetailActivity.class).putExtra("pack-id", packId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_detail);
        // After a recreation the fragment manager restores the fragment it already holds, so
        // adding another would stack a second copy.
        if(savedInstanceState == null) {
            final PackDetailFragment fragment = newFragment();
            if(fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.pack_detail_container, fragment)
                        .commit();
            }
        }
    }

    private PackDetailFragment newFragment() {
        if(!getIntent().hasExtra("pack-id")) {
            throw new IllegalStateException("Missing pack id");
        }
        // A value of -1 is treated as missing too, so an id of -1 is rejected even when the extra
        // exists.
        final int packId = getIntent().getIntExtra("pack-id", -1);
        if(packId == -1) {
            throw new IllegalStateException("Missing pack id");
        }
        Fenravio.get().trackPackView(packId, InsertionOrigin.Name.gallery_details.name());
        return PackDetailFragment.newInstance(packId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPackStateChanged(boolean added) {
        // Only an added pack closes the screen; after a removal the user stays on the details.
        if(added) {
            finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Memory callbacks are forwarded only when Fenravio.get() succeeds. Its
        // IllegalStateException is swallowed, so a trim request never fails the activity.
        try {
            Fenravio.get().onLowMemory();
        } catch(IllegalStateException ignored) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Fenravio.get().onTrimMemory(level);
        } catch(IllegalStateException ignored) {
        }
    }
}
