/*
 * Shows one market section (themes, locks, apps or games) as a three-column grid filled from a
 * Firebase Remote Config JSON value. onCreateView reads the config key ("url") and the section
 * name ("screen") from the arguments, wires a RecyclerViewAdapter to appThems, then calls
 * fetchResponse. After a successful fetch, parseAppThemesResponse turns the JSON into a MarketObj
 * and passes its header to the hosting ThemesActivity. It then refills appThems from the section
 * named by screen and sets the adapter's base URL. The adapter holds this same list object, so the
 * list is changed in place and notifyDataSetChanged then redraws the grid.
 */
package com.calroro.w10launcher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.ItemOffsetDecoration;
import com.calroro.w10launcher.activity.ThemesActivity;
import com.calroro.w10launcher.adapters.RecyclerViewAdapter;
import com.calroro.w10launcher.model.firebase.FirebaseCommonParams;
import com.calroro.w10launcher.model.firebase.MarketObj;
import com.calroro.w10launcher.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ThemeFragment extends Fragment {
    /**
     * Not cancelable by the user; it closes only when the fetch completes or in onPause.
     */
    private ProgressDialog pd_progressDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private RecyclerViewAdapter adapter;
    private Activity mContext;
    /**
     * Shared with the adapter, so it must be cleared and refilled, not reassigned.
     */
    private ArrayList<FirebaseCommonParams> appThems = new ArrayList<>();
    /**
     * An instance field, so the offline toast shows at most once per fragment instance even if its
     * view is created again.
     */
    private boolean isOfflineShow = true;

    /**
     * url is used as a Remote Config key whose string value is the market JSON; in developer mode
     * the cache time is 0 so every fetch goes to the server, otherwise values up to 3600 seconds
     * old are reused.
     */
    private void fetchResponse(final String url, final String screen) {
        long cacheExpiration =
                mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()
                        ? 0
                        : 3600; //hour in sec

        pd_progressDialog.show();
        // The listener is tied to the activity and is removed when the activity stops; a failed
        // fetch only closes the dialog and leaves the grid as it was.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                pd_progressDialog.dismiss();
                if (task.isSuccessful()) {
                    // activateFetched makes the fetched values current; without it getString would
                    // still return the previously active values.
                    mFirebaseRemoteConfig.activateFetched();
                    String jsonResponse = mFirebaseRemoteConfig.getString(url);
                    parseAppThemesResponse(jsonResponse, screen);
                }
            }
        });
    }

    /**
     * Any exception is logged and told to the user, and the adapter is still refreshed. The list is
     * cleared only after fromJson returns, so a throw there keeps the old items.
     */
    private void parseAppThemesResponse(String jsonResponse, String screen) {
        Gson gson = new Gson();
         MarketObj market;
        try {
            market = gson.fromJson(jsonResponse, MarketObj.class);
            appThems.clear();
            ((ThemesActivity) mContext).setSlidingView(market.getHeaderObj());
            // A null screen throws here and ends in the toast; an unlisted name adds nothing,
            // leaving the list empty; for "lockMarket" both the items and the base URL come from
            // getLockObj().
            switch (screen) {
                case "themeMarket":
                    appThems.addAll(market.getThemesObj().getTheme());
                    adapter.setBaseUrl(market.getThemesObj().getBaseUrl());
                    break;
                case "lockMarket":
                    appThems.addAll(market.getLockObj().getLock());
                    adapter.setBaseUrl(market.getLockObj().getBaseUrl());
                    break;
                case "appsMarket":
                    appThems.addAll(market.getApps().getApps());
                    adapter.setBaseUrl(market.getApps().getBaseUrl());
                    break;
                case "gamesMarket":
                    appThems.addAll(market.getGames().getGames());
                    adapter.setBaseUrl(market.getGames().getBaseUrl());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the grid always matches what appThems now
        // holds.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        // ContextThemeWrapper applies the AlertDialogCustom style to this dialog only.
        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setMessage(" Please wait...");
        pd_progressDialog.setCancelable(false);
        pd_progressDialog.setTitle("Loading");
        mContext = getActivity();
        String url = null;
        String screen = "";
        Bundle bundle = getArguments();
        // Without arguments, url stays null and screen stays empty; the fetch still runs and the
        // parse adds no items.
        if (bundle != null) {
            url = bundle.getString("url");
            screen = bundle.getString("screen");
        }

        RecyclerView mRecyclerView = view.findViewById(R.id.recycler);        //setup spacing decoration
        mRecyclerView.setHasFixedSize(true);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.card_elevation);
        mRecyclerView.addItemDecoration(itemDecoration);

        GridLayoutManager grid = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(grid);
        adapter = new RecyclerViewAdapter(getActivity(), appThems, screen);

        mRecyclerView.setAdapter(adapter);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch starts before the online check, so it is attempted even offline; the toast
        // only informs the user.
        fetchResponse(url, screen);

        if (!Util.isOnline(mContext) && isOfflineShow) {
            Toast.makeText(getActivity(), "Internet is unavailable", Toast.LENGTH_LONG).show();
            isOfflineShow = false;
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves view, since a non-cancelable dialog would
        // otherwise stay until the fetch callback.
        if (pd_progressDialog != null && pd_progressDialog.isShowing()) {
            pd_progressDialog.dismiss();
        }
    }
}
