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
 * Posts adds, deletes and updates in one applyEdits call and returns the results grouped by kind.
 */
public final class ApplyEditsTask extends BaseTask<FeatureEditResult[][]>
{
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute()
    throws Exception
  {
    ArrayList localArrayList;
    String str = this.request.getUrl() + "/applyEdits";
    JsonParser localJsonParser = JsonServiceClient.postJson(str, this.request.getParameters());
    // Index 0 holds the add results, 1 the delete results and 2 the update results.
    FeatureEditResult[][] arrayOfFeatureEditResult = new FeatureEditResult[3][];
    // One list is reused for every kind. The toArray copy taken before the next clear keeps the
    // results separate.
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the editing result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("addResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          // An empty array here means the server reported no add results, which is different from
          // a null slot.
          arrayOfFeatureEditResult[0] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("deleteResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          arrayOfFeatureEditResult[1] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("updateResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          arrayOfFeatureEditResult[2] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else
      {
        // Unknown fields, including nested objects, are skipped whole so that the loop stays at
        // the top level.
        localJsonParser.skipChildren();
      }
    }
    // The parser is left open if any step above throws.
    localJsonParser.close();
    return arrayOfFeatureEditResult;
  }

  public ApplyEditsTask(ApplyEditsParams paramApplyEditsParams, TaskListener<FeatureEditResult[][]> paramTaskListener)
  {
    super(paramApplyEditsParams, paramTaskListener);
  }

  private ApplyEditsTask(ApplyEditsParams paramApplyEditsParams)
  {
    super(paramApplyEditsParams);
  }

  private FeatureEditResult[][] parseResponse()
    throws Exception
  {
    ArrayList localArrayList;
    FeatureEditResult[][] arrayOfFeatureEditResult = new FeatureEditResult[3][];
    String str = this.request.getUrl() + "/applyEdits";
    JsonParser localJsonParser = JsonServiceClient.postJson(str, this.request.getParameters());
    localArrayList = new ArrayList();
    if (!JsonUtil.startsObject(localJsonParser))
      throw new EsriServiceException("Unable to parse the editing result response.");
    while (localJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String localFieldName = localJsonParser.getCurrentName();
      localJsonParser.nextToken();
      if ("addResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          arrayOfFeatureEditResult[0] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("deleteResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          arrayOfFeatureEditResult[1] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else if ("updateResults".equals(localFieldName))
      {
        if (localJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          localArrayList.clear();
          while (localJsonParser.nextToken() != JsonToken.END_ARRAY)
            localArrayList.add(FeatureEditResult.fromJson(localJsonParser));
          arrayOfFeatureEditResult[2] = ((FeatureEditResult[])localArrayList.toArray(new FeatureEditResult[0]));
        }
      }
      else
      {
        localJsonParser.skipChildren();
      }
    }
    localJsonParser.close();
    return arrayOfFeatureEditResult;
  }
}
