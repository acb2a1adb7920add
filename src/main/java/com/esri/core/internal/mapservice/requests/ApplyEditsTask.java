/*
 * Submits a batch of adds, deletes and updates in one POST and returns the service's per-edit
 * results grouped by kind. The parameters come from request.getParameters, which for
 * ApplyEditsParams carries the encoded arrays. The reply object is scanned field by field.
 * "addResults", "deleteResults" and "updateResults" arrays are decoded with
 * FeatureEditResult.fromJson into slots 0, 1 and 2 of the returned array, and all other fields are
 * skipped. parseResponse repeats the same request and parsing with a typed return.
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

public final class ApplyEditsTask extends BaseTask<FeatureEditResult[][]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList editResults;
    // The edit endpoint is the request URL with "/applyEdits" appended, and the parameters travel
    // in the POST body.
    String url = this.request.getUrl() + "/applyEdits";
    JsonParser parser = JsonServiceClient.postJson(url, this.request.getParameters());
    // Index 0 holds the add results, 1 the delete results and 2 the update results.
    FeatureEditResult[][] results = new FeatureEditResult[3][];
    // A single list is reused for all three arrays, so it is cleared before each one and copied
    // out afterwards.
    editResults = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the editing result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("addResults".equals(fieldName))
      {
        // A value that is not an array leaves this slot null, so callers see null for a kind the
        // reply did not report.
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          // Each element starts on its own first token. FeatureEditResult.fromJson must leave the
          // parser on that element's last token so that the next call reaches either the following
          // element or the end of the array.
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          // toArray copies the list, so clearing it for the next field does not change this slot.
          // Two add results give an array of length 2 here.
          results[0] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("deleteResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          results[1] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("updateResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          results[2] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else
      {
        // Skipping nested content of unknown fields keeps the loop positioned on top-level field
        // names.
        parser.skipChildren();
      }
    }
    parser.close();
    return results;
  }

  public ApplyEditsTask(ApplyEditsParams params, TaskListener<FeatureEditResult[][]> listener)
  {
    super(params, listener);
  }

  private ApplyEditsTask(ApplyEditsParams params)
  {
    super(params);
  }

  private FeatureEditResult[][] parseResponse()
    throws Exception
  {
    ArrayList editResults;
    // A slot stays null when its field is missing from the reply.
    FeatureEditResult[][] results = new FeatureEditResult[3][];
    String url = this.request.getUrl() + "/applyEdits";
    JsonParser parser = JsonServiceClient.postJson(url, this.request.getParameters());
    editResults = new ArrayList();
    if (!JsonUtil.startsObject(parser))
      throw new EsriServiceException("Unable to parse the editing result response.");
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("addResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          results[0] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("deleteResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          results[1] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("updateResults".equals(fieldName))
      {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          editResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            editResults.add(FeatureEditResult.fromJson(parser));
          results[2] = ((FeatureEditResult[])editResults.toArray(new FeatureEditResult[0]));
        }
      }
      else
      {
        parser.skipChildren();
      }
    }
    parser.close();
    return results;
  }
}
