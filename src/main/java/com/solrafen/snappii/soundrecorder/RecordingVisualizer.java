package com.solrafen.snappii.soundrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level meter of the recorder: one bar a frame from the microphone's amplitude, newest right.
 */
public class RecordingVisualizer extends View {

    private static final int BARS = 48;
    private static final float MAX_AMPLITUDE = 32767f;

    private final LimitCircleArray levels = LimitCircleArray.allocate(BARS);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Recorder recorder;

    public RecordingVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE53935);
    }

    public void attachRecorder(Recorder recorder) {
        this.recorder = recorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recorder != null && recorder.state() == Recorder.RECORDING_STATE) {
            levels.put(Math.min(1f, recorder.getMaxAmplitude() / MAX_AMPLITUDE));
        } else if (recorder != null && recorder.sampleLength() == 0) {
            levels.clear();
        }
        if (recorder != null) {
            // follows the recorder's state without being told of it
            postInvalidateDelayed(60);
        }
        float barWidth = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            float half = Math.max(1f, levels.get(i) * getHeight() / 2f);
            canvas.drawRect(i * barWidth + barWidth / 4, middle - half, (i + 1) * barWidth - barWidth / 4, middle + half, paint);
        }
    }
}
