/*
 * Robolectric tests of StickerView. Each test builds a sticker from a JSON template through
 * GsonFactory and puts the view in a freshly set-up activity. It then awaits what the view shows:
 * an ImageView drawable, a TextureView or a failure text. StandIn is started once for the class
 * before any test runs, and the video test also points Fenravio's asset base URL at a local server
 * of its own.
 */
package com.fenravio.library;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.serialization.GsonFactory;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * Template taking the id as %d and the MIME type list as %s, already quoted; its four square
     * sizes let a test check which one is picked for a view of a given size.
     */
    private static final String STICKER = "{\"id\":%d,\"kind\":\"sticker\",\"asset\":{\"sizes\":[[70,70],[140,140],[280,280],[560,560]],\"types\":[%s],\"locales\":[],\"mods\":[]}}";

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void showsThePlaceholderThenTheAssetSizeThatFits() {
        StickerViewOptions options = new StickerViewOptions();
        // A solid ColorDrawable gives an object whose identity assertSame can compare against the
        // ImageView's drawable.
        options.placeholder = new ColorDrawable(0xFF00FF00);
        final StickerView view = show(options, 280, sticker(1008, "\"image/png\""));
        final ImageView image = Screen.find(view, ImageView.class).get(0);
        // Runs the main looper's pending work so the placeholder is in place before it is
        // asserted; the asset itself is awaited afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(options.placeholder, image.getDrawable());
        // With a 280 by 280 view and sizes 70, 140, 280 and 560, the loaded drawable is expected
        // to be 280 wide, neither the smaller nor the larger size.
        await(() -> image.getDrawable() != options.placeholder && image.getDrawable().getIntrinsicWidth() == 280);
    }

    @Test
    public void aStickerSetBeforeTheViewHasAParentShowsOnceAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sticker is set while the view has no parent and no size; only the later
        // setContentView gives it 140 by 140, which is the width then awaited.
        StickerView view = new StickerView(activity, new StickerViewOptions());
        view.setSticker(sticker(1008, "\"image/png\""));
        activity.setContentView(view, new FrameLayout.LayoutParams(140, 140));
        await(() -> Screen.find(view, ImageView.class).get(0).getDrawable() != null
                && Screen.find(view, ImageView.class).get(0).getDrawable().getIntrinsicWidth() == 140);
    }

    @Test
    public void saysWhenTheVideoCannotBeHad() {
        StickerViewOptions options = new StickerViewOptions();
        options.allowVideo = true;
        // Video comes first in the type list with a PNG as the other type, and here the class-wide
        // StandIn serves the assets, which leads to the failure text.
        final StickerView view = show(options, 140, sticker(1001, "\"video/mp4\",\"image/png\""));
        await(() -> Screen.texts(view).contains("Failed to load"));
    }

    @Test
    public void playsTheVideoOnATextureView() {
        HttpServer server = StandIn.local(exchange -> {
            byte[] video = "mp4 bytes".getBytes();
            // Every path ending in .mp4 gets status 200, anything else 404, both with the same few
            // bytes as body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".mp4") ? 200 : 404, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        Fenravio.init(new Fenravio.Builder(RuntimeEnvironment.getApplication(), "pleymojis", "user", "secret")
                .setAssetsBaseUrl("http://127.0.0.1:" + server.getAddress().getPort()));
        // Robolectric's media player reports a duration of 1000 ms and no preparation delay for
        // any data source, so the bytes need not be a real video.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StickerViewOptions options = new StickerViewOptions();
        options.allowVideo = true;
        final StickerView view = show(options, 140, sticker(1001, "\"video/mp4\",\"image/png\""));
        await(() -> !Screen.find(view, TextureView.class).isEmpty());

        TextureView texture = Screen.find(view, TextureView.class).get(0);
        // The test calls the surface listener itself, with a new SurfaceTexture and the view's
        // size, as the point after which the video is expected to be shown.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 140, 140);
        // Once the video plays, the TextureView is visible and the ImageView that held the still
        // is gone.
        await(() -> texture.getVisibility() == View.VISIBLE && Screen.find(view, ImageView.class).get(0).getVisibility() == View.GONE);
        server.stop(0);
    }

    private static Sticker sticker(int id, String types) {
        return GsonFactory.create().fromJson(String.format(STICKER, id, types), Sticker.class);
    }

    /**
     * Attaches the view at size by size before setting the sticker, the opposite order from the
     * parentless test.
     */
    private static StickerView show(StickerViewOptions options, int size, Sticker sticker) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        StickerView view = new StickerView(activity, options);
        root.addView(view, new FrameLayout.LayoutParams(size, size));
        view.setSticker(sticker);
        return view;
    }
}
