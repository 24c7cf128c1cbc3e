/*
 * Checks the paging arithmetic of Bunch and BunchList using plain integers. It then checks how
 * BunchListPaginatedView builds tabs and delays a selection. Last, it checks the position
 * PackListPagerAdapter reports for a page after the packs, a bunch's items or the grid size
 * change.
 */
package com.fenravio.ui.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.testing.StandIn;
import com.fenravio.ui.R;
import com.fenravio.ui.packs.BunchOfPack;
import com.fenravio.ui.packs.PackListPagerAdapter;
import com.fenravio.ui.picker.PredefinedBunchOfSticker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaginationTest {

    @Test
    public void pagesAreCountedWithinAndAcrossBunches() {
        Bunch<Integer> ten = new Bunch<>(range(10));
        // Ten items at four per page give pages 0 to 2, holding 0-3, 4-7 and 8-9.
        assertEquals(3, ten.pageCount(4));
        assertEquals(Arrays.asList(8, 9), ten.page(4, 2));
        // An empty plain bunch still counts one page, while the suggestions bunch with no stickers
        // counts none.
        assertEquals(1, new Bunch<Integer>(Collections.<Integer>emptyList()).pageCount(4));
        assertEquals(0, new PredefinedBunchOfSticker("suggestions", 0, R.drawable.suggestion, R.id.suggestions_tab).pageCount(4));

        BunchList<Integer, Bunch<Integer>> list = new BunchList<>();
        list.add(ten);
        Bunch<Integer> five = new Bunch<>(range(5));
        list.add(five);
        // Pages add up across bunches: 3 for ten plus 2 for five gives 5.
        assertEquals(5, list.pages(4));
        // Page 3 lies past ten's pages 0 to 2, so it maps to five at its page 0.
        Pair<Bunch<Integer>, Integer> page = list.forPage(4, 3);
        assertTrue(page.first == five && page.second == 0);
        // Page 4 is the second of five's two pages, giving the pair (1, 2).
        assertEquals(Pair.create(1, 2), list.bunchPaging(4, 4));
        // firstPage gives the global index of the first page of the first matching bunch, 3 here,
        // or -1 when none matches.
        assertEquals(3, list.firstPage(4, bunch -> bunch == five));
        assertEquals(-1, list.firstPage(4, bunch -> false));
        // currentPosition turns a page inside a bunch back into a global one: 3 pages before five,
        // plus 1, gives 4.
        assertEquals(4, list.currentPosition(4, five, 1));
    }

    @Test
    public void tabsAreRegeneratedAndSelectionWaitsForTheGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabs = new HorizontalScrollView(activity);
        tabs.addView(new LinearLayout(activity));
        BunchListPaginatedView<Pack, BunchOfPack> view = new BunchListPaginatedView<>(activity);
        root.addView(tabs);
        // Zero height with weight 1 gives the paginated view all the space below the tabs, so its
        // grid has a real size to lay out in.
        root.addView(view, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        view.setTabBar(tabs);
        PackListPagerAdapter adapter = new PackListPagerAdapter(null);
        view.setAdapter(adapter);
        adapter.setPacks(packs(40), new Gson().fromJson("{\"user_sticker_packs\":[]}", UserStickerPacks.class));
        view.generateTabs();
        // The second call must not add to the first: 40 packs and no user packs give two tab
        // views.
        view.generateTabs();
        assertEquals(2, ((LinearLayout) tabs.getChildAt(0)).getChildCount());

        assertTrue(view.selectBunch(bunch -> bunch.userPacks, false));
        // selectBunch reports success, but the pager has not moved yet because the grid has not
        // been measured.
        assertEquals(0, view.viewPager.getCurrentItem());
        // Running the main looper lets layout happen, and the pending selection is applied after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.itemsPerPage() > 1);
        assertTrue(view.currentBunch().userPacks);
    }

    @Test
    public void pageTrackersFollowTheirBunchUntilItChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LaxViewPager pager = new LaxViewPager(activity);
        activity.setContentView(pager);
        PackListPagerAdapter adapter = new PackListPagerAdapter(null);
        UserStickerPacks none = new Gson().fromJson("{\"user_sticker_packs\":[]}", UserStickerPacks.class);
        List<Pack> three = packs(3);
        adapter.setPacks(three, none);
        Object page = adapter.instantiateItem(new FrameLayout(activity), 1);
        assertEquals(1, adapter.getItemPosition(page));
        adapter.setPacks(three, none);
        assertEquals(1, adapter.getItemPosition(page));

        adapter.bunch(0).setItems(packs(2));
        // Changing the items of bunch 0 makes a page made earlier report -2 instead of a position.
        assertEquals(-2, adapter.getItemPosition(page));

        page = adapter.instantiateItem(new FrameLayout(activity), 2);
        adapter.setPacks(packs(4), none);
        // The page made at position 2 is expected at 4 after the change from three packs to four.
        // A page made at 1 reports -2 after the change to five.
        assertEquals(4, adapter.getItemPosition(page));
        page = adapter.instantiateItem(new FrameLayout(activity), 1);
        adapter.setPacks(packs(5), none);
        assertEquals(-2, adapter.getItemPosition(page));

        page = adapter.instantiateItem(new FrameLayout(activity), 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the pager is laid out, setGridSize reports a changed grid, and pages made before
        // that report -2.
        assertTrue(adapter.setGridSize(pager));
        assertEquals(-2, adapter.getItemPosition(page));
    }

    private static List<Integer> range(int count) {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(i);
        }
        return items;
    }

    private static List<Pack> packs(int count) {
        List<Pack> packs = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            packs.add(new Gson().fromJson("{\"id\":" + id + ",\"name\":\"pack " + id + "\",\"stickers\":[],\"logo\":{\"sizes\":{\"280x280\":\"" + StandIn.URL + "/logo/p7s/pack-1.png\"}}}", Pack.class));
        }
        return packs;
    }
}
