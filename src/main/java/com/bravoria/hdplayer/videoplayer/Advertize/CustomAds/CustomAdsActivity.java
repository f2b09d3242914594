/*
 * Shows the ad entries that AdsDataLoader stored in AppController as a three-column grid, with the
 * "ad1" list ahead of the "ad2" list. reloadAds fills the list: it runs once in onCreate and again
 * on each pull-to-refresh. Each time it rereads the stored JSON rather than fetching anything over
 * the network.
 */
package com.bravoria.hdplayer.videoplayer.Advertize.CustomAds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.model.MediaMeta;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomAdsActivity extends AppCompatActivity {

    private CustomAdsActivity self;
    private RecyclerView recyclerView;
    private CustomAdsAdapter adapter;
    /**
     * The adapter keeps this same list object, so it must be changed in place; assigning a new
     * list here would leave the grid showing the old one.
     */
    public ArrayList<MediaMeta> ads;
    private LinearLayout noResultLayout;
    private SwipeRefreshLayout swipeRefresh;
    ArrayList<MediaMeta> ad1Items, ad2Items;
    Type listType = new TypeToken<List<MediaMeta>>() {
    }.getType();
    private android.support.v7.widget.Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);

        this.self = this;

        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.more_apps);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });

        com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds interstitialAds = new com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds(this);

        // Requests a banner ad for the adView in this layout.
        interstitialAds.loadBannerAd((AdView) findViewById(R.id.adView));

        ads = new ArrayList<>();

        // The adapter is created while the list is still empty; reloadAds at the end of onCreate
        // fills it.
        adapter = new CustomAdsAdapter(this, ads);

        noResultLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);

        recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2,
                R.color.swipe_color3);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAds();
            }
        });
        reloadAds();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    public void reloadAds() {
        swipeRefresh.setRefreshing(true);
        // Cleared first so repeated refreshes do not duplicate entries.
        ads.clear();

        // An empty stored string means nothing was saved for that slot. It yields an empty list,
        // because Gson returns null for "" and addAll below would then fail.
        if (!AppController.getAd1Data().equals("")) {
            ad1Items = new Gson().fromJson(AppController.getAd1Data(), listType);
        } else {
            ad1Items = new ArrayList<>();
        }

        if (!AppController.getAd2Data().equals("")) {
            ad2Items = new Gson().fromJson(AppController.getAd2Data(), listType);
        } else {
            ad2Items = new ArrayList<>();
        }

        // Order is ad1 entries first, then ad2 entries.
        ads.addAll(ad1Items);
        ads.addAll(ad2Items);
        adapter.notifyDataSetChanged();

        // With no entries the grid is hidden and the no-result layout shown in its place.
        if (ads.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        }
        swipeRefresh.setRefreshing(false);
    }

}
