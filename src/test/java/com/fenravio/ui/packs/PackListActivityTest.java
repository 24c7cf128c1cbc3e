package com.fenravio.ui.packs;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void showsThePacksAndOpensTheTappedOne() {
        final PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Waiting for "Cats" marks the list as loaded before the other texts are checked.
        await(() -> Screen.texts(root).contains("Cats"));
        assertTrue(Screen.texts(root).containsAll(java.util.Arrays.asList("New packs", "My packs", "Greetings", "Dogs and food")));

        View tile = (View) Screen.find(root, android.widget.TextView.class).stream()
                .filter(view -> view.getText().toString().equals("Cats")).findFirst().get().getParent();
        tile.performClick();
        // Robolectric records started intents instead of launching them; the Cats tile is expected
        // to carry pack-id 2.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("pack-id", 0));

        activity.findViewById(R.id.my_packs_tab).performClick();
        // This user has added no packs, so the tab shows its empty text.
        await(() -> Screen.texts(root).contains("Add a pack to see it here"));

        activity.findViewById(R.id.close_gallery).performClick();
        assertTrue(activity.isFinishing());
    }
}
