package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.audio.AudioController;
import com.solrafen.snappii.audio.AudioTrack;
import com.solrafen.snappii.audio.AudioUtils;
import com.solrafen.snappii.audio.PlaybackSession;
import com.solrafen.snappii.audio.PlaybackSessionListener;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.themes.ControlTheme;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SValue;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Plays an audio value: play/pause, and as the control chooses a stop button, a seek bar and the elapsed time. One
 * track plays at a time in the app (AudioController); the view follows its track's session.
 */
public class SAudioPLayerView extends LinearLayout implements SView, PlaybackSessionListener {
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final AudioPlayer control;
    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView elapsedView;
    private String controlId;
    private SAudioValue value;
    private PlaybackSession session;
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (session != null && session.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SAudioPLayerView(Context context, AudioPlayer control) {
        super(context);
        this.control = control;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ControlTheme theme = control.getColorTheme();
        int color = theme != null ? theme.getTextColor() : 0xFF000000;

        playButton = addButton(android.R.drawable.ic_media_play, color);
        playButton.setOnClickListener(v -> togglePlay());
        if (control.isShowStopButton()) {
            addButton(R.drawable.ic_audio_stop, color).setOnClickListener(v -> {
                if (session != null) {
                    session.stop();
                }
            });
        }
        seekBar = new SeekBar(context);
        seekBar.setVisibility(control.isShowSeekBar() ? VISIBLE : GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && session != null) {
                    session.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        elapsedView = new TextView(context);
        elapsedView.setTextColor(color);
        elapsedView.setVisibility(control.isShowElapsedTime() ? VISIBLE : GONE);
        addView(elapsedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static SAudioPLayerView createView(Context context, AudioPlayer control) {
        SAudioPLayerView view = new SAudioPLayerView(context, control);
        view.setControlId(control.getControlId());
        return view;
    }

    private ImageButton addButton(int drawable, int color) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    private String getTrackUrl() {
        return value != null && !value.isEmpty() && StringUtils.isNotBlank(value.getPath()) ? value.getPath() : null;
    }

    private void togglePlay() {
        String url = getTrackUrl();
        if (url == null) {
            return;
        }
        if (session != null && session.isPlaying()) {
            session.pause();
            return;
        }
        AudioController controller = AudioController.getInstance(getContext());
        String trackId = AudioUtils.createAudioId(url, control, this);
        PlaybackSession current = controller.getCurrentPlaying();
        session = current != null && trackId.equals(current.getTrack().getId())
                ? current : controller.createPlaybackSession(new AudioTrack(url, trackId));
        session.bindListener(this);
        session.play();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        removeCallbacks(progressUpdater);
        postDelayed(progressUpdater, PROGRESS_INTERVAL_MS);
    }

    private void updateProgress() {
        int position = session != null ? session.getCurrentPosition() : 0;
        int duration = session != null ? session.getDuration() : 0;
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        elapsedView.setText(String.format(Locale.US, "%d:%02d", position / 60000, position / 1000 % 60));
    }

    private void showStopped(boolean rewind) {
        removeCallbacks(progressUpdater);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        if (rewind) {
            seekBar.setProgress(0);
            elapsedView.setText("");
        }
    }

    @Override
    public void onPause() {
        showStopped(false);
    }

    @Override
    public void onStop() {
        showStopped(true);
    }

    @Override
    public void onError() {
        showStopped(true);
    }

    @Override
    public void onDestroy() {
        showStopped(true);
        session = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
    }

    @Override
    public SAudioValue getValue() {
        return value;
    }

    public void setValue(SAudioValue value) {
        this.value = value != null ? value.clone(getControlId()) : null;
        if (session != null && !StringUtils.equals(session.getTrack().getUrl(), getTrackUrl())) {
            session.unbindListener();
            session = null;
            showStopped(true);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((SAudioValue) value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
