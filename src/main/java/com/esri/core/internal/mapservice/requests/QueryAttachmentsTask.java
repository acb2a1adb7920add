/*
 * Lists the attachments of one feature with a GET request and returns their descriptions. The URL
 * is the request URL followed by attachmentId and "/attachments". The query parameters come from
 * AttachmentParams.getParameters. From the reply object only the "attachmentInfos" array is
 * decoded, each element through AttachmentInfo.fromJson, and all other fields are skipped. A reply
 * without that array produces an empty array. parseResponse repeats the same request and parsing
 * with a typed return.
 */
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

public final class QueryAttachmentsTask extends BaseTask<AttachmentInfo[]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList infos;
    // For a request URL ending in "/0" and attachmentId 8, the resulting URL is
    // ".../0/8/attachments".
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(((AttachmentParams)this.request).attachmentId);
    String url = featureUrl + "/attachments";
    // The query string carries f=json and, when set, the comma-joined attachmentIds.
    JsonParser parser = JsonServiceClient.getJson(url, this.request.getParameters());
    infos = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("attachmentInfos".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // Clearing first means a repeated "attachmentInfos" field replaces rather than extends
          // the earlier list.
          infos.clear();
          // Each element is decoded in place. AttachmentInfo.fromJson must stop on the element's
          // last token so the loop can reach the next element or the end of the array.
          while (parser.nextToken() != JsonToken.END_ARRAY)
            infos.add(AttachmentInfo.fromJson(parser));
        }
      }
      else
        parser.skipChildren();
    }
    parser.close();
    return (AttachmentInfo[])infos.toArray(new AttachmentInfo[0]);
  }

  public QueryAttachmentsTask(AttachmentParams params, TaskListener<AttachmentInfo[]> listener)
  {
    super(params, listener);
  }

  /**
   * This listener-free constructor is public here, while the other attachment tasks keep theirs
   * private.
   */
  public QueryAttachmentsTask(AttachmentParams params)
  {
    super(params);
  }

  private AttachmentInfo[] parseResponse()
    throws Exception
  {
    ArrayList infos;
    StringBuilder featureUrl = new StringBuilder(this.request.getUrl()).append('/').append(((AttachmentParams)this.request).attachmentId);
    String url = featureUrl + "/attachments";
    JsonParser parser = JsonServiceClient.getJson(url, this.request.getParameters());
    infos = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("attachmentInfos".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          infos.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            infos.add(AttachmentInfo.fromJson(parser));
        }
      }
      else
        parser.skipChildren();
    }
    parser.close();
    return (AttachmentInfo[])infos.toArray(new AttachmentInfo[0]);
  }
}
