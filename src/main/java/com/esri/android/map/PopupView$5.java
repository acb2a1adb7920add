package com.esri.android.map;

import android.app.Activity;

import com.esri.core.internal.http.auth.ServiceRequest;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.popup.PopupInfoUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Downloads one attachment to a file in the background, records its status, and then notifies on
 * the UI thread.
 */
final class PopupView$5
  implements Runnable
{
  final PopupView this$0;
  final AttachmentInfo val$attachment;

  PopupView$5(PopupView paramPopupView, AttachmentInfo paramAttachmentInfo)
  {
    this.this$0 = paramPopupView;
    this.val$attachment = paramAttachmentInfo;
  }

  @Override
  public final void run()
  {
    try
    {
      String str = PopupInfoUtil.getLayer(this.this$0.popupInfo).getUrl();
      // With no layer URL nothing is downloaded and no status is recorded.
      if (str != null)
      {
        StringBuilder localStringBuilder = new StringBuilder(str).append('/').append(this.this$0.objectId)
            .append("/attachments/").append(this.val$attachment.getId());
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("f", "json");
        InputStream localInputStream = ServiceRequest.openStream(localStringBuilder.toString(), localHashMap);
        File localFile = this.this$0.getAttachmentFile(this.val$attachment);
        // A null stream is reported with the same storage message as a missing file.
        if ((localInputStream == null) || (localFile == null))
        {
          if (localInputStream != null)
            localInputStream.close();
          throw new Exception("Could not save attachment to disk. Please check that your device has external storage attached such as a SD card.");
        }
        this.this$0.writeToFile(localInputStream, localFile);
        this.this$0.attachmentStatuses.put(new Integer(this.val$attachment.getId()), PopupView.AttachmentDownloadStatus.DOWNLOADED);
        ((Activity)this.this$0.getContext()).runOnUiThread(new PopupView$5$1(this));
      }
    }
    catch (Exception localException)
    {
      // The ERROR enum constant is shared, so its message is overwritten by every failed download.
      PopupView.AttachmentDownloadStatus localStatus = PopupView.AttachmentDownloadStatus.ERROR;
      localStatus.message = localException.getMessage();
      this.this$0.attachmentStatuses.put(new Integer(this.val$attachment.getId()), localStatus);
      ((Activity)this.this$0.getContext()).runOnUiThread(new PopupView$5$2(this));
    }
  }
}
