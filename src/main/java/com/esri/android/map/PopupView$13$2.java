package com.esri.android.map;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.core.internal.widget.InfiniteGallery;
import com.esri.core.map.popup.PopupImageMediaValue;

import java.text.DecimalFormat;

import org.achartengine.GraphicalView;
import org.achartengine.model.ValueObject;

/**
 * Handles taps on gallery items: a chart shows the tapped value in the label, and an image with a
 * link opens that link.
 */
final class PopupView$13$2 implements AdapterView.OnItemClickListener
{
  final PopupView$13 this$1;
  final TextView val$label;

  PopupView$13$2(PopupView$13 paramPopupView13, TextView paramTextView)
  {
    this.this$1 = paramPopupView13;
    this.val$label = paramTextView;
  }

  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The gallery wraps around, so the position is folded back into the item list.
    int i = paramInt % this.this$1.val$gallery.items.size();
    PopupView.MediaItem localMediaItem = this.this$1.val$gallery.items.get(i);
    // For a chart the tap point is read from the gallery's last touch, because the click callback
    // gives no coordinates.
    if (paramView instanceof GraphicalView)
    {
      float x = ((InfiniteGallery)paramAdapterView).getLastTouchX();
      float y = ((InfiniteGallery)paramAdapterView).getLastTouchY();
      ValueObject localValueObject = ((GraphicalView)paramView).a(x, y);
      if (localValueObject instanceof org.achartengine.model.CategoryValue)
      {
        org.achartengine.model.CategoryValue localChartValue = (org.achartengine.model.CategoryValue)localValueObject;
        // The percentage is multiplied by 100 and shown with two decimals, for example 0.256
        // becomes "25.60%". It is left out when the value is NaN.
        this.val$label.setText(localChartValue.getName() + " " + localChartValue.getValue()
            + (Double.isNaN(localChartValue.getWeight()) ? ""
            : " (" + new DecimalFormat("##.00").format(localChartValue.getWeight() * 100.0D) + "%)"));
      }
      else
      {
        // When the tap is not on a chart value, the label falls back to the item title.
        this.val$label.setText(this.this$1.val$gallery.items.get(i).title);
      }
      if (this.this$1.progressBar != null)
        this.this$1.progressBar.setVisibility(8);
      this.val$label.invalidate();
    }
    else if ((paramView instanceof ImageView) && (localMediaItem.mediaInfo.getValue() instanceof PopupImageMediaValue))
    {
      PopupImageMediaValue localPopupImageMediaValue = (PopupImageMediaValue)localMediaItem.mediaInfo.getValue();
      String str = this.this$1.this$0.resolveUrl(localPopupImageMediaValue.getLinkURL(), null);
      // A null or empty resolved link opens nothing.
      if ((str != null) && (str.length() > 0))
      {
        Uri localUri = Uri.parse(str);
        Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
        // This is FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is started from the
        // application context and not from an activity.
        localIntent.addFlags(268435456);
        this.this$1.this$0.getContext().getApplicationContext().startActivity(localIntent);
      }
    }
  }
}
