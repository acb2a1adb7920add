/*
 * Bundles the inputs of the attachment tasks: a numeric id used as a path segment, ids of
 * attachments to delete, and a file with an optional upload name. The tasks in this package read
 * the package-private fields directly rather than through the accessors. getParameters produces
 * f=json plus a comma-joined "attachmentIds" list when there are ids to send.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.tasks.TaskParameters;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AttachmentParams extends TaskParameters
{
  private static final long serialVersionUID = 1L;
  /**
   * The add, delete and query tasks append this value to the request URL as a path segment.
   */
  int attachmentId;
  int[] attachmentIds;
  File file;
  String fileName;

  public final int getAttachmentId()
  {
    return this.attachmentId;
  }

  public final void setAttachmentId(int attachmentId)
  {
    this.attachmentId = attachmentId;
  }

  private int[] getAttachmentIds()
  {
    return this.attachmentIds;
  }

  public final void setAttachmentIds(int[] attachmentIds)
  {
    this.attachmentIds = attachmentIds;
  }

  public final File getFile()
  {
    return this.file;
  }

  public final void setFile(File file)
  {
    this.file = file;
    // Setting a file clears any earlier name, so setFileName must be called after setFile for a
    // name to be kept.
    this.fileName = null;
  }

  public final String getFileName()
  {
    return this.fileName;
  }

  public final void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  @Override
  public final Map<String, String> getParameters()
    throws Exception
  {
    HashMap<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    // A null or empty array omits the key. For example, {5, -2, 9} is sent as "5,9".
    if ((this.attachmentIds != null) && (this.attachmentIds.length > 0))
      params.put("attachmentIds", joinIds(this.attachmentIds));
    return params;
  }

  // Joins the non-negative ids into a comma separated list.
  private static String joinIds(int[] ids)
    throws Exception
  {
    StringBuilder joined = new StringBuilder();
    int i = 1;
    for (int id : ids)
    {
      if (id >= 0)
      {
        if (i != 0)
        {
          joined.append(id);
          i = 0;
        }
        else
        {
          joined.append(',');
          joined.append(id);
        }
      }
    }
    return joined.toString();
  }

  @Override
  public final boolean isPostRequest()
  {
    return true;
  }
}
