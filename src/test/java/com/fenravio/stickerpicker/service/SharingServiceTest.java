/*
 * Robolectric tests of SharingService. Each share is registered with initiateRequest, which
 * returns an id; a Listener is attached under that id, and then the generated SharingService_ is
 * started with an intent carrying it. The listener's getActivity decides whether an activity is
 * available, and onDone records success in done, which each test awaits. StandIn, started once for
 * the class and reset per test by freshProcess, serves the sticker and records events.
 */
package com.fenravio.stickerpicker.service;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannedString;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.stickerpicker.ui.activity.MessengerShareActivity_;
import com.fenravio.ui.picker.PickerPreferences;
import com.fenravio.testing.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> done = new ArrayList<>();
    private Sticker sticker;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void loadSticker() {
        StandIn.freshProcess();
        sticker = StandIn.sticker(1001);
    }

    @Test
    public void sharesTheStickerFileToTheTargetApp() {
        // A pending last-pack value that a successful share is expected to clear.
        new PickerPreferences(app).lastPackAdded(2);
        // The target as a chooser finds it, its label styled.
        ResolveInfo whatsapp = new ResolveInfo();
        // The label is a SpannedString rather than a plain String, as a resolved activity may
        // carry.
        whatsapp.nonLocalizedLabel = new SpannedString("WhatsApp");
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        // The last argument is false here; the final test shows the other case.
        String id = SharingService.initiateRequest(sticker, "popular", new TargetApp(app, whatsapp), false);
        SharingService.setListener(id, listener(null));
        start(id);
        await(() -> !done.isEmpty());
        assertTrue(done.get(0));
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share goes out as ACTION_SEND straight to the resolved component, with a PNG file
        // URI in EXTRA_STREAM.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp.ContactPicker", share.getComponent().getClassName());
        assertEquals("image/png", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().endsWith(".png"));
        // After sharing, last_pack_added is removed from the default preferences and one insertion
        // event is recorded for the user.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(app).contains("last_pack_added"));
        await(() -> StandIn.eventCount("insertions", Fenravio.get().getUserId()) == 1);
    }

    @Test
    public void aCancelOrAnUnknownRequestEndsTheShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No target app, and an activity is given, so a ProgressDialog is expected to show while
        // the share runs.
        String id = SharingService.initiateRequest(sticker, "popular", null, false);
        SharingService.setListener(id, listener(activity));
        ServiceController<SharingService_> service = start(id);
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling reports failure to the listener.
        SharingService.cancel(id);
        await(() -> !done.isEmpty());
        assertEquals(false, done.get(0));
        try {
            // After cancel the id is no longer known, and share is expected to throw
            // IllegalArgumentException for it.
            service.get().share(id);
            fail("The request is gone");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void noTargetAppFoundIsToldAndReported() {
        // Robolectric now throws when no activity resolves for a started intent, as happens for
        // this package that is not installed.
        shadowOf(app).checkActivities(true);
        String id = SharingService.initiateRequest(sticker, "popular", new TargetApp("com.example.missing", null, "Missing"), false);
        SharingService.setListener(id, listener(null));
        start(id);
        await(() -> !done.isEmpty());
        assertEquals(false, done.get(0));
        // The failure is shown as a toast and reported to the listener as false.
        assertEquals("No app found to share the sticker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messengerSharesThroughTheActivityOrItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With true and an activity, the share ends by setting a result intent addressed to the
        // target package and finishing the activity.
        String id = SharingService.initiateRequest(sticker, "popular", new TargetApp("com.facebook.orca", null, "Messenger"), true);
        SharingService.setListener(id, listener(activity));
        start(id);
        await(activity::isFinishing);
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals("com.facebook.orca", picked.getPackage());

        // With false and no activity, the service starts MessengerShareActivity_ instead; launched
        // from that intent, it sends a PNG to the target package and finishes.
        id = SharingService.initiateRequest(sticker, "popular", new TargetApp("com.facebook.orca", null, "Messenger"), false);
        SharingService.setListener(id, listener(null));
        start(id);
        await(() -> done.size() == 2);
        Intent own = shadowOf(app).getNextStartedActivity();
        assertEquals(MessengerShareActivity_.class.getName(), own.getComponent().getClassName());
        MessengerShareActivity_ messenger = Robolectric.buildActivity(MessengerShareActivity_.class, own).setup().get();
        Intent sent = shadowOf(messenger).getNextStartedActivity();
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("image/png", sent.getType());
        assertTrue(messenger.isFinishing());
    }

    /**
     * A null activity means the listener offers none to the service.
     */
    private SharingService.Listener listener(final Activity activity) {
        return new SharingService.Listener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void onDone(boolean success) {
                done.add(success);
            }
        };
    }

    private ServiceController<SharingService_> start(String id) {
        // Builds the start intent through SharingService_'s intent builder so it carries the
        // request id, then creates the service and delivers one start command.
        return Robolectric.buildService(SharingService_.class, SharingService_.intent(app).share(id).get()).create().startCommand(0, 1);
    }
}
