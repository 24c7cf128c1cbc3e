package com.fenravio.ui.packs;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.fenravio.library.Fenravio;
import com.fenravio.library.StickerView;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.testing.Capture;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PackDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        // Every test class calls start; calls after the first in the same JVM hit the bind error
        // and return.
        StandIn.start();
    }

    @Test
    public void showsThePackAndAddsIt() {
        final PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                PackDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Pack 3 is expected to hold three stickers, and waiting for their views means the pack
        // request has completed.
        await(() -> Screen.find(root, StickerView.class).size() == 3);
        assertTrue(Screen.texts(root).containsAll(java.util.Arrays.asList("Dogs and food", "Cy", "Good dogs, good food")));

        View fab = activity.findViewById(R.id.fab);
        // The progress bar sits inside the button's own view tree, so the search starts at the
        // button.
        final ProgressBar progress = Screen.find(fab, ProgressBar.class).get(0);
        fab.performClick();
        // Checked straight after the click, before the looper runs, so disabling the button has to
        // happen during the click itself.
        assertFalse(fab.isEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        await(activity::isFinishing);
    }

    @Test
    public void aTapOrALeaveBeforeThePacksArriveIsHarmless() {
        final CountDownLatch left = new CountDownLatch(1);
        // A server owned by this test, whose handler blocks until the activity is destroyed and
        // then answers with an empty object.
        HttpServer server = StandIn.local(exchange -> {
            StandIn.hold(left);
            StandIn.respond(exchange, 200, "{}");
        });
        String endPoint = System.getProperty("fenravio.api.url");
        System.setProperty("fenravio.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            Fenravio.init(new Fenravio.Builder(RuntimeEnvironment.getApplication(), "pleymojis", "user", "secret"));
            ActivityController<PackDetailActivity> controller = Robolectric.buildActivity(PackDetailActivity.class,
                    PackDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup();
            controller.get().findViewById(R.id.fab).performClick();
            // The click and the full teardown both happen while the request is held, so its
            // callback lands on a destroyed activity.
            controller.pause().stop().destroy();
            left.countDown();
            // An empty reply contains no pack 3, so this log line shows the callback ran after the
            // destroy.
            await(() -> ShadowLog.getLogsForTag("FenravioSDK").stream().anyMatch(log -> log.msg.equals("Unable to find pack with id 3")));
            assertFalse(ShadowLog.getLogsForTag("FenravioSDK").stream().anyMatch(log -> log.msg.startsWith("Callback error")));
        } finally {
            System.setProperty("fenravio.api.url", endPoint);
            server.stop(0);
        }
    }

    @Test
    public void removesAnAddedPackAndStays() {
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);
        Capture<UserStickerPacks> added = new Capture<>();
        // Adds the first listed pack for the user so that pack 1, opened next, starts out as
        // added; added.get waits for the acknowledgement.
        FenravioApi.get().addPackForUser(packs.get().get(0), added);
        added.get();
        final PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                PackDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        final View fab = activity.findViewById(R.id.fab);
        await(() -> Screen.texts(activity.getWindow().getDecorView()).contains("Greetings") && fab.isEnabled());
        fab.performClick();
        assertFalse(fab.isEnabled());
        // Each round asks the API again, and Capture.get nests its own await, which also drives
        // the looper.
        await(() -> {
            Capture<UserStickerPacks> mine = new Capture<>();
            FenravioApi.get().getUserPacks(mine);
            return !mine.get().contain(1) && fab.isEnabled();
        });
        // Unlike adding, removing leaves the detail screen open.
        assertFalse(activity.isFinishing());
    }
}
