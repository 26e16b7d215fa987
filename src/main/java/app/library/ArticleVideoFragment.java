/*
 * Plays one video from a URL in a VideoView and shows its title and description only in portrait.
 * newInstance packs the index, URL, title and description into arguments, which onCreate reads
 * back before onCreateView builds the views and player listeners. Playback starts on prepare only
 * if the host has already called setPosition with this fragment's own index. pausePlayback clears
 * that match, and resumePlayback restarts only after preparation. When playback ends, the hosting
 * activity, which must implement VideoCompletionListener, is told this fragment's index.
 */
package app.library;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.MProgress;

public class ArticleVideoFragment extends Fragment {

	private String videoUrl;
	private VideoView videoView;
	/**
	 * Index given at creation; it is compared with currentPosition to decide autostart and is
	 * reported on completion.
	 */
	private int position;
	private MProgress loadingWheel;
	private VideoCompletionListener completionListener;
	private TextView descView;
	private TextView titleView;
	private String videoDesc;
	private String videoTitle;

	/**
	 * Set once the media is prepared; resumePlayback does nothing before that.
	 */
	private boolean prepared = false;
	/**
	 * Index the host marks as current through setPosition; pausePlayback resets it to -1.
	 */
	private int currentPosition;

	public ArticleVideoFragment() {}

	public interface VideoCompletionListener{
		void onVideoCompleted(int position);
	}

	/**
	 * Values go into the arguments Bundle instead of fields, so onCreate can read them back when
	 * the framework recreates the fragment.
	 */
	public static ArticleVideoFragment newInstance(int position,String videoUrl,String videoTitle,String videoDesc) {
		ArticleVideoFragment fragment = new ArticleVideoFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("url",videoUrl);
		args.putString("title",videoTitle);
		args.putString("desc",videoDesc);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to an activity that does not implement the callback fails at once with a
		// RuntimeException.
		if(context instanceof VideoCompletionListener){
			completionListener = (VideoCompletionListener) context;
		}else{
			throw new RuntimeException(context.toString()+ " must implement ISubscriptionPlanTapped");
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows title and description; any other orientation removes both from layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			descView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}else{
			descView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			position = this.getArguments().getInt("position");
			videoUrl = getArguments().getString("url");
			videoTitle = getArguments().getString("title");
			videoDesc = getArguments().getString("desc");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_article_video, container, false);
		descView = (TextView) rootView.findViewById(R.id.video_desc);
		titleView = (TextView) rootView.findViewById(R.id.video_title);
		descView.setText(videoDesc);
		titleView.setText(videoTitle);
		loadingWheel = (MProgress)rootView.findViewById(R.id.video_loading);
		videoView = (VideoView)rootView.findViewById(R.id.videoView);
		try {
			MediaController mediacontroller = new MediaController(getActivity());
			mediacontroller.setAnchorView(videoView);
			videoView.setMediaController(mediacontroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Preparation starts asynchronously here; the wheel stays visible until onPrepared hides
		// it.
		videoView.setVideoURI(Uri.parse(videoUrl));

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// With setPosition(2) called before preparing, the fragment created with index 2
				// starts, and the others stay paused. After pausePlayback the value is -1, so no
				// autostart happens unless the fragment was created with -1.
				if(currentPosition == position) {
					videoView.start();
				}
				loadingWheel.setVisibility(View.GONE);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Null after onDetach, so a completion that arrives after detaching is dropped.
				if(completionListener!=null) {
					completionListener.onVideoCompleted(position);
				}
			}
		});

		// Sets the initial visibility with the same portrait rule used in onConfigurationChanged.
		int orientation = getActivity().getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			descView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}else{
			descView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		completionListener = null;
	}

	public void pausePlayback(){
		if(videoView!=null && videoView.isPlaying()){
			videoView.pause();
		}
		// Clears the match so a later onPrepared does not start this video.
		currentPosition = -1;
	}

	public void setPosition(int position){
		this.currentPosition = position;
	}

	public void resumePlayback(){
		// Before preparation this is a no-op; the start then depends on onPrepared and
		// setPosition.
		if(videoView!=null && prepared && !videoView.isPlaying()){
			videoView.start();
		}
	}
}
