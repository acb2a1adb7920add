package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.tasks.TaskParameters;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters for the attachment tasks. attachmentId is the feature id used in the URL
 * path.
 */
public final class AttachmentParams extends TaskParameters
{
  private static final long serialVersionUID = 1L;
  int attachmentId;
  int[] attachmentIds;
  File file;
  String fileName;

  public final int getAttachmentId()
  {
    return this.attachmentId;
  }

  public final void setAttachmentId(int paramInt)
  {
    this.attachmentId = paramInt;
  }

  private int[] getAttachmentIds()
  {
    return this.attachmentIds;
  }

  public final void setAttachmentIds(int[] paramArrayOfInt)
  {
    this.attachmentIds = paramArrayOfInt;
  }

  public final File getFile()
  {
    return this.file;
  }

  public final void setFile(File paramFile)
  {
    this.file = paramFile;
    // Setting a file clears any name set earlier, so setFileName must be called after setFile.
    this.fileName = null;
  }

  public final String getFileName()
  {
    return this.fileName;
  }

  public final void setFileName(String paramString)
  {
    this.fileName = paramString;
  }

  @Override
  public final Map<String, String> getParameters()
    throws Exception
  {
    HashMap<String, String> localLinkedHashMap = new LinkedHashMap<String, String>();
    localLinkedHashMap.put("f", "json");
    // An empty or null id array omits the parameter entirely.
    if ((this.attachmentIds != null) && (this.attachmentIds.length > 0))
      localLinkedHashMap.put("attachmentIds", joinIds(this.attachmentIds));
    return localLinkedHashMap;
  }

  // Joins the non-negative ids into a comma separated list.
  private static String joinIds(int[] paramArrayOfInt)
    throws Exception
  {
    StringBuilder localStringBuilder = new StringBuilder();
    int i = 1;
    for (int m : paramArrayOfInt)
    {
      if (m >= 0)
      {
        if (i != 0)
        {
          localStringBuilder.append(m);
          i = 0;
        }
        else
        {
          localStringBuilder.append(',');
          localStringBuilder.append(m);
        }
      }
    }
    return localStringBuilder.toString();
  }

  @Override
  public final boolean isPostRequest()
  {
    return true;
  }
}
