/*
 * Binds MediaMeta ad entries to grid cells. Each cell shows the entry's second field as its label,
 * and a tap logs an analytics event and opens the store page for the package in first. The image
 * comes from the cached <first>.jpg that AdsDataLoader downloads when that file exists, and from
 * the remote URL in third otherwise.
 */
package com.bravoria.hdplayer.videoplayer.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.model.MediaMeta;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.util.ArrayList;

public final class CustomAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Shared with CustomAdsActivity, which changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<MediaMeta> ads;

    public CustomAdsAdapter(Context context, ArrayList<MediaMeta> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.custom_ads_item, parent, false);
        return new AdViewHolder(view);

    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MediaMeta item = ads.get(position);
        AdViewHolder adViewHolder = (AdViewHolder) holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The event name joins second and first, e.g. "My App_com.example.app". Any
                    // failure while logging is swallowed so the store page still opens.
                    Answers.getInstance().logCustom(new CustomEvent(item.second + "_" + item.first));
                } catch (Exception e) {

                }
                // A first of "com.example.app" gives a details URL ending in
                // "?id=com.example.app".
                String appUrl = "https://play.google.com/store/apps/details?id=" + item.first;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appUrl));
                context.startActivity(intent);
            }
        });
        adViewHolder.appName.setText(item.second);

        // This path must match the one AdsDataLoader writes to, or cached images are never found
        // and every cell loads from the network.
        File file = new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/" + item.first + ".jpg");

        if (file.exists()) {
            Glide.with(context).from(File.class)
                    .load(file)
                    .centerCrop()
                    .crossFade()
                    .into(adViewHolder.thumbnail);
        } else {
            Glide.with(context)
                    .load(item.third)
                    .centerCrop()
                    .crossFade()
                    .into(adViewHolder.thumbnail);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list is treated as empty.
        if (ads == null) {
            return 0;
        }
        return ads.size();
    }

    @Override
    public final long getItemId(int position) {
        // The adapter position doubles as the item id.
        return position;
    }

    final class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView appName, appDesc;

        AdViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAds);
            appName = (TextView) itemView.findViewById(R.id.txtAppName);
            appDesc = (TextView) itemView.findViewById(R.id.tvAppDesc);
        }
    }
}
