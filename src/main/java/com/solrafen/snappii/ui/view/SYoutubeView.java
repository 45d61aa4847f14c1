/*
 * Embeds a YouTube player for a video button control. The constructor inflates a container layout
 * into this frame. Only when the activity's main fragment is visible does it create a player view
 * that loads the button's video from the start once the player is ready. The player is handed to a
 * child fragment of the main fragment, tagged with the control id, and that fragment releases it
 * when destroyed. setValue keeps a value only when that fragment exists.
 */
package com.solrafen.snappii.ui.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

@SuppressLint("ViewConstructor")
public class SYoutubeView extends FrameLayout implements SView,
		WaitActivityResult {

	/**
	 * Owns the player view, so it is released once when the fragment is destroyed and then
	 * dropped.
	 */
	public static class CustomYouTubePlayerFragment extends Fragment {

		private YouTubePlayerView playerView;

		public static CustomYouTubePlayerFragment newInstance() {
			return new CustomYouTubePlayerFragment();
		}

		@Override
		public void onDestroy() {
			if (playerView != null) {
				playerView.release();
				playerView = null;
			}
			super.onDestroy();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			View v = getView();
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)v;
				for(int i = 0; i < vg.getChildCount(); i++) {
					View v1 = vg.getChildAt(i);
					v1.setSaveFromParentEnabled(false);
				}
			}
		}
	}

	private CustomYouTubePlayerFragment fragment;
	private String controlId;
	private SValue sValue;
	private boolean fullScreen = false;

	@SuppressLint("InflateParams")
	public SYoutubeView(final Context context, final VideoButton videoButton) {
		super(context);

		controlId = videoButton.getControlId();

		// The context must be the app's permission-dispatching activity, or this cast fails.
		RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) getContext();
		FrameLayout root = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.youtube_layer, this, true);
		android.app.Fragment mainFragment = activity.getFragmentManager().findFragmentByTag("mainFragment");
		// With no visible main fragment, no player or fragment is created, and setValue will then
		// ignore every value.
		if (mainFragment != null && mainFragment.isVisible()) {
			FragmentManager childFm = mainFragment.getChildFragmentManager();
			YouTubePlayerView youTubePlayerView = new YouTubePlayerView(context);
			root.addView(youTubePlayerView);
			youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

				@Override
				public void onReady(YouTubePlayer youTubePlayer) {
					youTubePlayer.loadVideo(videoButton.getYoutubeId(), 0);
				}
			});

			fragment = CustomYouTubePlayerFragment.newInstance();
			// The player is handed to the fragment directly so that the fragment's onDestroy
			// releases it.
			fragment.playerView = youTubePlayerView;
			childFm.beginTransaction().replace(R.id.youtube_container, fragment, controlId).commit();
		}
	}

	@Override
	public String getControlId() {
		return controlId;
	}

	@Override
	public SValue getValue() {
		return sValue;
	}

	@Override
	public boolean isViewEnabled() {
		return isEnabled();
	}

	@Override
	public boolean isVisible() {
		return ViewUtils.isVisible(this);
	}

	/**
	 * Claims any activity result addressed to this control's id and reports every other result as
	 * not handled.
	 */
	@Override
	public boolean onActivityResult(final SBundle bundle) {
		if (getControlId().equals(bundle.getControlId())) {
			return true;
		}
		return false;
	}

	@Override
	public void setControlId(String id) {
		this.controlId = id;
	}

	@Override
	public void setSViewListener(SViewListener sViewListener) {
	}

	@Override
	public void setValue(SValue value) {
		if (value != null && fragment != null) {
			sValue = value;
			getContext().getString(R.string.youtubeDeveloperKey);
		}
	}

	@Override
	public void setViewEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		ViewUtils.setVisible(this, visible);
	}
}
