/*
 * Plays the stream URL given to newInstance on the view's surface, using the one LibVLC instance
 * that Util keeps for the whole process. The player is attached and started when the view is
 * created, and stopped and detached when the view is destroyed, so the shared instance is free for
 * the next player screen.
 */
package tw.com.pelnovan.IPCamViewer.Viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lannono.CarEye.R;

import moe.mipa.utils.ZSUtils;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

/** Plays the camera's live stream through LibVLC; leaving the screen stops it. */
public class StreamPlayerFragment extends Fragment {
    private static final String ARG_URL = "url";
    private LibVLC mLibVLC;

    public static StreamPlayerFragment newInstance(String url) {
        StreamPlayerFragment fragment = new StreamPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player, container, false);
        SurfaceView surface = view.findViewById(R.id.player_surface);
        try {
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.attachSurface(surface.getHolder().getSurface());
            mLibVLC.playMRL(getArguments().getString(ARG_URL));
        } catch (LibVlcException e) {
            ZSUtils.ZSLoge("LibVLC can't be set up: " + e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLibVLC != null) {
            if (mLibVLC.isPlaying())
                mLibVLC.stop();
            // The surface belongs to this view, so it is detached even when playback has already
            // ended.
            mLibVLC.detachSurface();
        }
    }
}
