package com.fenravio.start;

import android.view.View;

import com.fenravio.example.ExampleActivity;
import com.fenravio.library.StickerView;
import com.fenravio.testing.Screen;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.picker.PickerView;

import fm.guillaume.pleymojis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the stand-in server and the library example under Robolectric, picks the first sticker
 * shown, and prints what the picker shows. Run with mvn -B -q test -Dtest=LibraryExample.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void start() {
        StandIn.start();
        System.out.println("Stand-in server listening on " + StandIn.URL);
        // setup() takes the activity through its lifecycle up to visible, so findViewById sees the
        // inflated layout.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        PickerView picker = activity.findViewById(R.id.example_picker);
        // Robolectric's window never reports itself visible, so the picker is told, as a window would.
        picker.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Blocks until the picker is on the suggestions origin and holds at least one StickerView;
        // get(0) below relies on that list being non-empty.
        StandIn.await(() -> "suggestions".equals(picker.getCurrentOrigin()) && !Screen.find(picker, StickerView.class).isEmpty());
        System.out.println("Picker in mode " + picker.getActiveMode() + " on " + picker.getCurrentOrigin() + " shows "
                + Screen.find(picker, StickerView.class).size() + " stickers and " + Screen.texts(picker));
        Screen.find(picker, StickerView.class).get(0).performClick();
        // ShadowLog keeps android.util.Log calls in memory, so this reads back every Example entry
        // from the run, including any the click caused.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Example")) {
            System.out.println("Example logged: " + item.msg);
        }
    }
}
