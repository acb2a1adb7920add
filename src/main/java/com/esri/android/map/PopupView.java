package com.esri.android.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.esri.android.util.MapUtils;
import com.esri.core.internal.pool.ExecutorPools;
import com.esri.core.internal.widget.InfiniteGallery;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;
import com.esri.core.map.popup.PopupMediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.chart.CategoryChart;
import org.achartengine.model.CategorySeries;

/**
 * The popup of one feature: the media of its layer's popup info in a gallery, and downloads of
 * its attachments.
 */
public class PopupView extends LinearLayout
{
  public enum AttachmentDownloadStatus
  {
    DOWNLOADED, ERROR;

    String message;

    public String getMessage()
    {
      return this.message;
    }
  }

  public interface OnAttachmentDownloadListener
  {
    void onAttachmentDownload(AttachmentInfo attachment, AttachmentDownloadStatus status);
  }

  private static final Pattern FIELD_NAME = Pattern.compile("\\{([^}]*)\\}");

  final PopupInfo popupInfo;
  final Graphic graphic;
  final long objectId;
  final Map<Integer, AttachmentDownloadStatus> attachmentStatuses = new ConcurrentHashMap<Integer, AttachmentDownloadStatus>();
  private OnAttachmentDownloadListener attachmentDownloadListener;

  public PopupView(Context context, PopupInfo popupInfo, Graphic graphic)
  {
    super(context);
    setOrientation(VERTICAL);
    this.popupInfo = popupInfo;
    this.graphic = graphic;
    long id = -1;
    for (Field field : PopupInfoUtil.getFields(popupInfo).values())
      if (field.getFieldType() == Field.esriFieldTypeOID && graphic.getAttributeValue(field.getName()) instanceof Number)
        id = ((Number)graphic.getAttributeValue(field.getName())).longValue();
    this.objectId = id;
  }

  /** Shows the media of the feature in a gallery, built on the UI thread. */
  public void showMedia()
  {
    ((Activity)getContext()).runOnUiThread(() -> {
      MediaGallery gallery = new MediaGallery(getContext());
      for (PopupMediaInfo mediaInfo : this.popupInfo.getMediaInfos())
        gallery.items.add(new MediaItem(gallery, mediaInfo));
      new PopupView$13(this, gallery).run();
    });
  }

  /** Downloads the attachment to its file in the background; the listener hears how it ended. */
  public void downloadAttachment(AttachmentInfo attachment)
  {
    ExecutorPools.secondaryPool.execute(new PopupView$5(this, attachment));
  }

  /** DOWNLOADED or ERROR once a download has ended, else null. */
  public AttachmentDownloadStatus getAttachmentStatus(AttachmentInfo attachment)
  {
    return this.attachmentStatuses.get(attachment.getId());
  }

  public void setOnAttachmentDownloadListener(OnAttachmentDownloadListener listener)
  {
    this.attachmentDownloadListener = listener;
  }

  void attachmentDownloadEnded(AttachmentInfo attachment)
  {
    if (this.attachmentDownloadListener != null)
      this.attachmentDownloadListener.onAttachmentDownload(attachment, getAttachmentStatus(attachment));
  }

  /** The file an attachment is downloaded to, in the cache directory; null without one. */
  public File getAttachmentFile(AttachmentInfo attachment)
  {
    File directory = MapUtils.getCacheDirectory(getContext());
    return directory == null ? null : new File(directory, this.objectId + "_" + attachment.getId() + "_" + attachment.getName());
  }

  void writeToFile(InputStream in, File file) throws IOException
  {
    try (InputStream input = in; OutputStream out = new FileOutputStream(file))
    {
      byte[] buffer = new byte[8192];
      for (int n; (n = input.read(buffer)) > 0; )
        out.write(buffer, 0, n);
    }
  }

  /** The text with each {name} replaced by that attribute of the given ones, or of the feature. */
  String resolveUrl(String text, Map<String, Object> attributes)
  {
    if (text == null)
      return null;
    Map<String, Object> values = attributes != null ? attributes : this.graphic.getAttributes();
    Matcher matcher = FIELD_NAME.matcher(text);
    StringBuffer result = new StringBuffer();
    while (matcher.find())
    {
      Object value = values.get(matcher.group(1));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
    }
    return matcher.appendTail(result).toString();
  }

  static String getPopupString(PopupContainer.PopupString string)
  {
    return string.text;
  }

  /** The gallery of the media items; the adapter counts its items through it. */
  static class MediaGallery extends InfiniteGallery
  {
    final List<MediaItem> items = new ArrayList<MediaItem>();

    MediaGallery(Context context)
    {
      super(context);
    }

    @Override
    public int getCount()
    {
      return this.items.size();
    }
  }

  /** One media item, whose image or chart is loaded in the background on first show. */
  class MediaItem
  {
    final MediaGallery gallery;
    final PopupMediaInfo mediaInfo;
    final String title;
    final String caption;
    volatile boolean loaded;
    private boolean loading;
    CategoryChart chart;
    Bitmap bitmap;

    MediaItem(MediaGallery gallery, PopupMediaInfo mediaInfo)
    {
      this.gallery = gallery;
      this.mediaInfo = mediaInfo;
      this.title = resolveUrl(mediaInfo.getTitle(), null);
      this.caption = resolveUrl(mediaInfo.getCaption(), null);
    }

    void load(int position)
    {
      if (this.loading)
        return;
      this.loading = true;
      ExecutorPools.primaryPool.execute(() -> {
        try
        {
          if (this.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.IMAGE)
          {
            String url = resolveUrl(((PopupImageMediaValue)this.mediaInfo.getValue()).getSourceURL(), null);
            try (InputStream in = new URL(url).openStream())
            {
              this.bitmap = BitmapFactory.decodeStream(in);
            }
          }
          else
            this.chart = createChart();
        }
        catch (Exception e)
        {
          // An item that fails to load shows empty.
        }
        this.loaded = true;
        ((Activity)getContext()).runOnUiThread(() -> ((BaseAdapter)this.gallery.getAdapter()).notifyDataSetChanged());
      });
    }

    /** A chart of the feature's values of the media fields, or null when a pie has no valid data. */
    private CategoryChart createChart()
    {
      CategorySeries series = new CategorySeries(this.title);
      Map<String, Field> fields = PopupInfoUtil.getFields(PopupView.this.popupInfo);
      double total = 0;
      for (String name : this.mediaInfo.getValue().getFields())
      {
        Object value = PopupView.this.graphic.getAttributeValue(name);
        if (!(value instanceof Number))
          return null;
        Field field = fields.get(name);
        series.add(field != null ? field.getAlias() : name, ((Number)value).doubleValue());
        total += ((Number)value).doubleValue();
      }
      switch (this.mediaInfo.getType())
      {
        case PIECHART:
          for (int i = 0; i < series.size(); i++)
            if (series.getValue(i) < 0)
              return null;
          return total > 0 ? new CategoryChart(series, CategoryChart.Type.PIE) : null;
        case BARCHART:
          return new CategoryChart(series, CategoryChart.Type.BAR);
        case LINECHART:
          return new CategoryChart(series, CategoryChart.Type.LINE);
        default:
          return new CategoryChart(series, CategoryChart.Type.COLUMN);
      }
    }
  }
}
