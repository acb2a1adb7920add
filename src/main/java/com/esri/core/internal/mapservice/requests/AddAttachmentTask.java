/*
 * Uploads a file as a new attachment and returns the single edit result the service reports for
 * it. The request must be an AttachmentParams, whose package-private attachmentId, file and
 * fileName fields are read directly. execute builds the endpoint URL, posts the file through
 * JsonServiceClient.postFile, then walks the fields of the top-level JSON object. Only
 * "addAttachmentResult" is decoded, and every other field is skipped. parseResponse performs the
 * same request and parsing but returns the typed result.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class AddAttachmentTask extends BaseTask
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    AttachmentParams params = (AttachmentParams)this.request;
    // The id becomes an extra path segment after the request URL. For example, a request URL
    // ending in "/FeatureServer/0" with attachmentId 12 gives
    // ".../FeatureServer/0/12/addAttachment?f=json".
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(params.attachmentId);
    String url = featureUrl + "/addAttachment" + "?f=json";
    JsonParser parser = JsonServiceClient.postFile(url, params.file, params.fileName);
    FeatureEditResult result = null;
    // Anything other than a JSON object at the start of the reply is reported as a service
    // exception instead of being parsed.
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the Add Attachement result response.");
    // Each pass starts on a field name, and the nextToken call below moves onto its value.
    // skipChildren passes over any nested object or array of an unwanted field, so the loop stays
    // at the top level until the closing brace.
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("addAttachmentResult".equals(fieldName))
        result = FeatureEditResult.fromJson(parser);
      else
        parser.skipChildren();
    }
    parser.close();
    // This is null when the reply has no "addAttachmentResult" field.
    return result;
  }

  public AddAttachmentTask(AttachmentParams params, TaskListener<FeatureEditResult> listener)
  {
    super(params, listener);
  }

  private AddAttachmentTask(AttachmentParams params)
  {
    super(params);
  }

  private FeatureEditResult parseResponse()
    throws Exception
  {
    FeatureEditResult result = null;
    AttachmentParams params = (AttachmentParams)this.request;
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(params.attachmentId);
    String url = featureUrl + "/addAttachment" + "?f=json";
    JsonParser parser = JsonServiceClient.postFile(url, params.file, params.fileName);
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the Add Attachement result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("addAttachmentResult".equals(fieldName))
        result = FeatureEditResult.fromJson(parser);
      else
        parser.skipChildren();
    }
    parser.close();
    return result;
  }
}
