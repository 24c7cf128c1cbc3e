/*
 * Shows all packs in tabbed, paginated pages, with a loading view until data arrives. Each resume
 * requests the user's packs and the full pack list in parallel. showPacks waits until both have
 * answered, then hands them to the pager adapter, swaps the loading view for the list and rebuilds
 * the tabs. Pack taps go through the adapter's consumer to the hosting activity, which onAttach
 * requires to implement Callback.
 */
package com.fenravio.ui.packs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPaginatedView;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class PackListFragment extends Fragment {

    private View loadingView;

    private View packListView;


    public interface Callback {
        public void onPackSelected(PackSelectionMessage packSelectionMessage);
    }

    private Callback callback;

    private BunchListPaginatedView<Pack, BunchOfPack> paginatedView;

    private PackListPagerAdapter adapter;

    private UserStickerPacks userPacks;

    private List<Pack> allPacks;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paginatedView = (BunchListPaginatedView<Pack, BunchOfPack>) view.findViewById(R.id.paginated_view);
        paginatedView.setTabBar((HorizontalScrollView) view.findViewById(R.id.tab_bar_scrollview));
        // The consumer reads callback at tap time, so taps that arrive after onDetach are dropped.
        adapter = new PackListPagerAdapter(new Consumer<PackSelectionMessage>() {
            @Override
            public void accept(PackSelectionMessage message) {
                if(callback != null) {
                    callback.onPackSelected(message);
                }
            }
        });
        paginatedView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        packListView = view.findViewById(R.id.pack_list);
        view.findViewById(R.id.close_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing goes through the host activity's finish, which in PackListActivity
                // adds its exit animation.
                getActivity().finish();
            }
        });

        // The loading view stays up until both requests have answered.
        showList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from a pack's details,
        // where the user may have added or removed it.
        loadPacks();
    }

    public void loadPacks() {
        // After the first load both fields stay set, so on later resumes each answer redraws on
        // its own, and the first one pairs its fresh value with the other's previous one.
        FenravioApi.get().getUserPacks(new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks t) {
                PackListFragment.this.userPacks = t;
                showPacks();
            }
        });
        FenravioApi.get().getPacks(new ErrorLoggingCallback<List<Pack>>() {
            @Override
            public void success(List<Pack> packs) {
                PackListFragment.this.allPacks = packs;
                showPacks();
            }
        });
    }

    private void showPacks() {
        if(userPacks != null && allPacks != null) {
            adapter.setPacks(allPacks, userPacks);
            showList(true);
            paginatedView.generateTabs();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        if(!(activity instanceof Callback)) {
            // Fails at attach time rather than at the first tap.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callback = (Callback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the adapter's consumer cannot reach an activity that is gone.
        callback = null;
    }

    private void showList(boolean show) {
        packListView.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
