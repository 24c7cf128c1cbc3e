package com.fenravio.ui.picker;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.StickerView;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.testing.Capture;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.gifmodes.GifViewHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    /**
     * JUnit creates a new test instance for every test, so this list starts empty each time and
     * its indexes count from 0.
     */
    private final List<String> selected = new ArrayList<>();
    private final PickerCallback callback = new PickerCallback() {
        @Override
        public void onStickerSelected(Sticker sticker, String origin) {
            // Stored as "id:origin", the form the assertions compare.
            selected.add(sticker.id + ":" + origin);
        }

        @Override
        public void onGalleryClicked() {
            selected.add("gallery");
        }
    };

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void stickerPickerSelectsAndRemembersRecentStickers() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        final PickerView picker = new PickerView(activity);
        picker.setPickerCallback(callback);
        activity.setContentView(picker);
        controller.start().resume().visible();
        // The sticker layout has no gifs to switch to.
        picker.setActiveMode(PickerView.Mode.GIFS);
        assertEquals(PickerView.Mode.STICKERS, picker.getActiveMode());
        // Robolectric's window never reports itself visible, so the picker is told, as a window would.
        picker.dispatchWindowVisibilityChanged(View.VISIBLE);
        // The picker starts on the popular origin, and the wait also covers its first sticker
        // views appearing.
        await(() -> "popular".equals(picker.getCurrentOrigin()) && !Screen.find(picker, StickerView.class).isEmpty());

        StickerView sticker = Screen.find(picker, StickerView.class).get(0);
        sticker.performClick();
        // The callback runs during the click itself, tagged with the current origin.
        assertEquals(sticker.sticker().id + ":popular", selected.get(0));
        // The picked sticker also joins the recent stickers, which the API reports asynchronously,
        // hence the polling.
        await(() -> {
            Capture<List<Sticker>> recent = new Capture<>();
            FenravioApi.get().getRecent(recent);
            return recent.get().contains(sticker.sticker());
        });

        picker.showSuggestions("cat");
        await(() -> "suggestions".equals(picker.getCurrentOrigin()));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.suggestions_tab).findViewById(R.id.pack_logo).getVisibility());

        picker.findViewById(R.id.popular_tab).performClick();
        // The tab click stores its origin in PickerPreferences at once, with no looper run needed.
        assertEquals("popular", new PickerPreferences(activity).selectedOrigin());

        picker.findViewById(R.id.fenravio_pack_gallery).performClick();
        assertEquals("gallery", selected.get(1));
    }

    @Test
    public void gifPickerShowsEachModeAndSelects() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // With pv_mode set to both, the picker holds the sticker and the gif pickers and starts on
        // stickers.
        final PickerView picker = new PickerView(controller.get(), Robolectric.buildAttributeSet().addAttribute(R.attr.pv_mode, "both").build());
        picker.setPickerCallback(callback);
        controller.get().setContentView(picker);
        controller.start().resume().visible();
        assertEquals(PickerView.Mode.STICKERS, picker.getActiveMode());
        // The back button inside the sticker picker switches to gifs.
        picker.findViewById(R.id.sticker_picker).findViewById(R.id.fenravio_back_button).performClick();
        assertEquals(PickerView.Mode.GIFS, picker.getActiveMode());

        final View gifs = picker.findViewById(R.id.gif_picker);
        final ViewGroup tabs = gifs.findViewById(R.id.fenravio_tab_bar);
        // The gif picker opens on recent, which is empty in a fresh app, so its empty text shows.
        await(() -> Screen.texts(gifs).contains("Nothing here yet"));
        assertEquals("recent", picker.getCurrentOrigin());

        // Tab 1 holds popular gifs and tab 2 the channel list, going by the tab bar's child order.
        tabs.getChildAt(1).performClick();
        final RecyclerView grid = gifs.findViewById(R.id.gifs);
        await(() -> grid.isShown() && grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        assertTrue(selected.get(0).endsWith(":popular"));
        // Single-frame gifs arrive as bitmaps: their ratio is kept for the next bind.
        Field ratios = GifViewHolder.class.getDeclaredField("sizeCache");
        ratios.setAccessible(true);
        // sizeCache is static, so reflection reads it from the class rather than from a holder.
        final LruCache<?, Float> cache = (LruCache<?, Float>) ratios.get(null);
        await(() -> cache.size() > 0);
        assertFalse(cache.snapshot().containsValue(Float.NaN));

        tabs.getChildAt(2).performClick();
        await(() -> Screen.texts(grid).contains("#feelings"));
        // The first row of the channel list is the feelings channel, and opening it fills the grid
        // with its four gifs.
        grid.getChildAt(0).performClick();
        await(() -> Screen.texts(gifs).contains("feelings") && grid.isShown() && grid.getChildCount() == 4);
        grid.getChildAt(0).performClick();
        assertTrue(selected.get(1).endsWith(":channel_1"));

        gifs.findViewById(R.id.sad).performClick();
        // The sad emotion holds a single gif, expected as id 2003.
        await(() -> "emotion_sad".equals(picker.getCurrentOrigin()) && grid.isShown() && grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertEquals("2003:emotion_sad", selected.get(2));

        // Lower than one gif, as while the picker opens, it keeps one row.
        picker.getLayoutParams().height = 1;
        picker.requestLayout();
        // Layout must settle in both the picker and the grid at a height of 1 pixel, so a layout
        // that keeps requesting itself times out here.
        await(() -> !picker.isLayoutRequested() && !grid.isLayoutRequested());
    }
}
