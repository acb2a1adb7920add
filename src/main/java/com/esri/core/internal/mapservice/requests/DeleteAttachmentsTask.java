/*
 * Deletes attachments and returns one edit result per attachment that the service reports. It
 * posts AttachmentParams.getParameters, which includes f=json and the comma-joined attachmentIds,
 * to a URL built from the request URL and attachmentId. It then collects the
 * "deleteAttachmentResults" array of the reply and skips every other field. When that array is
 * absent, the result is an empty array rather than null. parseResponse repeats the same request
 * and parsing with a typed return.
 */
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

public final class DeleteAttachmentsTask extends BaseTask<FeatureEditResult[]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList results;
    AttachmentParams params = (AttachmentParams)this.request;
    // A request URL ending in "/0" with attachmentId 4 gives ".../0/4/deleteAttachments". f=json
    // travels in the parameters rather than in the URL.
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(params.attachmentId);
    String url = featureUrl + "/deleteAttachments";
    JsonParser parser = JsonServiceClient.postJson(url, params.getParameters());
    results = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("deleteAttachmentResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // Clearing first means that if the field appears twice, only the last array is returned.
          results.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            results.add(FeatureEditResult.fromJson(parser));
        }
      }
      else
        parser.skipChildren();
    }
    parser.close();
    // The typed array is a copy of the collected list, and its length is 0 when no results were
    // found.
    return (FeatureEditResult[])results.toArray(new FeatureEditResult[0]);
  }

  public DeleteAttachmentsTask(AttachmentParams params, TaskListener<FeatureEditResult[]> listener)
  {
    super(params, listener);
  }

  private DeleteAttachmentsTask(AttachmentParams params)
  {
    super(params);
  }

  private FeatureEditResult[] parseResponse()
    throws Exception
  {
    ArrayList results;
    AttachmentParams params = (AttachmentParams)this.request;
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(params.attachmentId);
    String url = featureUrl + "/deleteAttachments";
    JsonParser parser = JsonServiceClient.postJson(url, params.getParameters());
    results = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("deleteAttachmentResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          results.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            results.add(FeatureEditResult.fromJson(parser));
        }
      }
      else
        parser.skipChildren();
    }
    parser.close();
    return (FeatureEditResult[])results.toArray(new FeatureEditResult[0]);
  }
}
