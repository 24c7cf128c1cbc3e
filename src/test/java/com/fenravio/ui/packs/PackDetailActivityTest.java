package com.fenravio.ui.packs;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.fenravio.library.StickerView;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.testing.Capture;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void showsThePackAndAddsIt() {
        final PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                PackDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        final View root = activity.getWindow().getDecorView();
        await(() -> Screen.find(root, StickerView.class).size() == 3);
        assertTrue(Screen.texts(root).containsAll(java.util.Arrays.asList("Dogs and food", "Cy", "Good dogs, good food")));

        View fab = activity.findViewById(R.id.fab);
        final ProgressBar progress = Screen.find(fab, ProgressBar.class).get(0);
        fab.performClick();
        assertFalse(fab.isEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        await(activity::isFinishing);
    }

    @Test
    public void removesAnAddedPackAndStays() {
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);
        Capture<UserStickerPacks> added = new Capture<>();
        FenravioApi.get().addPackForUser(packs.get().get(0), added);
        added.get();
        final PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                PackDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        final View fab = activity.findViewById(R.id.fab);
        await(() -> Screen.texts(activity.getWindow().getDecorView()).contains("Greetings") && fab.isEnabled());
        fab.performClick();
        assertFalse(fab.isEnabled());
        await(() -> {
            Capture<UserStickerPacks> mine = new Capture<>();
            FenravioApi.get().getUserPacks(mine);
            return !mine.get().contain(1) && fab.isEnabled();
        });
        assertFalse(activity.isFinishing());
    }
}
