/*
 * Collects features to add, update and delete and turns them into the parameters of a POST edit
 * request. getParameters always sets f=json. It adds each of "adds", "deletes" and "updates" only
 * when the matching array is non-null, so an empty array still sends its key. Graphics are encoded
 * one by one through JsonUtil.graphicToJson, using the spatial reference given to
 * setSpatialReference. Ids are joined as plain text.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Graphic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApplyEditsParams extends TaskParameters
{
  private static final long serialVersionUID = 1L;
  public Graphic[] adds;
  public int[] deletes;
  public Graphic[] updates;
  /**
   * Passed to every graphicToJson call, and null until setSpatialReference is called.
   */
  SpatialReference spatialReference;

  private SpatialReference getSpatialReference()
  {
    return this.spatialReference;
  }

  public final void setSpatialReference(SpatialReference spatialReference)
  {
    this.spatialReference = spatialReference;
  }

  @Override
  public final Map<String, String> getParameters()
    throws Exception
  {
    // A LinkedHashMap keeps the keys in the order f, adds, deletes, updates.
    HashMap<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    if (this.adds != null)
    {
      params.put("adds", encodeGraphics(this.adds));
    }
    if (this.deletes != null)
    {
      params.put("deletes", encodeIds(this.deletes));
    }
    if (this.updates != null)
    {
      params.put("updates", encodeGraphics(this.updates));
    }
    return params;
  }

  // Builds a JSON array of the graphics, skipping null entries and graphics that cannot be encoded.
  private String encodeGraphics(Graphic[] graphics)
    throws Exception
  {
    StringBuilder json = new StringBuilder();
    json.append('[');
    // Acts as a first-item flag: it is 1 until a graphic encodes successfully, then 0, so only
    // later graphics are preceded by a comma. For [null, g1, g2] this gives "[g1json,g2json]", and
    // an array with nothing encodable gives "[]".
    int i = 1;
    for (Graphic graphic : graphics)
    {
      if (graphic != null)
      {
        if (i != 0)
        {
          String graphicJson = JsonUtil.graphicToJson(graphic, this.spatialReference);
          if (graphicJson != null)
          {
            json.append(graphicJson);
            i = 0;
          }
        }
        else
        {
          String graphicJson = JsonUtil.graphicToJson(graphic, this.spatialReference);
          if (graphicJson != null)
          {
            json.append(',');
            json.append(graphicJson);
          }
        }
      }
    }
    json.append(']');
    return json.toString();
  }

  // Joins the non-negative ids into a comma separated list.
  private static String encodeIds(int[] ids)
    throws Exception
  {
    StringBuilder joined = new StringBuilder();
    // Same first-item flag as in encodeGraphics. For example, {3, -1, 7} gives "3,7", and an array
    // with no non-negative ids gives an empty string, which is still sent.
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
