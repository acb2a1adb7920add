package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Posts to deleteAttachments and returns one edit result for each attachment the server reports.
 */
public final class DeleteAttachmentsTask extends BaseTask<FeatureEditResult[]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList localArrayList;
    AttachmentParams localAttachmentParams = (AttachmentParams)this.request;
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(localAttachmentParams.attachmentId);
    // The ids to delete are sent as the attachmentIds parameter. The path carries only the feature
    // id.
    String str = localStringBuilder + "/deleteAttachments";
    JsonParser localJsonParser = JsonServiceClient.postJson(str, localAttachmentParams.getParameters());
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("deleteAttachmentResults".equals(localFieldName))
      {
        // A non-array value for the field is ignored and leaves the list as it was.
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // If the field appears twice, only the last array is kept.
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
        }
      }
      else
        localJsonParser.skipChildren();
    }
    localJsonParser.close();
    // An empty array is returned when the field is absent.
    return (FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]);
  }

  public DeleteAttachmentsTask(AttachmentParams paramAttachmentParams, TaskListener<FeatureEditResult[]> paramTaskListener)
  {
    super(paramAttachmentParams, paramTaskListener);
  }

  private DeleteAttachmentsTask(AttachmentParams paramAttachmentParams)
  {
    super(paramAttachmentParams);
  }

  private FeatureEditResult[] parseResponse()
    throws Exception
  {
    ArrayList localArrayList;
    AttachmentParams localAttachmentParams = (AttachmentParams)this.request;
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(localAttachmentParams.attachmentId);
    String str = localStringBuilder + "/deleteAttachments";
    JsonParser localJsonParser = JsonServiceClient.postJson(str, localAttachmentParams.getParameters());
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("deleteAttachmentResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
        }
      }
      else
        localJsonParser.skipChildren();
    }
    localJsonParser.close();
    return (FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]);
  }
}
