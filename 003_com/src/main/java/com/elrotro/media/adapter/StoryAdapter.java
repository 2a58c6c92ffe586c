/*
 * Shows a list of tracks in a RecyclerView, marks the ones that have a saved file and highlights
 * the one the player reports as current. The constructor loads the id-to-path map of saved files
 * from StoryContentProviderMapper, registers the adapter as a playback callback with
 * MTPlayerManager, and takes mediaId and state from the player's current track. refresh and update
 * copy each track's save path from that map and redraw the list, while onPlaybackStatusChanged
 * records the player's id and status and redraws. Binding wires a tap to pause or play the current
 * track, or to start the list at that row, and wires a long press on a row with a saved file to
 * delete that file.
 */
package com.elrotro.media.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> implements Playback.Callback, Observer {
    /**
     * Null until refresh is called, and getItemCount then reports 0 rows.
     */
    List<Track> storyList;
    /**
     * The default row colors are applied again on every bind so that a recycled row that was
     * highlighted goes back to normal; COLORFE7500 is the highlight color.
     */
    static int COLOR585859 = Color.parseColor("#585859");
    static int COLOR585858 = Color.parseColor("#585858");
    static int COLOR949494 = Color.parseColor("#949494");
    static int COLORFE7500 = Color.parseColor("#FE7500");
    /**
     * Maps a track id to its saved file path. update replaces the whole map, and a row counts as
     * downloaded only when its id is a key here.
     */
    HashMap<String, String> downloadedPaths = new HashMap<>();
    /**
     * Static, so every adapter instance shares it. It is built from the package name on the first
     * confirmed delete.
     */
    private static Uri storyProviderUri;


    Context context;
    /**
     * The current track id and its player status. They stay at their initial values until the
     * player has a current track or reports a change.
     */
    private String mediaId = "";
    private int state;

    public StoryAdapter(Context context) {
        this.context = context;
        // The map is read once here; later replacements arrive through update.
        downloadedPaths = StoryContentProviderMapper.getInstance(context).getDownloadStoryM();
        // Once registered, the player calls onPlaybackStatusChanged on this adapter when playback
        // changes.
        MTPlayerManager.getInstance(context).addCallbacks(this);
        Track track = MTPlayerManager.getInstance(context).getCurTack();
        // With no current track, mediaId and state keep their initial values.
        if (track != null) {
            this.mediaId = track.getId();
            this.state = MTPlayerManager.getInstance(context).getStatus();
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item, parent, false);
        return new StoryViewHolder(v);
    }

    /**
     * 装在View
     */
    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {
        // Each visual property is reset to its default first, because a recycled row may still
        // show the previous row's highlight, download mark or hidden divider.
        final Track bean = storyList.get(position);
        holder.splitLineH.setVisibility(View.VISIBLE);
        holder.controlButton.setImageResource(R.drawable.ic_list_play);
        holder.storyName.setTextColor(COLOR585859);
        holder.storyName.setText(bean.getName());
        holder.storySubName.setText(bean.getDescription());
        holder.storySubName.setTextColor(COLOR585858);
        holder.splitLineV.setBackgroundColor(COLOR949494);

        // Only rows with a saved file get the long-press dialog. Other rows clear the listener, so
        // a recycled row does not keep the one it had for a downloaded track.
        if (downloadedPaths.containsKey(bean.getId())) {
            holder.alreadyDownload.setVisibility(View.VISIBLE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    dialog.setTitle("删除 \"" + bean.getName() + "\"");
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (storyProviderUri == null) {
                                synchronized (Download.class) {
                                    storyProviderUri = Uri.parse("content://" + context.getPackageName() + ".story.provider/track");
                                }
                            }
                            // The file and the map entry are removed only when the provider
                            // reports at least one deleted row for this track id; when zero rows
                            // are deleted, nothing else changes.
                            if (context.getContentResolver().delete(storyProviderUri, "class_id=?", new String[]{bean.getId()}) > 0) {
                                // The path comes from the save path that refresh or update copied
                                // from the map.
                                File file = new File(bean.getDownloadSavePath());

                                file.delete();
                                downloadedPaths.remove(bean.getId());
                                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();

                            }
                        }
                    }).setNegativeButton("再想想", null);
                    dialog.show();
                    return true;
                }
            });
        } else {
            holder.alreadyDownload.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(null);
        }

        // Ids are compared without regard to case. The current row is highlighted and shows the
        // pause icon only for status 3 or 6; any other status keeps the defaults set above.
        if (bean.getId().equalsIgnoreCase(mediaId)) {
            switch (state) {
                case 3:
                case 6:

                    holder.storyName.setTextColor(COLORFE7500);
                    holder.storySubName.setTextColor(COLORFE7500);
                    holder.splitLineV.setBackgroundColor(COLORFE7500);
                    holder.controlButton.setImageResource(R.drawable.ic_list_pause);
                    break;

            }

        }
        // Only the last row hides its horizontal divider; with 5 items, that is position 4.
        if (position == getItemCount() - 1) {
            holder.splitLineH.setVisibility(View.GONE);
        }
        // If the tapped track is the player's current one, the tap toggles between pause and play
        // using isPlaying. Otherwise playback starts with the whole list and this index, but only
        // when getIs_pay() returns 1; any other value shows a toast.
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Track track = MTPlayerManager.getInstance(context).getCurTack();
                // Uses the player's current track at the time of the tap, not the cached mediaId.
                if (track != null && track.getId().equals(storyList.get(position).getId())) {
                    if (MTPlayerManager.getInstance(context).isPlaying()) {
                        MTPlayerManager.getInstance(context).pause();
                    } else {

                        MTPlayerManager.getInstance(context).play();
                    }
                } else {
                    if ( storyList.get(position).getIs_pay()==1){
                        MTPlayerManager.getInstance(context).play(storyList, position);
                    }else{

                        Toast.makeText(view.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same logic as the button area, so a tap anywhere on the row behaves the same way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击播放
                Track track = MTPlayerManager.getInstance(context).getCurTack();
                if (track != null && track.getId().equals(storyList.get(position).getId())) {
                    if (MTPlayerManager.getInstance(context).isPlaying()) {
                        MTPlayerManager.getInstance(context).pause();
                    } else {

                        MTPlayerManager.getInstance(context).play();
                    }
                } else {
                    if ( storyList.get(position).getIs_pay()==1){
                        MTPlayerManager.getInstance(context).play(storyList, position);
                    }else{

                        Toast.makeText(view.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return storyList == null ? 0 : storyList.size();
    }

    /**
     * Holds the row's child views, looked up by id once when the row is inflated.
     */
    static class StoryViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView storyCover;
        public TextView storyName;
        public TextView storySubName;
        public View splitLineH;
        public View splitLineV;
        public View buttonLayout;
        public View alreadyDownload;
        public ImageView controlButton;


        public StoryViewHolder(View v) {
            super(v);
            storyCover = (SimpleDraweeView) v.findViewById(R.id.storyIcon);
            storyName = (TextView) v.findViewById(R.id.title);
            storySubName = (TextView) v.findViewById(R.id.name);
            controlButton = (ImageView) v.findViewById(R.id.controlButton);
            splitLineH = v.findViewById(R.id.splitLineH);
            splitLineV = v.findViewById(R.id.splitLineV);
            buttonLayout = v.findViewById(R.id.buttonLayout);
            alreadyDownload = v.findViewById(R.id.alreadyDownload);

        }
    }


    @Override
    public void onPlaybackStatusChanged(String id, int state) {
        // Every row is redrawn because both the previously current row and the new one must change
        // how they look.
        this.mediaId = id;
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * The remaining callbacks do nothing; only status changes affect this list.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void updatePosition(int position, int duration) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void update(Observable o, Object arg) {
        // Acts only on StoryContentProviderMapper notifications that carry a HashMap; other
        // observables and null arguments are ignored. The map it receives replaces the old one,
        // and then each track's save path is set from it, or set to null when the id is not in the
        // map.
        if (o instanceof StoryContentProviderMapper && arg != null && arg instanceof HashMap) {
            downloadedPaths = (HashMap<String, String>) arg;
            if (storyList != null) {
                for (Track track : storyList) {
                    if (downloadedPaths.containsKey(track.getId())) {
                        track.setDownloadSavePath(downloadedPaths.get(track.getId()));
                    } else {
                        track.setDownloadSavePath(null);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Accepts null, which shows an empty list. Each track's save path is synced with
     * downloadedPaths in the same way update does it, before the redraw.
     */
    public void refresh(List<Track> data) {
        this.storyList = data;
        if (this.storyList != null) {
            for (Track track : this.storyList) {
                if (downloadedPaths.containsKey(track.getId())) {
                    track.setDownloadSavePath(downloadedPaths.get(track.getId()));
                } else {
                    track.setDownloadSavePath(null);
                }
            }
        }
        notifyDataSetChanged();
    }
}
