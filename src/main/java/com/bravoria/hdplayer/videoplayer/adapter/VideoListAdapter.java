/*
 * Binds MediaItem rows, mixed with date header rows, into a RecyclerView whose row layout follows
 * AppController's view type string: folder, list or time. getItemViewType picks header or item
 * holders, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and
 * wires tap, long-press and overflow-menu handlers. In selection mode a tap toggles a row and
 * keeps selectedCount, selectedSize and the support ActionMode in step; outside it a tap plays the
 * video. Display flags come from loadViewOptions, and filter rebuilds the shown list from the
 * snapshot kept by resetFilteredItems.
 */
package com.bravoria.hdplayer.videoplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoria.hdplayer.videoplayer.Activity.SubFolderActivity;
import com.bravoria.hdplayer.videoplayer.Activity.TrimmerActivity;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import java.util.ArrayList;
import java.util.Locale;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * Values returned by getItemViewType; onCreateViewHolder compares against viewTypeHeader to
	 * choose the header layout.
	 */
	final int viewTypeHeader = 1, viewTypeItem = 0;
	public boolean selectionMode = false;
	/**
	 * Running total of item.size over selected rows, adjusted on each toggle and reset to zero
	 * when the selection empties or is cleared.
	 */
	public long selectedSize = 0;
	public int selectedCount = 0;

	public android.support.v7.view.ActionMode actionMode;
	/**
	 * Display flags set by loadViewOptions from AppController's selected field codes; most only
	 * affect the list_viewtype layout.
	 */
	protected boolean showThumbnails = false,showDurationSec = false,
			showExtension = false,showResolution = false,
			showDuration = false,showLocation = false,
			showSize = false,showDate = false;
	/**
	 * The displayed list; it is the caller's list object itself, so filter clears and refills the
	 * list the caller passed in.
	 */
	private ArrayList<MediaItem> items;
	/**
	 * Snapshot of the full list that filter rebuilds items from; it goes stale unless
	 * resetFilteredItems runs after the source list changes.
	 */
	protected ArrayList<MediaItem> filteredItems;


	private final Context context;
	private final AppCompatActivity activity;
	public ItemActionListener listener;
	private android.support.v7.view.ActionMode.Callback actionModeCallback;




	/**
	 * Receives overflow-menu actions; delete, share and properties first mark the row selected so
	 * the listener can find it among the items.
	 */
	public interface ItemActionListener
	{
		public void onDelete();

		public void onShare();

		public void onProperties();

		public void onConvertToMp3(MediaItem video);
	}

	public VideoListAdapter(Context context, ArrayList<MediaItem> items)
	{

		this.context = context;
		// The context must be an AppCompatActivity, because it is needed to start the support
		// action mode and the trimmer for a result.
		activity = (AppCompatActivity)context;
		this.items = items;
		// filteredItems must exist before resetFilteredItems copies items into it.
		filteredItems = new ArrayList<MediaItem>();
		resetFilteredItems();
		loadViewOptions();
	}

	/**
	 * Resets every flag to false, then switches on one per code returned by AppController: 0
	 * thumbnails, 1 duration, 2 extension, 3 resolution, 4 location, 5 size, 6 date; for example
	 * {0, 5} shows only thumbnails and size.
	 */
	public void loadViewOptions() {
		try {
			showThumbnails = false;
			showDurationSec = false;
			showExtension = false;
			showResolution = false;
			showDuration = false;
			showLocation = false;
			showSize = false;
			showDate = false;

			Integer[] opt = AppController.getSelectedFields();
			for (int i = 0; i < opt.length; i++) {
				if (opt[i] == 0) {
					showThumbnails = true;
				} else if (opt[i] == 1) {
					showDurationSec = true;
				}else if (opt[i] == 2) {
					showExtension = true;
				}else if (opt[i] == 3) {
					showResolution = true;
				}else if (opt[i] == 4) {
					showLocation = true;
				}else if (opt[i] == 5) {
					showSize = true;
				}else if (opt[i] == 6) {
					showDate = true;
				}
			}

			// Rebinds all rows so the new flags take effect on rows already on screen.
			notifyDataSetChanged();

		} catch (Exception e) {

		}
	}



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// create a new view
		if (viewType == viewTypeHeader) {
			View view = LayoutInflater.from(context).inflate(R.layout.videolist_header_item, parent, false);
			return new HeaderViewHolder(view);
		}
		else {

			View view;
			// The row layout is chosen at inflate time, so onBindViewHolder must test the same
			// view type string to use only the views that layout has.
			if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
				view = LayoutInflater.from(context).inflate(R.layout.video_folderview_item, parent, false);
			}else if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
				view = LayoutInflater.from(context).inflate(R.layout.video_filesview_item, parent, false);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.video_timeview_item, parent, false);
			}

			return new VideoViewHolder(view);

		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// Rows are read from items by adapter position, so headers and videos share one index
		// space.
		final MediaItem item = items.get(position);
		if (holder instanceof HeaderViewHolder) {
			((HeaderViewHolder)holder).dateView.setText(item.headerTitle);
		}
		else if (holder instanceof VideoViewHolder) {

			final VideoViewHolder videoHolder = (VideoViewHolder)holder;
			// Folder rows show bucket name and count and open SubFolderActivity for that bucket;
			// the early return skips all file-row binding.
			if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
				videoHolder.nameView.setText(item.bucketName);
				videoHolder.videoCountView.setText(item.videoCount+" Videos");
				videoHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context, SubFolderActivity.class);
						intent.putExtra("BucketID",item.bucketId);
						intent.putExtra("BucketName",item.bucketName);
						context.startActivity(intent);
					}
				});
				return;
			}


			videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Worked example: long-press a 100-byte row (size 100, count 1), tap a 50-byte
					// row (150, 2), tap the first again (50, 1); untapping the last one resets
					// both to zero and ends the action mode.
					if (selectionMode) {
						item.selected = !item.selected;
						if (!item.selected) {
							// check if no item is selected and close select mode
							boolean isSelected = false;
							// Scans the whole list because only per-item flags record the
							// selection; selectedCount is not consulted.
							for (int i = 0; i < items.size(); i++) {
								if (items.get(i).selected) {
									isSelected = true;
									break;
								}
							}
							if (!isSelected) {
								selectionMode = false;
								if(actionMode != null){
									actionMode.finish();
								}
								selectedSize = 0;
								selectedCount = 0;
							} else {
								selectedSize -= item.size;
								selectedCount--;
							}
						} else {
							selectedSize += item.size;
							selectedCount++;
						}
						if(actionMode != null){
							// Lets the action mode callback refresh its title or menu from the new
							// totals.
							actionMode.invalidate();
						}
						notifyItemChanged(position);
					} else {
						// The player receives this same list object as its playlist, not a copy.
						DemoPlayer.playlist = items;
						Intent intent = new Intent(context, DemoPlayer.class);
						intent.putExtra("videoPath", item.path);
						intent.putExtra("isStream",false);
						context.startActivity(intent);
					}
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {

						// not in selection mode, enable it
						if (!selectionMode) {
							System.out.println(">>>> onLongClick adapter item::::" + position);
							selectionMode = true;
							item.selected = true;
							selectedSize = item.size;
							selectedCount = 1;
							// No action mode starts unless setActionMode supplied a callback.
							if(actionModeCallback != null)
							{
								actionMode = activity.startSupportActionMode(actionModeCallback);
							}
							notifyItemChanged(position);
						}
					} catch (Exception e) {

					}

					return true;
				}
			});


			// Only some layouts have the overflow button, so a missing view leaves the row without
			// a menu.
			if (videoHolder.moreButton != null) {
				videoHolder.moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PopupMenu popup = new PopupMenu(context, videoHolder.moreButton);
						popup.setGravity(Gravity.END);
						popup.inflate(R.menu.options_menu);

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								switch (menuItem.getItemId()) {
									case R.id.op_menu_play:
										DemoPlayer.playlist = items;

										Intent intent = new Intent(context, DemoPlayer.class);
										intent.putExtra("videoPath", item.path);
										intent.putExtra("isStream",false);
										context.startActivity(intent);
										break;
									case R.id.op_menu_cutvideo:
										Intent startIntent = new Intent(activity, TrimmerActivity.class);
										// The trimmer gets the duration in whole seconds,
										// item.duration being milliseconds as text: "95000" gives
										// 95; when parsing fails it falls back to 30.
										int duration=30;
										try {
											duration = (int) (Long.parseLong(item.duration) / 1000l);
										}catch (Exception e)
										{

										}
										startIntent.putExtra("EXTRA_VIDEO_DURATION", duration);
										startIntent.putExtra("EXTRA_VIDEO_PATH", item.path);

										// The result comes back to the hosting activity under
										// request code 100.
										activity.startActivityForResult(startIntent, 100);
										break;
									case R.id.op_menu_convrtmp3:

										listener.onConvertToMp3(item);
										break;
									case R.id.op_menu_delete:
										// Marks the row without changing selectedCount or
										// selectedSize.
										item.selected = true;
										listener.onDelete();
										break;
									case R.id.op_menu_share:
										item.selected = true;
										listener.onShare();
										break;
									case R.id.op_menu_property:
										item.selected = true;
										listener.onProperties();
										break;
								}
								return false;
							}
						});
						// The menu is built on every press but shown only outside selection mode.
						if (!selectionMode) {
							popup.show();
						}
					}
				});
			}


			if (item.selected) {
				// List rows show selection as a background colour; other layouts use the
				// selectionLayout overlay.
				if (!AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
					videoHolder.selectionLayout.setVisibility(View.VISIBLE);
				} else {
					holder.itemView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.selection_color));
					videoHolder.selectionLayout.setVisibility(View.GONE);
				}
			} else {
				if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
					// Recycled list rows may carry the selection colour, so unselected ones are
					// reset to white.
					holder.itemView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
				}
				videoHolder.selectionLayout.setVisibility(View.GONE);
			}


			videoHolder.nameView.setText(item.name);
			videoHolder.durationView.setText(Formatter.formatDuration(item.duration));
			Glide.with(context).load(item.path).centerCrop().crossFade().into(videoHolder.thumbnail);


			if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
				videoHolder.durationSecView.setText("Length " + Formatter.formatDuration(item.duration));
				videoHolder.locationView.setText(item.folderPath);
				videoHolder.dateView.setText(Formatter.formatDate(item.date));
				videoHolder.sizeView.setText(Formatter.formatSize(item.size));

				if(showThumbnails)
				{
					videoHolder.thumbCard.setVisibility(View.VISIBLE);
					videoHolder.placeholderImage.setVisibility(View.GONE);

				}else {
					videoHolder.thumbCard.setVisibility(View.GONE);
					videoHolder.placeholderImage.setVisibility(View.VISIBLE);
				}

				// The seconds label only shows when thumbnails are off.
				if (showDurationSec && !showThumbnails) {
					videoHolder.durationSecView.setVisibility(View.VISIBLE);
				} else {
					videoHolder.durationSecView.setVisibility(View.GONE);
				}

				if(showExtension)
				{
					videoHolder.nameView.setText(item.name);

				}else {
					String itemname = item.name;
					// strip the extension when the name has one
					int dotIndex = item.name.lastIndexOf(".");
					// Only the part after the last dot goes: "clip.final.mp4" becomes
					// "clip.final", and ".hidden" becomes empty.
					if (dotIndex >= 0) {
						itemname = item.name.substring(0, dotIndex);
					}
					videoHolder.nameView.setText(itemname);

				}
				if(showResolution) {
					videoHolder.resolutionView.setVisibility(View.VISIBLE);
					// Keeps the text after the last '*', trimmed, so "1920 * 1080" shows as
					// "1080p"; without '*' the whole string is used.
					String res = item.resolution.substring(item.resolution.lastIndexOf("*") + 1, item.resolution.length()).trim();
					videoHolder.resolutionView.setText(res+"p");
				}else{
					videoHolder.resolutionView.setVisibility(View.GONE);
				}

				if(showLocation) {
					videoHolder.locationView.setVisibility(View.VISIBLE);
				}else{
					videoHolder.locationView.setVisibility(View.GONE);
				}

				if(showDate) {
					videoHolder.dateView.setVisibility(View.VISIBLE);
				}else{
					videoHolder.dateView.setVisibility(View.GONE);
				}

				if(showSize) {
					videoHolder.sizeView.setVisibility(View.VISIBLE);
				}else{
					videoHolder.sizeView.setVisibility(View.GONE);
				}

			}

			// In time view, the thumbnails flag swaps the image itself rather than its card.
			if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
				if(showThumbnails)
				{
					videoHolder.thumbnail.setVisibility(View.VISIBLE);
					videoHolder.placeholderImage.setVisibility(View.GONE);
				}else {
					videoHolder.thumbnail.setVisibility(View.GONE);
					videoHolder.placeholderImage.setVisibility(View.VISIBLE);
				}
			}
			if (showDurationSec) {
				videoHolder.lengthLayout.setVisibility(View.VISIBLE);
			} else {
				videoHolder.lengthLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so an id changes whenever filtering shifts rows.
		return position;
	}

	/**
	 * Returns the index of a video among non-header rows: for [header, video, video, header,
	 * video] and index 4 it counts 3 and returns 2. If index points at a header or past the end,
	 * every non-header row is counted.
	 */
	public int getVisiblePosition(int index) {
		int visiblePos = 0;
		try {
			for (int i = 0; i < items.size(); i++) {
				if (!items.get(i).isHeader) {
					visiblePos++;
					if (i == index) {
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		// Turns the count into a zero-based index, leaving 0 when nothing was counted.
		if (visiblePos > 0) {
			visiblePos--;
		}
		return visiblePos;
	}

	/**
	 * Clears selection flags on the shown list only; rows hidden by filter keep theirs. It does
	 * not finish actionMode.
	 */
	public void clearSelection() {
		selectionMode = false;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).selected = false;
		}
		selectedSize = 0;
		selectedCount = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position)
	{
		// A bad position or null item falls back to a video row.
		try {
			MediaItem item = items.get(position);
			if (item!=null && item.isHeader) {
				return viewTypeHeader;
			} else {
				return viewTypeItem;
			}
		} catch (Exception e) {
			return viewTypeItem;
		}
	}
	@Override
	public int getItemCount()
	{
		if (items==null) {
			return 0;
		} else {
			return items.size();
		}
	}

	final class VideoViewHolder extends RecyclerView.ViewHolder
	{
		ImageView thumbnail,moreButton;
		AppCompatImageView placeholderImage;
		CardView thumbCard;
		RelativeLayout selectionLayout;
		TextView nameView,durationView, durationSecView,locationView,dateView,sizeView,resolutionView,videoCountView;
		LinearLayout lengthLayout;

		VideoViewHolder(View itemView)
		{
			super(itemView);
			thumbnail = (ImageView)itemView.findViewById(R.id.aspectImage);
			placeholderImage = (AppCompatImageView) itemView.findViewById(R.id.dummyImage);
			thumbCard = (CardView)itemView.findViewById(R.id.img_thumb_card);
			moreButton = (ImageView) itemView.findViewById(R.id.more_option);
			selectionLayout = (RelativeLayout) itemView.findViewById(R.id.selectionLayout);
			nameView = (TextView)itemView.findViewById(R.id.txtVideoName);
			dateView = (TextView) itemView.findViewById(R.id.txtDate);
			sizeView = (TextView) itemView.findViewById(R.id.txtSize);
			resolutionView = (TextView) itemView.findViewById(R.id.txtResolution);
			durationView = (TextView)itemView.findViewById(R.id.txtDuration);
			durationSecView = (TextView) itemView.findViewById(R.id.txtDurationSec);
			locationView = (TextView) itemView.findViewById(R.id.txtLocation);
			videoCountView = (TextView) itemView.findViewById(R.id.txtVideoCount);
			lengthLayout = (LinearLayout) itemView.findViewById(R.id.videoLengthLinear);
		}
	}
	final class HeaderViewHolder extends RecyclerView.ViewHolder
	{

		final TextView dateView;
		HeaderViewHolder(View itemView)
		{
			super(itemView);
			dateView = (TextView)itemView.findViewById(R.id.imagesDate);
		}
	}

	/**
	 * Must be called before long presses can open an action mode; the callback is stored for that.
	 */
	public void setActionMode(android.support.v7.view.ActionMode actionMode, android.support.v7.view.ActionMode.Callback actionModeCallback)
	{
		this.actionMode = actionMode;
		this.actionModeCallback = actionModeCallback;
	}

	/**
	 * Call after the list passed to the constructor changes, so filter works from current
	 * contents.
	 */
	public void resetFilteredItems() {
		filteredItems.clear();
		filteredItems.addAll(items);
	}

	public void filter(String charText) {
		try {
			System.out.println("mainArray :- " + items.size());
			System.out.println("filterArray :- " + filteredItems.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Lower-cases with the default locale, matching how names are lowered below.
		charText = charText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty query restores the whole snapshot, headers included; any other query drops
		// headers and keeps rows whose bucket name (folder view) or file name contains it.
		if (charText.length() == 0) {
			items.addAll(filteredItems);
		} else {
			for (MediaItem item : filteredItems) {
				if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
					if (!item.isHeader && item.bucketName!=null && item.bucketName.toLowerCase(Locale.getDefault()).contains(charText)) {
						this.items.add(item);
					}
				} else {
					if (!item.isHeader && item.name!=null && item.name.toLowerCase(Locale.getDefault()).contains(charText)) {
						this.items.add(item);
					}
				}
			}
		}
		notifyDataSetChanged();
	}
}
