package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Posts a file to the addAttachment endpoint and returns the parsed edit result.
 */
public final class AddAttachmentTask extends BaseTask
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    AttachmentParams localAttachmentParams = (AttachmentParams)this.request;
    // attachmentId is appended as the feature id in the URL path, giving for example
    // url/12/addAttachment?f=json.
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(localAttachmentParams.attachmentId);
    String str = localStringBuilder + "/addAttachment" + "?f=json";
    JsonParser localJsonParser = JsonServiceClient.postFile(str, localAttachmentParams.file, localAttachmentParams.fileName);
    FeatureEditResult localFeatureEditResult = null;
    // A response that does not start with a JSON object is rejected before any fields are read.
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the Add Attachement result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      // Moves to the field value so that fromJson or skipChildren starts on it.
      localJsonParser.nextToken();
      if ("addAttachmentResult".equals(localFieldName))
        localFeatureEditResult = FeatureEditResult.fromJson(localJsonParser);
      else
        localJsonParser.skipChildren();
    }
    // The parser is not closed if parsing throws.
    localJsonParser.close();
    // Returns null when the response has no addAttachmentResult field.
    return localFeatureEditResult;
  }

  public AddAttachmentTask(AttachmentParams paramAttachmentParams, TaskListener<FeatureEditResult> paramTaskListener)
  {
    super(paramAttachmentParams, paramTaskListener);
  }

  private AddAttachmentTask(AttachmentParams paramAttachmentParams)
  {
    super(paramAttachmentParams);
  }

  private FeatureEditResult parseResponse()
    throws Exception
  {
    FeatureEditResult localFeatureEditResult = null;
    AttachmentParams localAttachmentParams = (AttachmentParams)this.request;
    StringBuilder localStringBuilder = new StringBuilder(this.request.getUrl()).append('/').append(localAttachmentParams.attachmentId);
    String str = localStringBuilder + "/addAttachment" + "?f=json";
    JsonParser localJsonParser = JsonServiceClient.postFile(str, localAttachmentParams.file, localAttachmentParams.fileName);
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the Add Attachement result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("addAttachmentResult".equals(localFieldName))
        localFeatureEditResult = FeatureEditResult.fromJson(localJsonParser);
      else
        localJsonParser.skipChildren();
    }
    localJsonParser.close();
    return localFeatureEditResult;
  }
}
