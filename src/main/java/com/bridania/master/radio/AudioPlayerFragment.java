/*
 * Hosts a radio player screen for a Spotify playlist or a SoundCloud user's tracks and drives it
 * through an AudioBroadcastManager. newInstance stores the source type and id, onCreateView reads
 * them back and picks a layout, and onViewCreated binds the views, wires the controls and only
 * then creates the manager, which onResume registers and asks for its state. Through
 * onInitializationCheck that state decides whether tracks are fetched, reused or the player is
 * reset first. Fetched tracks arrive in showTracks, and the manager's onUpdateView and
 * onUpdateCurrentPosition callbacks then repaint the header, seek bar, buttons and list.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import app.radio.SoundcloudListener;
import app.radio.SpotifyPlaylistListener;
import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayerFragment extends Fragment implements AudioBroadcastManager.AudioBroadcastManagerListener {

	// Attributes -------------------------------------------------------------
	public static final String TAG = "AudioPlayerFragment";
	/**
	 * Stays null until showTracks receives a list; onPause and onInitialized use that null to tell
	 * whether anything has loaded yet.
	 */
	public ArrayList<Track> tracks;

	/**
	 * Source kind compared against FestAudioConstants.SPOTIFY or SOUNDCLOUD; data is the matching
	 * playlist or user id, and both come from the arguments.
	 */
	public int type;
	public String data;

	public PlaylistRecyclerAdapter adapter;

	public ImageView albumArt;
	public ImageView headerImage;
	public TextView trackTitle;
	public TextView artistName;

	public FestImageView playPauseButton;
	public FestImageView previousButton;
	public FestImageView nextButton;

	public RecyclerView recyclerView;

	public SeekBar seekBar;
	public TextView startingTime;
	public TextView endingTime;

	public AudioBroadcastManager broadcastManager;
	public SpotifyAuthFailedListener spotifyAuthListener;
	public OnErrorListener errorListener;
	public boolean isSpotifyPremium;
	/**
	 * Last index reported by the manager or picked in the list; playTrack compares against it to
	 * choose between switching tracks and calling play.
	 */
	public int currentTrackIndex;

	/**
	 * True while the user drags the seek bar and for 300 ms after release, so position callbacks
	 * don't move the thumb under the finger.
	 */
	public boolean isSeeking;

	public interface OnErrorListener {
		public void onError(int errorCode);
	}

	public interface SpotifyAuthFailedListener {
		public void onSpotifyAuthFailed();
	}

	// Constructors -----------------------------------------------------------
	public static AudioPlayerFragment newInstance(int type, String data) {
		AudioPlayerFragment playerFragment = new AudioPlayerFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("data", data);

		playerFragment.setArguments(args);
		return playerFragment;
	}

	public AudioPlayerFragment() {
		this.isSpotifyPremium = false;
		this.currentTrackIndex = 0;
		this.isSeeking = false;
	}

	/**
	 * Exactly one request is issued, and its listener is given this fragment; any type other than
	 * SPOTIFY goes to SoundCloud.
	 */
	public final void fetchTracks() {
		if (type == FestAudioConstants.SPOTIFY) {
			SpotifyApiClient.getPlaylistTracks(getContext(), data, new SpotifyPlaylistListener(this));
		} else {
			SoundcloudApiClient.getUserTracks(getContext(), data, new SoundcloudListener(this));
		}
	}

	/**
	 * Spotify without the premium flag runs in no-playlist mode: a different layout, no seek bar
	 * interaction, no track list and no previous button.
	 */
	public final boolean isNoPlaylistMode() {
		return (type == FestAudioConstants.SPOTIFY && !isSpotifyPremium);
	}

	public final void showTracks(ArrayList<Track> tracks, boolean initialize) {
		// Skips a result that arrives after the fragment is detached or with no list, leaving
		// earlier tracks and adapter untouched.
		if (getActivity() == null || tracks == null) {
			return;
		}

		this.tracks = tracks;

		// A fresh list hands the tracks to the manager to start playback; a list the manager
		// already holds only asks it to repaint.
		if (initialize) {
			if (getActivity() != null) {
				broadcastManager.initializePlayer(isSpotifyPremium, type, data, tracks);
			}
		} else {
			broadcastManager.requestUpdatePlayerView();
		}

		// The adapter is rebuilt on every call, so the list always matches the latest tracks and
		// row taps go through playTrack.
		adapter = new PlaylistRecyclerAdapter(tracks, new PlaylistRecyclerAdapter.TrackClickListener() {
			@Override
			public void onTrackClicked(int position) {
				playTrack(position);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	public String formatTime(long millis) {
		// Hours are dropped by the modulo, so 3,725,000 ms (62 min 5 s) prints as " 2:05", and
		// 30,000 ms prints as " 0:30" because the minutes field is space-padded to width 2.
		return String.format("%2d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
		);
	}

	// Methods ----------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement both callback interfaces; a failed cast on either
			// one is rethrown with the activity in the message.
			spotifyAuthListener = (SpotifyAuthFailedListener) activity;
			errorListener = (OnErrorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SpotifyAuthFailedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isSpotifyPremium = PreferencesFactory.getFestUserPreferences().isSpotifyPremium();

		// Read here rather than in onViewCreated because the layout choice below already depends
		// on type and the premium flag.
		type = getArguments().getInt("type");
		data = getArguments().getString("data");

		if (isNoPlaylistMode()) {
			return inflater.inflate(R.layout.audio_player_no_playlist_fragment, container, false);
		} else {
			return inflater.inflate(R.layout.audio_player_fragment, container, false);
		}
	}

	@Override
	public void onInitializationCheck(boolean isInitialized, int type, String itemSelected, ArrayList<Track> tracksList) {
		// A manager with no player yet needs tracks fetched; one already playing the same type and
		// id is reused; any other source is reset first, and onResetComplete then fetches.
		if (!isInitialized) {
			fetchTracks();
		} else {
			if (itemSelected.equals(data) && this.type == type) {
				showTracks(tracksList, false);
			} else {
				broadcastManager.resetPlayer();
			}
		}
		// Runs for all three branches, since the notification is only shown while the fragment is
		// paused.
		broadcastManager.removeNotification();
	}

	@Override
	public void onPause() {
		// A notification is posted only once tracks have loaded, and the receiver is dropped so
		// broadcasts stop reaching a paused fragment.
		if (tracks != null) {
			broadcastManager.showNotification();
		}
		if (broadcastManager != null) {
			broadcastManager.unRegisterReceiver();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// broadcastManager is null until onViewCreated has run; once it exists the receiver is
		// registered before the state check so its answer can be received.
		if (broadcastManager != null) {
			broadcastManager.registerReceiver();
			broadcastManager.checkIfInitialized();
		}
		if (type == FestAudioConstants.SPOTIFY) {
			AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_radio_player), getString(R.string.spotify));
		} else if (type == FestAudioConstants.SOUNDCLOUD) {
			AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_radio_player), getString(R.string.soundcloud));
		}
	}

	@Override
	public void onDestroyed() {

	}

	@Override
	public void onInitialized() {
		if (tracks != null) {
			broadcastManager.requestUpdatePlayerView();
		}
	}

	@Override
	public void onUpdateView(int currentTrackIndex, String trackId, int trackIndex, String trackTitle, String artist, String imageUrl, long duration, int currentPosition, boolean isPlaying) {
		this.currentTrackIndex = currentTrackIndex;
		long trackDuration;
		// A zero duration or no-playlist mode falls back to a fixed 30,000 ms; otherwise the
		// length comes from the local track at the reported index, not from the duration argument.
		if (duration == 0 || (type == FestAudioConstants.SPOTIFY && !isSpotifyPremium)) {
			trackDuration = 30000L;
		} else {
			Track trackToPlay = tracks.get(currentTrackIndex);
			trackDuration = trackToPlay.duration;
		}

		updateUi(currentTrackIndex, imageUrl, trackTitle, artist, trackDuration, isPlaying, currentPosition);
	}

	@Override
	public void onPermissionError(String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.playback_error_message))
				.setMessage(message)
				.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onLoginError() {
		errorListener.onError(FestAudioConstants.ERROR_LOGIN);
	}

	@Override
	public void onUpdateCurrentPosition(int currentPosition) {
		// Updates are ignored during a drag, so the thumb and start label keep the user's position
		// until isSeeking clears.
		if (!isSeeking) {
			startingTime.setText(formatTime(currentPosition));
			seekBar.setProgress(currentPosition);
		}
	}

	@Override
	public void onResetComplete() {
		fetchTracks();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The view ids must exist in both layouts chosen in onCreateView, since this binding runs
		// for either one.
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		headerImage = (ImageView) view.findViewById(R.id.header_image);
		albumArt = (ImageView) view.findViewById(R.id.album_art);
		trackTitle = (TextView) view.findViewById(R.id.track_title);
		artistName = (TextView) view.findViewById(R.id.artist_name);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		startingTime = (TextView) view.findViewById(R.id.starting_time);
		endingTime = (TextView) view.findViewById(R.id.ending_time);

		playPauseButton = (FestImageView) view.findViewById(R.id.radio_play_pause);
		nextButton = (FestImageView) view.findViewById(R.id.radio_next);
		previousButton = (FestImageView) view.findViewById(R.id.radio_previous);

		ImageView down = (ImageView) view.findViewById(R.id.down);
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		ImageView playerLogo = (ImageView) view.findViewById(R.id.player_logo);
		if (type == FestAudioConstants.SPOTIFY) {
			playerLogo.setImageResource(R.drawable.spotify_nav_ic);
		} else {
			playerLogo.setImageResource(R.drawable.soundcloud_nav_ic);
		}
		playerLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String uri = null;
				String packageUri = null;

				// Spotify opens the stored id as a URI in its app, while SoundCloud builds a
				// profile URL from the user id; if the app isn't installed the store page for that
				// package opens instead.
				if (type == FestAudioConstants.SPOTIFY) {
					uri = data;
					packageUri = "com.spotify.music";
				} else if (type == FestAudioConstants.SOUNDCLOUD) {
					uri = TextHelper.newBuilder("https://soundcloud.com/").append(data).toString();
					packageUri = "com.soundcloud.android";
				}

				if (Utils.isAppInstalled(getContext(), packageUri)) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(i);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageUri));
					startActivity(i);
				}
			}
		});

		seekBar.setPadding(0, 15, 0, 15);

		// No-playlist mode disables seeking and hides the list, so no seek listener is attached.
		if (isNoPlaylistMode()) {
			seekBar.setEnabled(false);
			recyclerView.setVisibility(View.GONE);
		} else {
			//Set the seekbar listener
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						startingTime.setText(formatTime(seekBar.getProgress()));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					isSeeking = true;
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The chosen position goes to the manager at once, but isSeeking is cleared
					// only 300 ms later so position updates sent just before the seek cannot snap
					// the thumb back.
					broadcastManager.userChangePosition(seekBar.getProgress());

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isSeeking = false;
						}
					}, 300);
				}
			});
		}

		//Set onClick listeners
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playNext();
			}
		});

		if (!isNoPlaylistMode()) {
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playPrevious();
				}
			});
		} else {
			// Without a playlist there is nothing to step back to, so the listener is removed and
			// the dimmed image shown.
			previousButton.setOnClickListener(null);
			previousButton.setImageResource(R.drawable.radio_previous_btn_s);
		}

		// Created last, after all views and listeners exist, because its callbacks write to them;
		// onResume relies on this having run.
		broadcastManager = new AudioBroadcastManager(getActivity(), this);
	}

	public void play() {
		broadcastManager.play();
	}

	public void playNext() {
		broadcastManager.playNext();
	}

	public void playPrevious() {
		broadcastManager.playPrevious();
	}


	public void playTrack(int position) {

		// Tapping the track already at currentTrackIndex hands off to play instead of restarting
		// it.
		if (currentTrackIndex != position) {
			currentTrackIndex = position;
			broadcastManager.playTrack(position);
		} else {
			broadcastManager.play();
		}
	}

	/**
	 * Must run after showTracks, since it reads tracks.size() and calls the adapter built there.
	 */
	public void updateUi(int currentTrackIndex, String imguri, String title, String subtitle, long trackDuration, boolean isPlaying, int currentPosition) {

		ImageLoader.loadBlurredImage(getContext(), imguri, headerImage);
		ImageLoader.loadImage(getContext(), imguri, albumArt);

		trackTitle.setText(title);
		artistName.setText(subtitle);

		// Selection is cleared and set again 1000 ms later, so any selection-dependent behaviour
		// of the title starts over for each new update.
		trackTitle.setSelected(false);
		trackTitle.postDelayed(new Runnable() {
			@Override
			public void run() {
				trackTitle.setSelected(true);
			}
		}, 1000);

		String songLength = formatTime(trackDuration);

		// The seek bar range is the track length in ms, so progress and positions share one unit;
		// the length is cast to int.
		seekBar.setMax((int) trackDuration);
		endingTime.setText(songLength);
		startingTime.setText(formatTime(currentPosition));
		seekBar.setProgress(currentPosition);

		if (isPlaying) {
			playPauseButton.setImageResource(R.drawable.radio_pause_btn);
		} else {
			playPauseButton.setImageResource(R.drawable.radio_play_btn);
		}

		// Previous is dimmed on the first track or without a playlist; next is dimmed on the last
		// track, so with 5 tracks index 4 shows radio_next_btn_s, except in no-playlist mode.
		if (currentTrackIndex == 0 || isNoPlaylistMode()) {
			previousButton.setImageResource(R.drawable.radio_previous_btn_s);
		} else {
			previousButton.setImageResource(R.drawable.radio_previous_btn);
		}

		if (currentTrackIndex == tracks.size() - 1 && !isNoPlaylistMode()) {
			nextButton.setImageResource(R.drawable.radio_next_btn_s);
		} else {
			nextButton.setImageResource(R.drawable.radio_next_btn);
		}
		// The adapter gets the current index and play state so the list can mark the playing row.
		adapter.refresh(currentTrackIndex, isPlaying);
	}

}
