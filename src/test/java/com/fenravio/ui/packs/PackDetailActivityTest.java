package com.fenravio.ui.packs;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.fenravio.library.StickerView;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
