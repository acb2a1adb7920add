/*
 * Holds the fixed English texts that popup views show when an image has no URL or a pie chart's
 * data is invalid.
 */
package com.esri.android.map;

/**
 * Holds the texts that popups show.
 */
public class PopupContainer
{
  public enum PopupString
  {
    ags_no_url_provided("No URL provided"),
    ags_data_for_pie_chart_is_invalid("The data for the pie chart is invalid");

    final String text;

    PopupString(String text)
    {
      this.text = text;
    }
  }
}
