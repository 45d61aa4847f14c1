/*
 * Shows a form control's instructions in a single-line TextView that is cut off with an ellipsis.
 * The text switches between the instructions message and the error message, each in its own color.
 * Margin and font size come from the Instructions config, and the size is scaled through
 * SnappiiResources. The view shows no text until hideError or showError is first called.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.config.controls.Instructions;
import com.solrafen.snappii.ui.SnappiiContext;

public class TextViewInstructionsPresenter implements InstructionsPresenter {

    private Instructions instructions;
    private TextView textView;

    public TextViewInstructionsPresenter(Context context, Instructions instructions) {
        this.instructions = instructions;

        this.textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = instructions.getMargin();
        layoutParams.topMargin = margin;
        textView.setLayoutParams(layoutParams);
        textView.setLines(1);
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // The context must be a SnappiiContext; the scaled font size is applied in pixels and
        // truncated to an int.
        SnappiiContext snappiiContext = (SnappiiContext) context;
        double fontSize = snappiiContext.getSnappiiResources().getFontSize(instructions.getFontSize());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontSize);
    }

    private void setTextAndColor(String text, int color) {
        // A null text hides the view with INVISIBLE rather than GONE, so the line keeps its space
        // and the layout does not shift.
        if (text != null) {
            textView.setText(text);
            textView.setTextColor(color);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }
    
    private void showInstructions() {
        setTextAndColor(instructions.getInstructionsMessage(), instructions.getInstructionsFontColor());
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void hideError() {
        showInstructions();
    }

    /**
     * Uses the error color in both cases, but when no error message is configured it shows the
     * instructions message instead, so only the color marks the error.
     */
    @Override
    public void showError() {
        String text = instructions.getErrorMessage();
        if (text == null) {
            text = instructions.getInstructionsMessage();
        }

        setTextAndColor(text, instructions.getErrorMessageFontColor());
    }
}
