/*
 * An ImageView that measures itself from the height spec on both axes, turns greyscale when
 * disabled, and can add a required state to its drawable state.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solrafen.snappii.ui.view.CustomViewStates;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {

   private boolean isRequired = false;

   public SquareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private void setImageEnabled(boolean viewEnabled) {
      if (!viewEnabled) {
         ColorMatrix matrix = new ColorMatrix();
         // Zero saturation strips all colour, so a disabled image draws in grey.
         matrix.setSaturation(0);
         ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
         setColorFilter(filter);
      } else {
         clearColorFilter();
      }
   }

   @Override
   public int[] onCreateDrawableState(int extraSpace) {
      int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if (isRequired) {
         View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
      }
      return drawableState;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Width is measured under the height constraint as well, so it follows the height rather
      // than the width the parent offers.
      super.onMeasure(heightMeasureSpec, heightMeasureSpec);
   }

   @Override
   public void setEnabled(boolean enabled) {
      if (enabled == isEnabled()) {
         return;
      }
      // The colour filter changes only when the enabled state actually changes.
      setImageEnabled(enabled);
      super.setEnabled(enabled);
   }

   public void setRequired(boolean required) {
      if (this.isRequired == required) {
         return;
      }
      // Only the flag is stored; onCreateDrawableState reads it the next time the drawable state
      // is built.
      this.isRequired = required;
   }

}
