package com.esri.android.map;

import android.widget.Toast;

/**
 * Tells the UI that an attachment download failed, with the failure's message.
 */
final class PopupView$5$2 implements Runnable
{
  final PopupView$5 this$1;

  PopupView$5$2(PopupView$5 paramPopupView5)
  {
    this.this$1 = paramPopupView5;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.this$1.this$0.getContext(), PopupView.AttachmentDownloadStatus.ERROR.getMessage(), Toast.LENGTH_LONG).show();
    this.this$1.this$0.attachmentDownloadEnded(this.this$1.val$attachment);
  }
}
