/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayerSupportFragment of the YouTube
 * Android Player API, which cannot be had in this build. The fragment shows a plain black area and
 * hands out a StandInYouTubePlayer, which keeps a playing position but shows no picture.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandInYouTubePlayer player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * Answers on the main thread, as the real library does once its service is bound. Each call
     * gives a new player and releases the previous one. The API key is not checked.
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
                player = new StandInYouTubePlayer();
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
