package com.fenravio.ui.packs;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
    public void showsNewPacksFromTheServer() {
        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
        final View list = activity.findViewById(R.id.pack_list);
        await(() -> list.getVisibility() == View.VISIBLE);
        TextView tab = activity.findViewById(R.id.new_packs_tab);
        assertEquals("New packs", tab.getText().toString());
    }
}
