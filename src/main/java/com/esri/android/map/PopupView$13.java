package com.esri.android.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the media section of a popup on the UI thread: title and subtitle of the item shown, a
 * spinner until the first item shows, the gallery with its adapter and click handler, and the
 * label that a tap on a chart value fills.
 */
final class PopupView$13 implements Runnable
{
  final PopupView this$0;
  final PopupView.MediaGallery val$gallery;
  ProgressBar progressBar;

  PopupView$13(PopupView paramPopupView, PopupView.MediaGallery paramMediaGallery)
  {
    this.this$0 = paramPopupView;
    this.val$gallery = paramMediaGallery;
  }

  @Override
  public final void run()
  {
    Context context = this.this$0.getContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView title = new TextView(context);
    TextView subtitle = new TextView(context);
    TextView label = new TextView(context);
    this.progressBar = new ProgressBar(context);
    this.progressBar.setIndeterminate(true);
    this.val$gallery.setGravity(Gravity.CENTER_VERTICAL);
    this.val$gallery.setAdapter(new PopupView$13$3(this, title, subtitle));
    this.val$gallery.setOnItemClickListener(new PopupView$13$2(this, label));
    layout.addView(title);
    layout.addView(subtitle);
    layout.addView(this.progressBar);
    layout.addView(this.val$gallery, new LinearLayout.LayoutParams(-1, 0, 1.0F));
    layout.addView(label);
    this.this$0.addView(layout, new LinearLayout.LayoutParams(-1, -1));
  }
}
