/*
 * Stand-in for the ColorPickerView library's dialog (afzkl; served by no registry). Written from
 * its caller (DrawView): an AlertDialog with a preview swatch and alpha, red, green and blue
 * sliders; getColor() gives the colour they set.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog {
    private final View preview;
    private final SeekBar[] bars = new SeekBar[4];
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(-1, pad * 3));
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        int[] tints = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(values[i]);
            bar.getProgressDrawable().setTint(tints[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars[i] = bar;
            layout.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        }
        preview.setBackgroundColor(color);
        setView(layout);
    }

    private void updateColor() {
        int alpha = bars[0].getVisibility() == View.VISIBLE ? bars[0].getProgress() : 255;
        color = Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
        preview.setBackgroundColor(color);
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        updateColor();
    }

    public int getColor() {
        return color;
    }
}
