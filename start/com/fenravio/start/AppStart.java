package com.fenravio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.Request;
import com.fenravio.library.R;
import com.fenravio.stickerpicker.helper.Prefs_;
import com.fenravio.stickerpicker.service.MyFirebaseInstanceIdService;
import com.fenravio.stickerpicker.service.SharingService;
import com.fenravio.stickerpicker.service.SharingService_;
import com.fenravio.stickerpicker.service.TargetApp;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server, then the app under Robolectric from the entry that -Dstart names
 * (the launcher activity when none), and prints what it shows or did. Run with
 * mvn -B -q test -Dtest=AppStart [-Dstart="..."], see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        StandIn.start();
        System.out.println("Stand-in server listening on " + StandIn.URL);
        // Splitting on whitespace gives the entry name followed by its arguments, so
        // "PackDetailActivity 3" becomes [PackDetailActivity, 3]. An empty property splits to one
        // empty string, the launcher case. A missing argument throws
        // ArrayIndexOutOfBoundsException.
        String[] start = System.getProperty("start", "").trim().split("\\s+");
        switch (start[0]) {
            case "":
                // The launch intent comes from the manifest's launcher entry.
                show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "PackDetailActivity":
                show(new Intent().setClassName(app, "com.fenravio.ui.packs.PackDetailActivity").putExtra("pack-id", Integer.parseInt(start[1])));
                break;
            case "SharingService_":
                final List<Boolean> done = new ArrayList<>();
                String id = SharingService.initiateRequest(StandIn.sticker(Integer.parseInt(start[1])), "gallery_home", new TargetApp(start[2], null, start[2]), false);
                // Registered under the id before the service starts; onDone stores the outcome in
                // done.
                SharingService.setListener(id, new SharingService.Listener() {
                    @Override
                    public Activity getActivity() {
                        return null;
                    }

                    @Override
                    public void onDone(boolean success) {
                        done.add(success);
                    }
                });
                // startCommand(0, 1) delivers the intent with no flags and start id 1.
                Robolectric.buildService(SharingService_.class, SharingService_.intent(app).share(id).get()).create().startCommand(0, 1);
                StandIn.await(() -> !done.isEmpty());
                // The share shows up as the next activity Robolectric recorded, with the shared
                // content in EXTRA_STREAM.
                Intent share = shadowOf(app).getNextStartedActivity();
                System.out.println("Share done, success " + done.get(0) + ", started " + share + " with " + share.getExtras().get(Intent.EXTRA_STREAM));
                break;
            case "InstallReceiver_":
                // The host: the app was installed a week ago, then upgraded.
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                        System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
                // Idling the main looper afterwards lets the receiver run.
                app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
                shadowOf(Looper.getMainLooper()).idle();
                // Lists every notification posted, or nothing when none was.
                for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    System.out.println("Notification posted: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
                }
                break;
            case "ReferralReceiver_":
                // The host: the store installed this app, then tells it the referrer.
                app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", start[1]));
                shadowOf(Looper.getMainLooper()).idle();
                // Both values are read back from Prefs_ after the looper has run the receiver.
                System.out.println("Referrer stored: " + new Prefs_(app).referrer().get() + " at " + new Prefs_(app).referrerTime().get());
                break;
            case "MyFirebaseInstanceIdService":
                Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
                // The printed token is read from FirebaseInstanceId after the service has handled
                // the event.
                System.out.println("Token handed to Facebook app events: " + FirebaseInstanceId.getInstance().getToken());
                break;
            default:
                throw new IllegalArgumentException("Unknown entry " + start[0]);
        }
    }

    /** Starts the intent's activity, waits until it has loaded, prints the screen and saves it as a PNG. */
    private void show(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the intent names a class that is not an
        // activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View window = activity.getWindow().getDecorView();
        // The activity counts as loaded when no progress bar is visible and every visible image
        // has a drawable whose Glide request, if any, has finished.
        StandIn.await(() -> Screen.find(window, ProgressBar.class).stream().noneMatch(View::isShown)
                && Screen.find(window, ImageView.class).stream().allMatch(image -> !image.isShown() || image.getDrawable() != null && arrived(image)));
        System.out.println(activity.getClass().getSimpleName() + " shows " + Screen.texts(window));
        // The native graphics mode declared on the class is what makes drawing the decor view
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Named after the activity and overwritten on each run; target/ is resolved against the
        // working directory.
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Whether the image that Glide loads into the view, if any, has arrived: its request (with the
     * cached thumbnail, which fades in from the placeholder) no longer runs and has completed or failed.
     */
    private static boolean arrived(ImageView image) {
        Object tag = image.getTag(R.id.glideTag);
        if (!(tag instanceof Request)) {
            // No Request tag means there is no Glide load to wait for, so the image counts as
            // arrived.
            return true;
        }
        Request request = (Request) tag;
        // A failed request also counts as arrived, so a broken image does not stall the wait.
        return !request.isRunning() && (request.isComplete() || request.isFailed());
    }
}
