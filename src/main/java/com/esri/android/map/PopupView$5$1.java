package com.esri.android.map;

/**
 * Tells the UI that an attachment download ended.
 */
final class PopupView$5$1 implements Runnable
{
  final PopupView$5 this$1;

  PopupView$5$1(PopupView$5 paramPopupView5)
  {
    this.this$1 = paramPopupView5;
  }

  @Override
  public final void run()
  {
    this.this$1.this$0.attachmentDownloadEnded(this.this$1.val$attachment);
  }
}
