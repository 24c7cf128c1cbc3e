/*
 * Shows one pack's name, author, description and stickers, and lets the user add it to or remove
 * it from their packs with a single button. Two requests started in onCreate, one for the user's
 * packs and one for all packs, each call fillInData, and so does onViewCreated. It draws only once
 * the views, the pack and the user's packs are all present, so whichever arrives last fills the
 * screen. A click sends an add or delete request. Its callback shows success or error, then a
 * handler posts the resting button state and, on success, tells the hosting activity whether the
 * pack is now added.
 */
package com.fenravio.ui.packs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchPaginatedView;
import com.fenravio.ui.picker.PickerPreferences;
import com.fenravio.util.Android;

import java.util.List;

import mbanje.kurt.fabbutton.FabButton;

public class PackDetailFragment extends Fragment implements Handler.Callback, View.OnClickListener {

    /**
     * Built with this fragment as its callback on the looper of the thread that constructs the
     * fragment, so the delayed messages below run in handleMessage on that thread.
     */
    private final Handler handler = new Handler(this);

    private FabButton fab;

    private TextView name;

    private TextView description;

    private TextView author;

    private BunchPaginatedView stickerList;

    private Pack pack;

    private UserStickerPacks userPacks;

    /**
     * Each callback holds the state to fall back to on failure and the state to settle in after
     * success: deleting goes from ADDED to TO_ADD, and adding goes the other way.
     */
    private final Callback<UserStickerPacks> deleteCallback = new StateCallback(State.ADDED, State.TO_ADD);
    private final Callback<UserStickerPacks> addCallback = new StateCallback(State.TO_ADD, State.ADDED);

    private Toolbar toolbar;

