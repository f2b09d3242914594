/*
 * Adapts a list of folder items to rows showing name, path, video count and a checkbox. Ticking a
 * box stores the folder's bucket id as hidden through AppController and updates the item in place.
 * It also sets AppController.refreshRequired so the lists are loaded again. The adapter keeps the
 * list reference it is given and does not copy it.
 */
package com.bravoria.hdplayer.videoplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import java.util.ArrayList;

/**
 * Rows of the exclude list: one folder each, checked while the folder is left out of the lists.
 */
public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final Activity activity;
    private final ArrayList<MediaItem> folders;

    public FolderAdapter(Activity activity, ArrayList<MediaItem> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.folder_exclude_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final MediaItem item = folders.get(position);
        holder.nameView.setText(item.bucketName);
        holder.pathView.setText(item.folderPath);
        holder.countView.setText(item.videoCount + " Videos");
        // the listener is dropped first so that checking a recycled row changes nothing
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.hidden);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppController.setFolderHidden(item.bucketId, isChecked);
                // The item is updated as well, so that when this row is bound again it shows the
                // new state without reloading the list.
                item.hidden = isChecked;
                AppController.refreshRequired = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return folders == null ? 0 : folders.size();
    }

    /**
     * Looks up the row's views once, so a rebind only sets text and the check state.
     */
    static final class FolderViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView, pathView, countView;
        final CheckBox checkBox;

        FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.folder_name);
            pathView = (TextView) itemView.findViewById(R.id.folder_path);
            countView = (TextView) itemView.findViewById(R.id.folder_count);
            checkBox = (CheckBox) itemView.findViewById(R.id.folder_check);
        }
    }
}
