/*
 * Plays a raw video resource in a loop while the app works: the completion listener restarts it
 * each time it ends. start reloads and replays it, and stop halts playback.
 */
package ellezo.com.phocus.Fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import ellezo.com.phocus.R;

public class LoadingFragment extends Fragment {
    View rootView;
    VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        initSplashVideo();
        return rootView;
    }

    public void initSplashVideo() {
        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        // Used only if getContext() is null and the package name lookup throws.
        String packageName="com.ellezo.phocus";
        try{
            packageName=this.getContext().getPackageName();
        }catch (NullPointerException ignored){

        }
        Uri uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.loadingphocus);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
    }

    public void start() {
        initSplashVideo();
    }

    /**
     * Relies on onCreateView having run, because that is where videoView is set.
     */
    public void stop() {
        videoView.stopPlayback();
    }
}
