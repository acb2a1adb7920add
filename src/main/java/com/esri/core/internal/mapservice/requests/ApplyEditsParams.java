package com.esri.core.internal.mapservice.requests;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Graphic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for applyEdits. Null arrays are not sent, while empty arrays are sent as "[]" or an
 * empty string.
 */
public final class ApplyEditsParams extends TaskParameters
{
  private static final long serialVersionUID = 1L;
  public Graphic[] adds;
  public int[] deletes;
  public Graphic[] updates;
  /**
   * Passed to graphic encoding for every add and update.
   */
  SpatialReference spatialReference;

  private SpatialReference getSpatialReference()
  {
    return this.spatialReference;
  }

  public final void setSpatialReference(SpatialReference paramSpatialReference)
  {
    this.spatialReference = paramSpatialReference;
  }

  @Override
  public final Map<String, String> getParameters()
    throws Exception
  {
    // A LinkedHashMap keeps the parameters in the order f, adds, deletes, updates.
    HashMap<String, String> localLinkedHashMap = new LinkedHashMap<String, String>();
    localLinkedHashMap.put("f", "json");
    if (this.adds != null)
    {
      String str3 = encodeGraphics(this.adds);
      localLinkedHashMap.put("adds", str3);
    }
    if (this.deletes != null)
    {
      String str2 = encodeIds(this.deletes);
      localLinkedHashMap.put("deletes", str2);
    }
    if (this.updates != null)
    {
      String str1 = encodeGraphics(this.updates);
      localLinkedHashMap.put("updates", str1);
    }
    return localLinkedHashMap;
  }

  // Builds a JSON array of the graphics, skipping null entries and graphics that cannot be encoded.
  private String encodeGraphics(Graphic[] paramArrayOfGraphic)
    throws Exception
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append('[');
    int i = 1;
    for (Graphic localGraphic : paramArrayOfGraphic)
    {
      if (localGraphic != null)
      {
        if (i != 0)
        {
          String str2 = JsonUtil.graphicToJson(localGraphic, this.spatialReference);
          if (str2 != null)
          {
            localStringBuilder.append(str2);
            i = 0;
          }
        }
        else
        {
          String str1 = JsonUtil.graphicToJson(localGraphic, this.spatialReference);
          if (str1 != null)
          {
            localStringBuilder.append(',');
            localStringBuilder.append(str1);
          }
        }
      }
    }
    localStringBuilder.append(']');
    return localStringBuilder.toString();
  }

  // Joins the non-negative ids into a comma separated list.
  private static String encodeIds(int[] paramArrayOfInt)
    throws Exception
  {
    StringBuilder localStringBuilder = new StringBuilder();
    int i = 1;
    for (int m : paramArrayOfInt)
    {
      if (m >= 0)
      {
        if (i != 0)
        {
          localStringBuilder.append(m);
          i = 0;
        }
        else
        {
          localStringBuilder.append(',');
          localStringBuilder.append(m);
        }
      }
    }
    return localStringBuilder.toString();
  }

  @Override
  public final boolean isPostRequest()
  {
    return true;
  }
}
