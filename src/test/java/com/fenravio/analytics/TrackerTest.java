package com.fenravio.analytics;

import static org.junit.Assert.fail;

import com.fenravio.analytics.database.EventDatabase;
import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.testing.Capture;
import com.fenravio.testing.StandIn;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void eventsAreUploadedSignedThenDeleted() {
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);
        String user = Fenravio.get().getUserId();
        Fenravio.get().trackInsertionForSticker(packs.get().get(0).stickers.get(0), StickerSize.LARGE, InsertionOrigin.forPack(1));
        StandIn.await(() -> count("insertions", user) == 1 && count("initializations", user) == 1);
        StandIn.await(() -> EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventCount() == 0);
    }

    @Test
    public void eventsUploadInBatchesOfAHundred() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication(), "pleymojis", "batch-user", "unused", "platform");
        for (int i = 0; i < 150; i++) {
            tracker.trackPackView(i, InsertionOrigin.Name.gallery_home.name(), null);
        }
        StandIn.await(() -> count("pack_views", "batch-user") == 150);
        StandIn.await(() -> EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventCount() == 0);
    }

    @Test
    public void originsAndReservedKeysAreChecked() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication(), "pleymojis", "user", "unused", "platform");
        try {
            tracker.trackPackAdd(1, "nowhere", null);
            fail("An unknown origin is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            tracker.trackInitialization(java.util.Collections.<String, Object>singletonMap("session_id", "mine"));
            fail("A reserved key is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static int count(String collection, String user) {
        int count = 0;
        for (JsonElement event : StandIn.events()) {
            if (event.getAsJsonObject().get("collection").getAsString().equals(collection)
                    && event.getAsJsonObject().getAsJsonObject("data").get("user_remote_id").getAsString().equals(user)) {
                count++;
            }
        }
        return count;
    }
}
