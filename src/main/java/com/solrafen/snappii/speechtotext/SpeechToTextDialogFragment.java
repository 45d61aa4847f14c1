package com.solrafen.snappii.speechtotext;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens through the device's speech recogniser while it shows bars that follow the voice level;
 * the stop button ends the speech, and the recognised text (or an error) goes to the listener.
 */
public class SpeechToTextDialogFragment extends DialogFragment implements RecognitionListener {

    public static final Companion Companion = new Companion();

    private static final String TITLE = "title";
    private static final String CANCEL_BUTTON = "cancelButton";

    public interface SpeechListener {
        void onSuccess(String text);

        void onError(String errorMsg);
    }

    public static final class Companion {
        private Companion() {
        }

        public SpeechToTextDialogFragment newInstance(String title, String cancelButton, SpeechListener listener) {
            SpeechToTextDialogFragment fragment = new SpeechToTextDialogFragment();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(CANCEL_BUTTON, cancelButton);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }
    }

    private SpeechListener listener;
    private SpeechRecognizer recognizer;
    private BarsView barsView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        barsView = new BarsView(context);
        return new AlertDialog.Builder(context)
                .setTitle(requireArguments().getString(TITLE))
                .setView(barsView)
                .setNegativeButton(requireArguments().getString(CANCEL_BUTTON), null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener == null) {
            // recreated without its caller
            dismissAllowingStateLoss();
            return;
        }
        Button stop = ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        stop.setOnClickListener(v -> {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        });
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext());
            recognizer.setRecognitionListener(this);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireContext().getPackageName());
            recognizer.startListening(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        barsView.animator.start();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        barsView.animator.level = Math.max(0f, Math.min(1f, rmsdB / 10f));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        barsView.animator.stop();
    }

    @Override
    public void onError(int error) {
        barsView.animator.stop();
        if (listener != null) {
            listener.onError(errorMessage(error));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (listener != null) {
            if (texts != null && !texts.isEmpty()) {
                listener.onSuccess(texts.get(0));
            } else {
                listener.onError(errorMessage(SpeechRecognizer.ERROR_NO_MATCH));
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech was recognized";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Speech recognition needs the network";
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Microphone permission is needed for speech to text";
            default:
                return "Speech recognition error";
        }
    }

    /** Bars that follow the voice level: the middle ones the highest. */
    private static class BarsView extends View {
        private static final int[] COLORS = {0xFF4285F4, 0xFFDB4437, 0xFFF4B400, 0xFF0F9D58, 0xFF4285F4};
        private static final int[] HEIGHT_PERCENTS = {50, 80, 100, 80, 50};

        private final List<SpeechBar> bars = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final LevelAnimator animator = new LevelAnimator();

        BarsView(Context context) {
            super(context);
            for (int i = 0; i < COLORS.length; i++) {
                bars.add(new SpeechBar(HEIGHT_PERCENTS[i], COLORS[i]));
            }
            setMinimumHeight((int) (96 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int radius = Math.max(2, h / 16);
            int spacing = radius * 3;
            int startX = w / 2 - spacing * (bars.size() - 1) / 2;
            for (int i = 0; i < bars.size(); i++) {
                SpeechBar bar = bars.get(i);
                bar.setRadius(radius);
                bar.setStartX(startX + i * spacing);
                bar.setStartY(h / 2);
                bar.setX(bar.getStartX());
                bar.setY(bar.getStartY());
                bar.setMaxHeight(h * 2 / 3 * bar.getMaxHeightPercent() / 100);
                bar.setHeight(radius * 2);
                bar.update();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (animator.running) {
                animator.animate();
                postInvalidateDelayed(40);
            }
            for (SpeechBar bar : bars) {
                paint.setColor(bar.getColor());
                canvas.drawRoundRect(bar.getRect(), bar.getRadius(), bar.getRadius(), paint);
            }
        }

        /** Moves each bar's height a step toward the level of the voice. */
        private class LevelAnimator implements BarParamsAnimator {
            boolean running;
            float level;

            @Override
            public void start() {
                running = true;
                invalidate();
            }

            @Override
            public void stop() {
                running = false;
                level = 0;
                for (SpeechBar bar : bars) {
                    bar.setHeight(bar.getRadius() * 2);
                    bar.update();
                }
                invalidate();
            }

            @Override
            public void animate() {
                for (SpeechBar bar : bars) {
                    int min = bar.getRadius() * 2;
                    int target = min + (int) ((bar.getMaxHeight() - min) * level);
                    bar.setHeight(bar.getHeight() + (target - bar.getHeight()) / 2);
                    bar.update();
                }
            }
        }
    }
}
