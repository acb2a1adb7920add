package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.AttachmentInfo;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches the attachment infos listed for a feature.
 */
public final class QueryAttachmentsTask extends BaseTask<AttachmentInfo[]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList localArrayList;
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(((AttachmentParams)this.request).attachmentId);
    // For example url/12/attachments, with the f=json parameter coming from AttachmentParams.
    String str = localStringBuilder + "/attachments";
    JsonParser localJsonParser = JsonServiceClient.getJson(str, this.request.getParameters());
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("attachmentInfos".equals(localFieldName))
      {
        // A field value that is not an array is skipped, so it contributes no entries.
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // Clearing means only the last attachmentInfos array counts if the field repeats.
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(AttachmentInfo.fromJson(localJsonParser));
        }
      }
      else
        localJsonParser.skipChildren();
    }
    localJsonParser.close();
    // Returns an empty array when no infos are present.
    return (AttachmentInfo[])localArrayList.toArray(new AttachmentInfo[0]);
  }

  public QueryAttachmentsTask(AttachmentParams paramAttachmentParams, TaskListener<AttachmentInfo[]> paramTaskListener)
  {
    super(paramAttachmentParams, paramTaskListener);
  }

  public QueryAttachmentsTask(AttachmentParams paramAttachmentParams)
  {
    super(paramAttachmentParams);
  }

  private AttachmentInfo[] parseResponse()
    throws Exception
  {
    ArrayList localArrayList;
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(((AttachmentParams)this.request).attachmentId);
    String str = localStringBuilder + "/attachments";
    JsonParser localJsonParser = JsonServiceClient.getJson(str, this.request.getParameters());
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("attachmentInfos".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(AttachmentInfo.fromJson(localJsonParser));
        }
      }
      else
        localJsonParser.skipChildren();
    }
    localJsonParser.close();
    return (AttachmentInfo[])localArrayList.toArray(new AttachmentInfo[0]);
  }
}
