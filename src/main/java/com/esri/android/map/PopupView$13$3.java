package com.esri.android.map;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo;

import org.achartengine.GraphicalView;

/**
 * Builds one gallery view per media item. Each view is an error message, a spinner while loading,
 * a chart, or an image.
 */
final class PopupView$13$3 extends BaseAdapter
{
  ProgressBar progressBar = null;
  final PopupView$13 this$1;
  final TextView val$title;
  final TextView val$subtitle;

  PopupView$13$3(PopupView$13 paramPopupView13, TextView paramTextView1, TextView paramTextView2)
  {
    this.this$1 = paramPopupView13;
    this.val$title = paramTextView1;
    this.val$subtitle = paramTextView2;
  }

  @Override
  public final int getCount()
  {
    // The count comes from the gallery and not from the item list, so positions can go past the
    // list size. getView folds them back into the list.
    return this.this$1.val$gallery.getCount();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return null;
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return 0L;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    PopupView.MediaItem localMediaItem = this.this$1.val$gallery.items.get(paramInt % this.this$1.val$gallery.items.size());
    // The gallery lays out its views with its own layout params; it centres them vertically.
    Gallery.LayoutParams localLayoutParams1 = new Gallery.LayoutParams(-1, -1);
    // The shared title and subtitle views are overwritten for every view built, not only for the
    // item on screen.
    this.val$title.setText(localMediaItem.title);
    this.val$subtitle.setText(localMediaItem.caption);
    if (this.this$1.progressBar != null)
      this.this$1.progressBar.setVisibility(8);
    View localView;
    if (localMediaItem.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.IMAGE)
    {
      PopupImageMediaValue localPopupImageMediaValue = (PopupImageMediaValue)localMediaItem.mediaInfo.getValue();
      String str;
      if (localPopupImageMediaValue != null)
        str = this.this$1.this$0.resolveUrl(localPopupImageMediaValue.getSourceURL(), null);
      else
        str = null;
      // An image item without a usable source URL gets an error view and is never loaded.
      if ((str == null) || (str.length() == 0))
      {
        TextView localErrorText = new TextView(this.this$1.this$0.getContext());
        localView = localErrorText;
        // -65536 is opaque red.
        localErrorText.setTextColor(-65536);
        localErrorText.setTypeface(Typeface.DEFAULT_BOLD, 1);
        localErrorText.setText(PopupView.getPopupString(PopupContainer.PopupString.ags_no_url_provided));
        localErrorText.setLayoutParams(new Gallery.LayoutParams(-1, -1));
        // 17 is Gravity.CENTER.
        localErrorText.setGravity(17);
        return localView;
      }
    }
    if (!localMediaItem.loaded)
    {
      // Start loading the item and show a spinner until it is ready.
      localMediaItem.load(paramInt);
      LinearLayout localLinearLayout = new LinearLayout(this.this$1.this$0.getContext());
      localView = localLinearLayout;
      localLinearLayout.setLayoutParams(new Gallery.LayoutParams(-1, -1));
      localLinearLayout.setGravity(17);
      // Only the latest spinner is kept in the field, so an earlier one cannot be hidden through
      // it.
      this.progressBar = new ProgressBar(this.this$1.this$0.getContext());
      this.progressBar.setIndeterminate(true);
      this.progressBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      localLinearLayout.addView(this.progressBar);
    }
    else if (localMediaItem.chart != null)
    {
      GraphicalView localGraphicalView = new GraphicalView(this.this$1.this$0.getContext(), localMediaItem.chart);
      localMediaItem.chart.a(0.0F, 0.0F);
      localGraphicalView.setLayoutParams(localLayoutParams1);
      localView = localGraphicalView;
    }
    else if (localMediaItem.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.PIECHART)
    {
      TextView localErrorText = new TextView(this.this$1.this$0.getContext());
      localView = localErrorText;
      localErrorText.setTextColor(-65536);
      localErrorText.setTypeface(Typeface.DEFAULT_BOLD, 1);
      localErrorText.setText(PopupView.getPopupString(PopupContainer.PopupString.ags_data_for_pie_chart_is_invalid));
      localErrorText.setLayoutParams(new Gallery.LayoutParams(-1, -1));
      localErrorText.setGravity(17);
    }
    else
    {
      // All other loaded items are shown as bitmaps.
      ImageView localImageView = new ImageView(this.this$1.this$0.getContext());
      localImageView.setImageBitmap(localMediaItem.bitmap);
      localImageView.setLayoutParams(localLayoutParams1);
      localView = localImageView;
    }
    return localView;
  }
}