    public static PackDetailFragment newInstance(int packId) {
        final PackDetailFragment fragment = new PackDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pack-id", packId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FenravioApi.get().getUserPacks(new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks userStickerPacks) {
                PackDetailFragment.this.userPacks = userStickerPacks;
                fillInData();
            }
        });

        // Bundle.getInt returns 0 when the key is absent, so 0 is treated as a missing id.
        final int packId = getArguments().getInt("pack-id");
        if(packId == 0) {
            throw new IllegalStateException("Missing argument pack-id");
        }
        FenravioApi.get().getPacks(new ErrorLoggingCallback<List<Pack>>() {
            @Override
            public void success(List<Pack> packs) {
                // The pack is looked up by id in the full list, and the first match ends the
                // search.
                for(final Pack pack : packs) {
                    if(pack.id == packId) {
                        PackDetailFragment.this.pack = pack;
                        fillInData();
                        return;
                    }
                }
                FenravioLog.e("Unable to find pack with id " + packId);
                // Once the user has left the screen there is no activity left to finish.
                if (getActivity() != null) {
                    getActivity().setResult(R.id.no_pack);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        fab = (FabButton) view.findViewById(R.id.fab);
        name = (TextView) view.findViewById(R.id.pack_name);
        description = (TextView) view.findViewById(R.id.fenravio_pack_description);
        author = (TextView) view.findViewById(R.id.fenravio_pack_author);
        stickerList = (BunchPaginatedView) view.findViewById(R.id.sticker_list);

        fab.setOnClickListener(this);

        toolbar.setTitle("");

        fillInData();
    }

    private void fillInData() {
        if(name == null) {
            return; // onViewCreated not yet called
        }
        if(pack == null) {
            return;
        }
        if(userPacks == null) {
            return;
        }
        name.setText(pack.name);
        author.setText(pack.author);
        description.setText(pack.description);
        // The button starts as delete when the user already owns the pack and as download
        // otherwise; the sticker grid gets a new adapter each time this runs.
        setState(userPacks.contain(pack) ? State.ADDED : State.TO_ADD);
        stickerList.setAdapter(new PackDetailsPagerAdapter(pack.stickers));
    }

    @Override
    public void onClick(View v) {
        // Until both requests have answered, there is nothing to add or remove.
        if (pack == null || userPacks == null) {
            return;
        }
        // The preference records the pack as soon as the request is sent, before its answer
        // arrives, and is not undone on failure.
        final PickerPreferences preferences = new PickerPreferences(getContext());
        if(userPacks.contain(pack)) {
            // The in-progress states disable the button, so another click cannot start a second
            // request until a final state re-enables it.
            setState(State.REMOVING);
            FenravioApi.get().deleteUserPack(userPacks.getUserPack(pack), deleteCallback);
            preferences.lastPackRemoved(pack.id);
        } else {
            setState(State.ADDING);
            FenravioApi.get().addPackForUser(pack, addCallback);
            preferences.lastPackAdded(pack.id);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 carries the State to show, and message 1 carries whether the pack is now
        // added, for the activity. An activity that does not implement PackDetailCallback simply
        // gets no notice.
        switch(msg.what) {
            case 0:
                setState((State) msg.obj);
                return true;

            case 1:
                final FragmentActivity activity = getActivity();
                if(activity instanceof PackDetailCallback) {
                    ((PackDetailCallback) activity).onPackStateChanged((Boolean) msg.obj);
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar is installed only when the activity has no action bar of its own; this runs
        // after onViewCreated, so the toolbar has already been found.
        if(activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        }
    }

    private void setState(State state) {
        state.set(fab);
    }

    /**
     * Shows the transient state at once and the next state 1500 ms later, for example SUCCESS then
     * ADDED, or ERROR then the state before the click.
     */
    private void setState(State transientState, State nextState) {
        setState(transientState);
        handler.sendMessageDelayed(handler.obtainMessage(0, nextState), 1500);
    }

    public interface PackDetailCallback {
        public void onPackStateChanged(boolean added);
    }

    /**
     * Each state fixes the button's icon, color and whether it is enabled; a disabled state also
     * shows the progress indicator.
     */
    private enum State {
        TO_ADD(
            R.drawable.ic_file_download_white_24dp,
            R.color.fenravio_pack_to_add,
            true
        ),
        ADDING(
            R.drawable.ic_file_download_white_24dp,
            R.color.fenravio_pack_to_add,
            false
        ),
        ADDED(
            R.drawable.ic_delete_white_24dp,
            R.color.fenravio_pack_already_added,
            true
        ),
        REMOVING(
            R.drawable.ic_delete_white_24dp,
            R.color.fenravio_pack_already_added,
            false
        ),
        SUCCESS(
            R.drawable.ic_check_white_24dp,
            R.color.fenravio_pack_success,
            true
        ),
        ERROR(
                R.drawable.ic_error_white_24dp,
                R.color.fenravio_pack_error,
                true
        );

        @DrawableRes
        private final int iconRes;
        @ColorRes
        private final int colorRes;
        private final boolean enabled;

        State(@DrawableRes int iconRes, @ColorRes int colorRes, boolean enabled) {
            this.iconRes = iconRes;
            this.colorRes = colorRes;
            this.enabled = enabled;
        }

        public void set(FabButton fab) {
            fab.setEnabled(enabled);
            fab.showProgress(!enabled);
            final int color = Android.getColor(fab.getContext(), colorRes);
            fab.setColor(color);
            fab.setIcon(iconRes, R.drawable.ic_check_white_24dp);
        }
    }

    private final class StateCallback implements Callback<UserStickerPacks> {
        private final State previousState;
        private final State nextState;

        private StateCallback(State previousState, State nextState) {
            this.previousState = previousState;
            this.nextState = nextState;
        }

        /**
         * On add success the button shows SUCCESS at once. After 1000 ms the activity is told
         * added=true, which makes PackDetailActivity finish, and at 1500 ms the message to show
         * ADDED is due. On delete success the notice carries false and the button settles on
         * TO_ADD. The returned packs replace userPacks, so the next click sees the new membership.
         */
        @Override
        public void success(UserStickerPacks t) {
            PackDetailFragment.this.userPacks = t;
            PackDetailFragment.this.setState(State.SUCCESS, nextState);
            Message msg = handler.obtainMessage(1, nextState == State.ADDED);
            handler.sendMessageDelayed(msg, 1000);
        }

        @Override
        public void failure(RuntimeException e) {
            // A failure shows ERROR and returns to the pre-click state after 1500 ms, leaving
            // userPacks as it was.
            PackDetailFragment.this.setState(State.ERROR, previousState);
        }
    }
}
