// Liked songs (image and title); a tap plays the song (videoId holds its play URL) through SongService.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvelin.abcsongsforkids.model.LikeItem;

import java.util.ArrayList;

/**
 * Reuses VideoLikesAdapter's rows and replaces only what a tap does.
 */
public class AudioLikesAdapter extends VideoLikesAdapter {

    public AudioLikesAdapter(ArrayList<LikeItem> likes, Context context) {
        super(likes, context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Holds the URL that AudioListAdapter.audioUrl built when the song was liked.
        final String url = likes.get(position).getVideoId();
        // The listener is set on the row view itself, because LikeDetailActivity gives the audio
        // list no item click listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays straight away, with no ad step, unlike taps in AudioListAdapter.
                AudioListAdapter.play(context, url);
            }
        });
        return view;
    }
}
