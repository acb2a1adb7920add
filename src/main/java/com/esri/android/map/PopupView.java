/*
 * Builds the popup of one feature as a vertical layout, with the feature's object id taken from
 * the popup info's object-id field when it is built. showMedia builds a gallery section on the UI
 * thread. In that section, MediaAdapter creates a view per item and starts MediaItem.load in the
 * background. When a load ends, the adapter is notified and the view is rebuilt with the chart or
 * image. downloadAttachment runs AttachmentDownload on a pool thread, which records the outcome in
 * attachmentStatuses and then posts DownloadEnded or DownloadFailed to the UI thread, where the
 * listener hears of it. The context must be an Activity, since both paths cast it to post work to
 * the UI thread.
 */
package com.esri.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.util.MapUtils;
import com.esri.core.internal.http.auth.ServiceRequest;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CategoryChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.CategoryValue;
import org.achartengine.model.ValueObject;

/**
 * The popup of one feature: the media of its layer's popup info in a gallery, and downloads of
 * its attachments.
 */
public class PopupView extends LinearLayout
{
  /**
   * There is a single ERROR constant, so its message is whichever failure last set it, shared by
   * all downloads and all popups.
   */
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

  /**
   * Group 1 is the text between the braces, so "{NAME}" yields NAME and "{}" yields an empty name.
   */
  private static final Pattern FIELD_NAME = Pattern.compile("\\{([^}]*)\\}");

  final PopupInfo popupInfo;
  final Graphic graphic;
  /**
   * Stays -1 when no object-id field holds a number; it is part of both the attachment URL and the
   * attachment file name.
   */
  final long objectId;
  /**
   * Written by download threads and read on the UI thread, keyed by attachment id.
   */
  final Map<Integer, AttachmentDownloadStatus> attachmentStatuses = new ConcurrentHashMap<Integer, AttachmentDownloadStatus>();
  private OnAttachmentDownloadListener attachmentDownloadListener;

