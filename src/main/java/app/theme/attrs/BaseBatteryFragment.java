/*
 * Gives battery screens shared helpers and hooks that they can override. attachTagView pairs a
 * value view with a label: it stores the label in the value view's tag and installs one shared
 * layout listener that reads that tag back. The other helpers forward to NumberFormatter and
 * Tools, or change view visibility and text styling.
 */
package app.theme.attrs;

import app.format.NumberFormatter;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.tools.Tools;

public abstract class BaseBatteryFragment extends Fragment {
   // Keeps the tagged label as tall as the view it belongs to.
   private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
         if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
            TextView tagView = (TextView)v.getTag();
            if (tagView != null) {
               tagView.setHeight(v.getHeight());
               tagView.setGravity(16);
            }
         }

      }
   };

   protected void attachTagView(TextView valueView, TextView tagView) {
      valueView.addOnLayoutChangeListener(this.layoutChangeListener);
      valueView.setTag(tagView);
   }

   protected String formatValue(long value) {
      return NumberFormatter.format(value);
   }

   /**
    * BatteryHomeFragment applies this style to slots 0 and 2, while slots 1 and 3 always use
    * SHORT_NUMBERS, so an override changes only those two slots.
    */
   protected RowBinder.DisplayMode getNumberFormatStyle() {
      return RowBinder.DisplayMode.SHORT_NUMBERS;
   }

   protected boolean isMobileDataAvailable() {
      return Tools.isMobileDataAvailable();
   }

   protected boolean hasTelephony() {
      return Tools.hasTelephony();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Returns no view; subclasses such as BatteryHomeFragment override it to inflate their own
      // layout.
      return null;
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      this.setUserVisibleHint(true);
   }

   protected void setViewsVisible(boolean visible, View... views) {
      for (View view : views) {
         view.setVisibility(visible ? 0 : 8);
      }

   }

   protected void styleAsLink(TextView view) {
      // The underline and color spans cover the whole current text, so a later setText with plain
      // text drops this styling.
      SpannableString spannable = new SpannableString(view.getText());
      spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
      spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(2131099791)), 0, spannable.length(), 0);
      view.setText(spannable);
      int smallBorder = (int)Tools.dpToPx(5.0F);
      view.setPadding(0, smallBorder, 0, smallBorder);
   }
}
