/*
 * Hosts the pack gallery list, opening a pack's detail screen when one is selected and closing
 * itself with a fade and a gallery exit animation. The up button shows a close icon and finishes
 * the activity rather than going back. Memory callbacks are passed to the library.
 */
package com.fenravio.ui.packs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.fenravio.library.Fenravio;
import com.fenravio.ui.R;

public class PackListActivity extends AppCompatActivity implements PackListFragment.Callback {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_list);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPackSelected(PackSelectionMessage message) {
        // Only the pack id is forwarded; the views in the message are not used here.
        startActivity(PackDetailActivity.createIntent(this, message.pack.id));
    }

    @Override
    public void finish() {
        // The animation override follows every finish, whichever path calls it, including the
        // fragment's close button.
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.fenravio_gallery_exit);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Fenravio.get() may throw IllegalStateException. It is ignored so memory callbacks never
        // fail the activity.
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