  public PopupView(Context context, PopupInfo popupInfo, Graphic graphic)
  {
    super(context);
    setOrientation(VERTICAL);
    this.popupInfo = popupInfo;
    this.graphic = graphic;
    // If several object-id fields hold numbers, the last one met wins.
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
      // Items are added before MediaSection.run sets the adapter, so the gallery's count is
      // complete when it first lays out.
      MediaGallery gallery = new MediaGallery(getContext());
      for (PopupMediaInfo mediaInfo : this.popupInfo.getMediaInfos())
        gallery.items.add(new MediaItem(gallery, mediaInfo));
      // Called directly because this lambda already runs on the UI thread; each call of showMedia
      // adds another section to this view.
      new MediaSection(this, gallery).run();
    });
  }

  /** Downloads the attachment to its file in the background; the listener hears how it ended. */
  public void downloadAttachment(AttachmentInfo attachment)
  {
    // Runs on the secondary pool, apart from the media loads, which use the primary pool.
    ExecutorPools.secondaryPool.execute(new AttachmentDownload(this, attachment));
  }

  /** DOWNLOADED or ERROR once a download has ended, else null. */
  public AttachmentDownloadStatus getAttachmentStatus(AttachmentInfo attachment)
  {
    // Returns null while a download is running or if none was started for that id.
    return this.attachmentStatuses.get(attachment.getId());
  }

  public void setOnAttachmentDownloadListener(OnAttachmentDownloadListener listener)
  {
    this.attachmentDownloadListener = listener;
  }

  void attachmentDownloadEnded(AttachmentInfo attachment)
  {
    // The listener is optional; it is always called on the UI thread, after the status has been
    // stored, so getAttachmentStatus gives the outcome.
    if (this.attachmentDownloadListener != null)
      this.attachmentDownloadListener.onAttachmentDownload(attachment, getAttachmentStatus(attachment));
  }

  /** The file an attachment is downloaded to, in the cache directory; null without one. */
  public File getAttachmentFile(AttachmentInfo attachment)
  {
    File directory = MapUtils.getCacheDirectory(getContext());
    // For object id 12 and attachment 3 named photo.jpg, the file is "12_3_photo.jpg" in the cache
    // directory.
    return directory == null ? null : new File(directory, this.objectId + "_" + attachment.getId() + "_" + attachment.getName());
  }

  void writeToFile(InputStream in, File file) throws IOException
  {
    // Both streams are closed even when the copy fails, so the caller hands over ownership of the
    // input stream.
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
    // For "img/{ID}.png" with ID 7 this gives "img/7.png"; a name with no attribute is replaced by
    // an empty string.
    while (matcher.find())
    {
      Object value = values.get(matcher.group(1));
      // quoteReplacement makes a "$" or "\" in a value appear literally instead of being read as a
      // group reference.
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
    /**
     * Also serves as the gallery's count, through getCount.
     */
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
    /**
     * Written on a pool thread and read by getView on the UI thread, hence volatile.
     */
    volatile boolean loaded;
    /**
     * Set on the first call only, so repeated getView calls for the same item start a single load.
     */
    private boolean loading;
    CategoryChart chart;
    Bitmap bitmap;

    MediaItem(MediaGallery gallery, PopupMediaInfo mediaInfo)
    {
      this.gallery = gallery;
      this.mediaInfo = mediaInfo;
      // Title and caption are resolved once, from the feature's attributes, when the item is made.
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
          // Images are fetched from their resolved source URL; every other media type goes through
          // createChart.
          if (this.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.IMAGE)
          {
            String url = resolveUrl(((PopupImageMediaValue)this.mediaInfo.getValue()).getSourceURL(), null);
            try (InputStream in = new URL(url).openStream())
            {
              // decodeStream returns null for data it cannot decode, which leaves the image empty.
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
        // Set even after a failure, so getView stops showing the spinner. The adapter is then told
        // to rebuild its views on the UI thread.
        this.loaded = true;
        ((Activity)getContext()).runOnUiThread(() -> ((BaseAdapter)this.gallery.getAdapter()).notifyDataSetChanged());
      });
    }

    /** A chart of the feature's values of the media fields, or null when a pie has no valid data. */
    private CategoryChart createChart()
    {
      // The title is used as the series name; the feature's value for each media field becomes one
      // category.
      CategorySeries series = new CategorySeries(this.title);
      Map<String, Field> fields = PopupInfoUtil.getFields(PopupView.this.popupInfo);
      double total = 0;
      for (String name : this.mediaInfo.getValue().getFields())
      {
        Object value = PopupView.this.graphic.getAttributeValue(name);
        // Any missing or non-numeric value gives no chart for every chart type, not just pies.
        if (!(value instanceof Number))
          return null;
        Field field = fields.get(name);
        // The field's alias is the label when the popup info knows the field, else the raw field
        // name.
        series.add(field != null ? field.getAlias() : name, ((Number)value).doubleValue());
        total += ((Number)value).doubleValue();
      }
      switch (this.mediaInfo.getType())
      {
        case PIECHART:
          // Values 2 and 3 give a pie with total 5, but values 0 and 0 give a total of 0, and a
          // single negative value gives no pie at all.
          for (int i = 0; i < series.size(); i++)
            if (series.getValue(i) < 0)
              return null;
          return total > 0 ? new CategoryChart(series, CategoryChart.Type.PIE) : null;
        case BARCHART:
          return new CategoryChart(series, CategoryChart.Type.BAR);
        case LINECHART:
          return new CategoryChart(series, CategoryChart.Type.LINE);
        // Any other chart type is drawn as columns.
        default:
          return new CategoryChart(series, CategoryChart.Type.COLUMN);
      }
    }
  }

  /**
   * Builds the media section of a popup on the UI thread: title and subtitle of the item shown, a
   * spinner until the first item shows, the gallery with its adapter and click handler, and the
   * label that a tap on a chart value fills.
   */
  static final class MediaSection implements Runnable
  {
    final PopupView popupView;
    final MediaGallery gallery;
    ProgressBar progressBar;

    MediaSection(PopupView popupView, MediaGallery gallery)
    {
      this.popupView = popupView;
      this.gallery = gallery;
    }

    @Override
    public final void run()
    {
      Context context = this.popupView.getContext();
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      TextView title = new TextView(context);
      TextView subtitle = new TextView(context);
      TextView label = new TextView(context);
      this.progressBar = new ProgressBar(context);
      this.progressBar.setIndeterminate(true);
      this.gallery.setGravity(Gravity.CENTER_VERTICAL);
      // The adapter updates the title and subtitle as views are built, and the click listener
      // fills the label.
      this.gallery.setAdapter(new MediaAdapter(this, title, subtitle));
      this.gallery.setOnItemClickListener(new MediaClickListener(this, label));
      layout.addView(title);
      layout.addView(subtitle);
      layout.addView(this.progressBar);
      // Height 0 with weight 1 lets the gallery take all the height that the texts and spinner
      // leave.
      layout.addView(this.gallery, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
      layout.addView(label);
      this.popupView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
  }

  static final class MediaClickListener implements AdapterView.OnItemClickListener
  {
    final MediaSection section;
    final TextView label;

    MediaClickListener(MediaSection section, TextView label)
    {
      this.section = section;
      this.label = label;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The gallery wraps around, so the position is folded back into the item list.
      int i = position % this.section.gallery.items.size();
      MediaItem mediaItem = this.section.gallery.items.get(i);
      if (view instanceof GraphicalView)
      {
        // The last touch point locates the chart value under the tap.
        float x = ((InfiniteGallery)parent).getLastTouchX();
        float y = ((InfiniteGallery)parent).getLastTouchY();
        ValueObject value = ((GraphicalView)view).a(x, y);
        if (value instanceof CategoryValue)
        {
          CategoryValue chartValue = (CategoryValue)value;
          // A value named A of 5 with weight 0.256 reads "A 5.0 (25.60%)"; with a NaN weight the
          // percentage is left out.
          this.label.setText(chartValue.getName() + " " + chartValue.getValue()
              + (Double.isNaN(chartValue.getWeight()) ? ""
              : " (" + new DecimalFormat("##.00").format(chartValue.getWeight() * 100.0D) + "%)"));
        }
        else
        {
          this.label.setText(this.section.gallery.items.get(i).title);
        }
        // The section's first spinner is hidden once a chart has been tapped.
        if (this.section.progressBar != null)
          this.section.progressBar.setVisibility(View.GONE);
        this.label.invalidate();
      }
      else if ((view instanceof ImageView) && (mediaItem.mediaInfo.getValue() instanceof PopupImageMediaValue))
      {
        PopupImageMediaValue imageValue = (PopupImageMediaValue)mediaItem.mediaInfo.getValue();
        String url = this.section.popupView.resolveUrl(imageValue.getLinkURL(), null);
        // An image with no link URL, or an empty one, ignores the click.
        if ((url != null) && (url.length() > 0))
        {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          // A new task is needed because the activity is started from the application context and
          // not from an activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.section.popupView.getContext().getApplicationContext().startActivity(intent);
        }
      }
    }
  }

  static final class MediaAdapter extends BaseAdapter
  {
    ProgressBar progressBar = null;
    final MediaSection section;
    final TextView title;
    final TextView subtitle;

    MediaAdapter(MediaSection section, TextView title, TextView subtitle)
    {
      this.section = section;
      this.title = title;
      this.subtitle = subtitle;
    }

    @Override
    public final int getCount()
    {
      // The count comes from the gallery and not from the item list, so positions can go past the
      // list size. getView folds them back into the list.
      return this.section.gallery.getCount();
    }

    @Override
    public final Object getItem(int position)
    {
      return null;
    }

    @Override
    public final long getItemId(int position)
    {
      return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      // With 3 items, position 7 is item 1.
      MediaItem mediaItem = this.section.gallery.items.get(position % this.section.gallery.items.size());
      // The gallery lays out its views with its own layout params; it centres them vertically.
      Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      // The texts follow the item whose view was built last.
      this.title.setText(mediaItem.title);
      this.subtitle.setText(mediaItem.caption);
      // The section's own spinner goes as soon as any item view is built; the adapter shows its
      // own spinner per unloaded item.
      if (this.section.progressBar != null)
        this.section.progressBar.setVisibility(View.GONE);
      View view;
      if (mediaItem.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.IMAGE)
      {
        PopupImageMediaValue imageValue = (PopupImageMediaValue)mediaItem.mediaInfo.getValue();
        String url;
        if (imageValue != null)
          url = this.section.popupView.resolveUrl(imageValue.getSourceURL(), null);
        else
          url = null;
        // An image with no source URL shows the error text at once and is never loaded.
        if ((url == null) || (url.length() == 0))
        {
          TextView errorText = new TextView(this.section.popupView.getContext());
          view = errorText;
          errorText.setTextColor(Color.RED);
          errorText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
          errorText.setText(getPopupString(PopupContainer.PopupString.ags_no_url_provided));
          errorText.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
          errorText.setGravity(Gravity.CENTER);
          return view;
        }
      }
      // The first build of an item starts its load and returns a spinner. After the load,
      // notifyDataSetChanged makes the gallery ask again and one of the branches below is taken.
      if (!mediaItem.loaded)
      {
        // Start loading the item and show a spinner until it is ready.
        mediaItem.load(position);
        LinearLayout spinnerLayout = new LinearLayout(this.section.popupView.getContext());
        view = spinnerLayout;
        spinnerLayout.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spinnerLayout.setGravity(Gravity.CENTER);
        // Replaced on each spinner view, so this field holds only the spinner made last.
        this.progressBar = new ProgressBar(this.section.popupView.getContext());
        this.progressBar.setIndeterminate(true);
        this.progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        spinnerLayout.addView(this.progressBar);
      }
      else if (mediaItem.chart != null)
      {
        // Loaded items with a chart show it, whatever the chart type.
        GraphicalView chartView = new GraphicalView(this.section.popupView.getContext(), mediaItem.chart);
        mediaItem.chart.a(0.0F, 0.0F);
        chartView.setLayoutParams(layoutParams);
        view = chartView;
      }
      else if (mediaItem.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.PIECHART)
      {
        // A pie whose createChart gave null shows the invalid-data text.
        TextView errorText = new TextView(this.section.popupView.getContext());
        view = errorText;
        errorText.setTextColor(Color.RED);
        errorText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        errorText.setText(getPopupString(PopupContainer.PopupString.ags_data_for_pie_chart_is_invalid));
        errorText.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorText.setGravity(Gravity.CENTER);
      }
      else
      {
        // Reached by loaded images and by bar, line or column charts that got no chart; a null
        // bitmap leaves the view empty.
        ImageView imageView = new ImageView(this.section.popupView.getContext());
        imageView.setImageBitmap(mediaItem.bitmap);
        imageView.setLayoutParams(layoutParams);
        view = imageView;
      }
      return view;
    }
  }

  static final class AttachmentDownload
    implements Runnable
  {
    final PopupView popupView;
    final AttachmentInfo attachment;

    AttachmentDownload(PopupView popupView, AttachmentInfo attachment)
    {
      this.popupView = popupView;
      this.attachment = attachment;
    }

    @Override
    public final void run()
    {
      try
      {
        String layerUrl = PopupInfoUtil.getLayer(this.popupView.popupInfo).getUrl();
        // With no layer URL the download does nothing: no status is stored and the listener is not
        // called.
        if (layerUrl != null)
        {
          // For layer URL ".../FeatureServer/0", object id 12 and attachment 3, this is
          // ".../FeatureServer/0/12/attachments/3".
          StringBuilder url = new StringBuilder(layerUrl).append('/').append(this.popupView.objectId)
              .append("/attachments/").append(this.attachment.getId());
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("f", "json");
          InputStream input = ServiceRequest.openStream(url.toString(), params);
          File file = this.popupView.getAttachmentFile(this.attachment);
          // A missing stream or a missing cache directory is turned into an exception so that it
          // takes the ERROR path below.
          if ((input == null) || (file == null))
          {
            if (input != null)
              input.close();
            throw new Exception("Could not save attachment to disk. Please check that your device has external storage attached such as a SD card.");
          }
          this.popupView.writeToFile(input, file);
          // The status is stored before DownloadEnded is posted, so the listener reads DOWNLOADED.
          this.popupView.attachmentStatuses.put(this.attachment.getId(), AttachmentDownloadStatus.DOWNLOADED);
          ((Activity)this.popupView.getContext()).runOnUiThread(new DownloadEnded(this));
        }
      }
      catch (Exception e)
      {
        AttachmentDownloadStatus status = AttachmentDownloadStatus.ERROR;
        // The message is set on the shared ERROR constant before it is stored and before
        // DownloadFailed reads it.
        status.message = e.getMessage();
        this.popupView.attachmentStatuses.put(this.attachment.getId(), status);
        ((Activity)this.popupView.getContext()).runOnUiThread(new DownloadFailed(this));
      }
    }
  }

  /**
   * Tells the UI that an attachment download ended.
   */
  static final class DownloadEnded implements Runnable
  {
    final AttachmentDownload download;

    DownloadEnded(AttachmentDownload download)
    {
      this.download = download;
    }

    @Override
    public final void run()
    {
      // Runs on the UI thread, where the listener is called.
      this.download.popupView.attachmentDownloadEnded(this.download.attachment);
    }
  }

  /**
   * Tells the UI that an attachment download failed, with the failure's message.
   */
  static final class DownloadFailed implements Runnable
  {
    final AttachmentDownload download;

    DownloadFailed(AttachmentDownload download)
    {
      this.download = download;
    }

    @Override
    public final void run()
    {
      // The toast text is the message currently held by the shared ERROR constant.
      Toast.makeText(this.download.popupView.getContext(), AttachmentDownloadStatus.ERROR.getMessage(), Toast.LENGTH_LONG).show();
      this.download.popupView.attachmentDownloadEnded(this.download.attachment);
    }
  }
}
