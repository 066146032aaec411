/*
 * Lists recorded videos from three snapshot folders, one grid tile per .jpg thumbnail, and
 * exports, shares or deletes the video saved beside each .jpg under the same name as .dav or .mp4.
 * onCreate and onResume scan the folders into allPaths and key progressMap by bare file name;
 * VideoGridAdapter then reads both to draw each tile and makes missing thumbnails in a .thumb
 * folder. A long press fills selectedPaths and opens the subclass's popup menu, whose actions call
 * toggleSelectAll, shareSelected, deleteSelected or startConvertToMp4. Export runs run() on its
 * own thread: it converts .dav files through ConvertInterface or copies .mp4 files, and
 * ConvertCallback posts progress and the result to the main-thread handler.
 */
package com.mm.android.direct.cctv.localfile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.CornerRectImageView;
import com.mm.android.direct.cctv.playback.PlaybackListeners;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ThumbnailLoader;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Subclasses supply the popup menu view, the module type and the snapshot subfolder, and keep
 * their own controls in step through setSelectAllState, setActionsEnabled and onSelectionChanged.
 * The fragment is itself the Runnable that startConvertToMp4 hands to the export thread.
 */
public abstract class BaseVideoFragment
  extends BaseFragment
  implements PlaybackListeners.PlaybackErrorListener, CCTVMainActivity.KeyDownHandler, Runnable
{
  protected PopupWindow menuWindow;
  private final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
  /**
   * This is only a default: onCreate rebuilds it from getSnapshotModule(). It is the export target
   * and is also shown as the save path in the progress dialog.
   */
  private String snapshotDir = this.sdcardPath + "/snapshot/mp4/";
  private Thread convertThread;
  // File name (without extension) -> conversion percent; -10 means no conversion running
  private HashMap<String, Integer> progressMap = new HashMap();
  private GridView gridView;
  private VideoGridAdapter gridAdapter;
  /**
   * Full paths of the scanned .jpg files, sorted by FileNameComparator. Grid positions index this
   * list directly, so every change must be followed by notifyDataSetChanged.
   */
  private ArrayList<String> allPaths = new ArrayList();
  /**
   * Always a subset of allPaths. It is created in onCreateView, so setupMenu and every selection
   * method need the view to have been built first.
   */
  private ArrayList<String> selectedPaths;
  private boolean selectionMode = false;
  /**
   * One options object is shared by every thumbnail decode in getView, so the inSampleSize left by
   * one decode is the starting value for the next.
   */
  private BitmapFactory.Options decodeOptions;
  private boolean isPortrait;
  /**
   * Set by updateLayoutMetrics; columnWidth and thumbHeight are the pixel size every generated
   * thumbnail is scaled to.
   */
  private int columnWidth;
  private int thumbHeight;
  private Activity activity;
  private View rootView;
  private TextView emptyView;
  private View cloudBar;
  private ProgressDialog deleteDialog = null;
  private Dialog convertDialog;
  private ProgressBar progressBar;
  private TextView progressText;
  private Button cancelButton;
  private TextView savePathText;
  private Handler handler = new Handler();
  /**
   * Bytes exported so far across all selected files. notifyPosition computes it and
   * updateConvertProgress divides it by totalSize.
   */
  private double convertedSize = 0.0D;
  /**
   * Sum of fileSizes; finishedSize below is the sum for files already done, before the current
   * one.
   */
  private long totalSize = 0L;
  private long finishedSize = 0L;
  /**
   * Parallel to selectedPaths. Entry i is the byte length of the video for selected item i, and
   * currentIndex picks the entry for the file being exported.
   */
  private ArrayList<Long> fileSizes = new ArrayList();
  /**
   * Set by startConvertToMp4 and cleared by the cancel button, error 7, onDestroyView and
   * showConvertResult. Both run() and copyFile poll it on the export thread.
   */
  private boolean converting = false;
  /**
   * Once true, queued progress updates return without touching the dialog, so the result is
   * scheduled only once per export.
   */
  private boolean finished = false;
  /**
   * Set by error 2. It adds the extra error line to the result toast and is reset when that toast
   * is shown.
   */
  private boolean hasError = false;
  private ConvertInterface convertInterface = new ConvertInterface();
  private ConvertCallback convertCallback = new ConvertCallback();
  /**
   * Counts files that ended with error 5 or 6. The result toast reports the selected count minus
   * this value as the number converted.
   */
  private int errorCount = 0;
  /**
   * Written by the export thread as it moves through selectedPaths, and read by ConvertCallback to
   * find the current file's size.
   */
  private int currentIndex = 0;
  /**
   * Most recent thumbnail bitmap made in getView. onDestroy recycles it.
   */
  private Bitmap currentBitmap;
  
  /**
   * The error value is stored in progressMap under path, and getView shows any value other than
   * -10 or 100 as a percent on the tile whose bare file name equals path. For example, onError(45,
   * "cam1") makes tile cam1 read 45%. The update is posted to the UI thread because the adapter
   * must be notified there. The null checks skip it once onDestroy has released the adapter.
   */
  @Override
  public void onError(int error, String path)
  {
    System.out.println("BaseVideoFragment" + error);
    this.activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if ((BaseVideoFragment.this.gridAdapter != null) && (BaseVideoFragment.this.activity != null))
        {
          BaseVideoFragment.this.progressMap.put(path, Integer.valueOf(error));
          BaseVideoFragment.this.gridAdapter.notifyDataSetChanged();
        }
      }
    });
  }
  
  /**
   * Adds every accepted file to allPaths and gives it a progressMap entry of -10. A null path or
   * an unreadable folder (listFiles returns null) adds nothing.
   */
  private void scanFiles(String path)
  {
    if (path == null) {
      return;
    }
    File[] files = new File(path).listFiles(new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // The name is lower-cased first, so both .JPG and .jpg are accepted.
        return pathname.getName().toLowerCase(Locale.US).endsWith(".jpg");
      }
    });
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory())
      {
        scanFiles(file.getPath());
      }
      else
      {
        this.allPaths.add(file.getPath());
        // The key is the name between the last slash and the last dot. For example,
        // /a/video/cam1.jpg gives cam1. Files with the same name in different folders therefore
        // share one entry.
        this.progressMap.put(file.getPath().substring(file
          .getPath().lastIndexOf("/") + 1, file
          .getPath().lastIndexOf(".")), Integer.valueOf(-10));
      }
    }
  }
  
  /**
   * Resets both collections, then adds the .jpg files in each given folder. A folder that does not
   * exist is skipped, so the list can end up empty, and then the empty view is shown.
   */
  private void scanPaths(String... paths)
  {
    if (paths == null) {
      return;
    }
    // The previous list is cleared before scanning
    this.allPaths.clear();
    this.progressMap.clear();
    for (String path : paths)
    {
      File[] files = new File(path).listFiles(new FileFilter()
      {
        @Override
        public boolean accept(File pathname)
        {
          return pathname.getName().toLowerCase(Locale.US).endsWith(".jpg");
        }
      });
      if (files != null) {
        for (File file : files) {
          if (file.isDirectory())
          {
            scanFiles(file.getPath());
          }
          else
          {
            this.allPaths.add(file.getPath());
            this.progressMap.put(file.getPath().substring(file
              .getPath().lastIndexOf("/") + 1, file
              .getPath().lastIndexOf(".")), Integer.valueOf(-10));
          }
        }
      }
    }
  }
  
  /**
   * Reformats a file name written in the fmtDate pattern. Calendar fields 1, 2, 5, 11, 12 and 13
   * are YEAR, zero-based MONTH (hence the +1), DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. A
   * yyyyMMddHHmmss name comes back as year-month-day hour:minute:second with two-digit fields.
   */
  private String formatDate(String date, String fmtDate)
  {
    try
    {
      SimpleDateFormat fmt = new SimpleDateFormat(fmtDate, Locale.US);
      Date dt = null;
      try
      {
        dt = fmt.parse(date);
      }
      catch (ParseException e)
      {
        e.printStackTrace();
        return null;
      }
      // A name that fails to parse returns null, so the caller shows the file name instead.
      Calendar calendar = Calendar.getInstance();
      if (dt != null) {
        calendar.setTime(dt);
      }
      int year = calendar.get(1);
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      int hour = calendar.get(11);
      int minute = calendar.get(12);
      int second = calendar.get(13);
      return String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", new Object[] {
        Integer.valueOf(year), Integer.valueOf(month), 
        Integer.valueOf(day), Integer.valueOf(hour), 
        Integer.valueOf(minute), Integer.valueOf(second) });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Content view for the bottom popup menu. It is called once, from setupMenu.
   */
  protected abstract View createMenuView();
  
  /**
   * Receives true while at least one item is still unselected, and false when every item is
   * selected.
   */
  protected abstract void setSelectAllState(boolean selected);
  
  /**
   * Receives true when the selection is not empty, so subclasses can enable or disable actions
   * that need a selection.
   */
  protected abstract void setActionsEnabled(boolean enabled);
  
  /**
   * Called last in setSelectionMode, after the grid and the menu have been changed.
   */
  protected abstract void onSelectionChanged(boolean selectionMode);
  
  /**
   * The value "cctv" opens FilePlayBackActivity from a tile tap; any other value opens
   * DoorFilePlayBackActivity.
   */
  protected abstract String getModuleType();
  
  /**
   * Inserted as "/snapshot/" + value + "mp4/" to form the export folder, so a value such as
   * alarmbox/ gives /snapshot/alarmbox/mp4/. A value containing alarmbox/ also marks playback
   * intents with isAlarmbox.
   */
  protected abstract String getSnapshotModule();
  
  /**
   * Entering selection mode shows the popup at the bottom and raises the grid's bottom margin by
   * the menu height so the last row stays visible. Leaving it hides the popup, clears the
   * selection and removes the margin. menuWindow must already exist, which setupMenu ensures.
   */
  private void setSelectionMode(boolean on)
  {
    RelativeLayout.LayoutParams params;
    if (on)
    {
      this.selectionMode = true;
      if (!this.menuWindow.isShowing()) {
        this.menuWindow.showAtLocation(this.gridView, Gravity.BOTTOM, 0, 0);
      }
      params = (RelativeLayout.LayoutParams)this.gridView.getLayoutParams();
      params.bottomMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
    }
    else
    {
      this.selectionMode = false;
      if (this.menuWindow.isShowing()) {
        this.menuWindow.dismiss();
      }
      this.selectedPaths.clear();
      params = (RelativeLayout.LayoutParams)this.gridView.getLayoutParams();
      params.bottomMargin = 0;
    }
    this.gridView.setLayoutParams(params);
    this.gridAdapter.notifyDataSetChanged();
    onSelectionChanged(on);
    setActionsEnabled(!this.selectedPaths.isEmpty());
    setSelectAllState(this.selectedPaths.size() != this.allPaths.size());
  }
  
  /**
   * Outside selection mode the key is ignored and true is returned. Inside it, selection mode is
   * closed and false is returned to the host's KeyDownHandler.
   */
  @Override
  public boolean handleKeyDown(int keyCode, KeyEvent event)
  {
    if (this.selectionMode) {
      setSelectionMode(false);
    } else {
      return true;
    }
    return false;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The host activity is stored for later use and this fragment is registered as its current key
    // handler, for either host type.
    super.onCreate(savedInstanceState);
    this.activity = getActivity();
    PlaybackListeners.setErrorListener(this);
    if ((this.activity instanceof CCTVMainActivity)) {
      ((CCTVMainActivity)this.activity).setCurrentFragment(this);
    } else if ((this.activity instanceof DoorActivity)) {
      ((DoorActivity)this.activity).setCurrentFragment(this);
    }
    this.snapshotDir = (this.sdcardPath + "/snapshot/" + getSnapshotModule() + "mp4/");
    // Scanning happens before onCreateView, so the view can already choose between the grid and
    // the empty text.
    scanPaths(new String[] { this.sdcardPath + "/snapshot/video/", this.sdcardPath + "/snapshot/door/video/", this.sdcardPath + "/snapshot/alarmbox/video/" });
    Collections.sort(this.allPaths, new FileNameComparator());
    // Needs the activity's window manager, so it runs after the activity has been stored above.
    updateLayoutMetrics();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Registered again on every view creation because onDestroyView clears the listener.
    PlaybackListeners.setErrorListener(this);
    // The view tree is built once and kept. Later calls reuse it, first detaching it from its old
    // parent, because a view can belong to only one parent at a time.
    if (this.rootView == null)
    {
      this.selectedPaths = new ArrayList();
      this.decodeOptions = new BitmapFactory.Options();
      // Starting sample size; getView may change it per thumbnail.
      this.decodeOptions.inSampleSize = 2;
      this.rootView = inflater.inflate(R.layout.localfile_video_grid, container, false);
      this.gridView = ((GridView)this.rootView.findViewById(R.id.video_grid));
      this.emptyView = ((TextView)this.rootView.findViewById(R.id.video_grid_background));
      if (this.allPaths.isEmpty())
      {
        this.emptyView.setVisibility(View.VISIBLE);
        this.gridView.setVisibility(View.GONE);
      }
      else
      {
        this.emptyView.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
      }
      this.gridAdapter = new VideoGridAdapter(this.activity);
      this.gridView.setAdapter(this.gridAdapter);
      this.gridView.setOnItemClickListener(this.gridAdapter);
      this.gridView.setOnItemLongClickListener(this.gridAdapter);
      
      this.cloudBar = this.rootView.findViewById(R.id.login_cloud_disk_ll);
      this.cloudBar.setVisibility(View.GONE);
      TextView loginBtn = (TextView)this.rootView.findViewById(R.id.login_cloud_disk);
      loginBtn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {}
      });
      // This order matters: updateColumnCount needs gridView, and setupMenu needs cloudBar and the
      // selectedPaths list created above.
      updateColumnCount();
      setupMenu();
    }
    ViewGroup parent = (ViewGroup)this.rootView.getParent();
    if (parent != null) {
      parent.removeView(this.rootView);
    }
    return this.rootView;
  }
  
  /**
   * The field is cleared only when the dialog was still showing.
   */
  private void dismissDeleteDialog()
  {
    if ((this.deleteDialog != null) && 
      (this.deleteDialog.isShowing()))
    {
      this.deleteDialog.dismiss();
      this.deleteDialog = null;
    }
  }
  
  /**
   * Releases the lists, the last thumbnail bitmap and the popup so that nothing stays bound to the
   * old activity. Because gridAdapter is set to null, later onError calls skip their UI update.
   */
  @Override
  public void onDestroy()
  {
    if ((this.activity instanceof CCTVMainActivity)) {
      ((CCTVMainActivity)this.activity).setCurrentFragment(null);
    }
    if (this.allPaths != null)
    {
      this.allPaths.clear();
      this.allPaths = null;
    }
    if (this.selectedPaths != null)
    {
      this.selectedPaths.clear();
      this.selectedPaths = null;
    }
    if (this.gridAdapter != null) {
      this.gridAdapter = null;
    }
    if (this.currentBitmap != null)
    {
      this.currentBitmap.recycle();
      this.currentBitmap = null;
    }
    if (this.menuWindow != null)
    {
      this.menuWindow.dismiss();
      this.menuWindow = null;
    }
    dismissDeleteDialog();
    super.onDestroy();
  }
  
  @Override
  public void onDestroyView()
  {
    PlaybackListeners.clearErrorListener();
    // Stops an export that is running. Clearing converting stops the run loop and any copy in
    // progress, ConvertPause ends the current conversion, and join blocks until the export thread
    // has returned, before the dialog is closed.
    if (this.converting) {
      try
      {
        this.converting = false;
        this.hasError = false;
        this.convertInterface.ConvertPause();
        if (this.convertThread != null) {
          this.convertThread.join();
        }
        if ((this.convertDialog != null) && 
          (this.convertDialog.isShowing())) {
          this.convertDialog.dismiss();
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    super.onDestroyView();
  }
  
  @Override
  public void handleHostMessage(Message msg) {}
  
  @Override
  public void onResume()
  {
    // Rescans on every resume so videos added or removed while away, for example during playback,
    // appear. Because progressMap is rebuilt, all tiles lose any percent they were showing.
    scanPaths(new String[] { this.sdcardPath + "/snapshot/video/", this.sdcardPath + "/snapshot/door/video/", this.sdcardPath + "/snapshot/alarmbox/video/" });
    Collections.sort(this.allPaths, new FileNameComparator());
    if (this.allPaths.isEmpty())
    {
      this.emptyView.setVisibility(View.VISIBLE);
      this.gridView.setVisibility(View.GONE);
    }
    else
    {
      this.emptyView.setVisibility(View.GONE);
      this.gridView.setVisibility(View.VISIBLE);
    }
    // gridAdapter exists by now because onCreateView runs before onResume.
    this.gridAdapter.notifyDataSetChanged();
    super.onResume();
  }
  
  /**
   * Example: a 1080×1920 portrait screen leaves 1032 px, which gives two 516 px columns and 496 px
   * thumbnails. In landscape at 1920 px wide, 1872/3 gives 624 px columns and 604 px thumbnails.
   */
  private void updateLayoutMetrics()
  {
    Display display = this.activity.getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();
    int screenHeight = display.getHeight();
    // A square screen counts as portrait.
    this.isPortrait = (screenWidth <= screenHeight);
    int contentWidth = screenWidth - 48;
    this.columnWidth = (contentWidth / (this.isPortrait ? 2 : 3));
    this.thumbHeight = (this.columnWidth - 20);
  }
  
  private void updateColumnCount()
  {
    this.gridView.setNumColumns(this.isPortrait ? 2 : 3);
  }
  
  /**
   * Builds the bottom menu popup at full width and menu height. It starts with actions disabled,
   * because selectedPaths is still empty when this runs from onCreateView.
   */
  private void setupMenu()
  {
    int menuHeight = this.activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
    // The cloud bar below gets the same height as the menu and is pinned to the bottom
    // (rule 12, ALIGN_PARENT_BOTTOM).
    this.menuWindow = new PopupWindow(createMenuView(), ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
    this.menuWindow.setOutsideTouchable(false);
    this.menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {}
    });
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuHeight);
    params.addRule(12);
    this.cloudBar.setLayoutParams(params);
    setActionsEnabled(!this.selectedPaths.isEmpty());
  }
  
  /**
   * Copies in 1 KiB chunks and reports percent progress through convertCallback after each chunk.
   * For a 2048-byte file that is 50 then 100. A missing source file does nothing and reports
   * nothing; a read or write exception reports error 6, which counts the file as failed.
   */
  public void copyFile(String in, String out)
  {
    File file = new File(in);
    if (file.exists())
    {
      InputStream fis = null;
      OutputStream fos = null;
      try
      {
        fis = new FileInputStream(in);
        fos = new FileOutputStream(out);
        
        byte[] buf = new byte[1024];
        int readLen = 0;
        int percent = 0;
        float readTotalLen = 0.0F;
        while ((readLen = fis.read(buf)) != -1)
        {
          // Only the export thread stops early, and only once converting is cleared. The output
          // file then keeps only the bytes written so far.
          if ((Thread.currentThread() == this.convertThread) && (!this.converting)) {
            break;
          }
          readTotalLen += readLen;
          fos.write(buf, 0, readLen);
          percent = (int)(readTotalLen / file.length() * 100.0F);
          
          // Capped at 100 so the value cannot exceed 100 if the file grows while it is being read.
          percent = percent > 100 ? 100 : percent;
          this.convertCallback.notifyPosition(percent);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.convertCallback.notifyError(6);
      }
      finally
      {
        try
        {
          if (fis != null) {
            fis.close();
          }
          if (fos != null) {
            fos.close();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Called on the export thread, so the dialog update is posted to the main-thread handler.
   * Example: with 150 of 300 bytes done, the dialog shows 50%.
   */
  private void updateConvertProgress()
  {
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if (BaseVideoFragment.this.finished) {
            return;
          }
          int progress = (int)(BaseVideoFragment.this.convertedSize / BaseVideoFragment.this.totalSize * 100.0D);
          // With no bytes to export, the division by zero above gives a non-finite value, so the
          // progress is set to 100 instead, which ends the export.
          if (BaseVideoFragment.this.totalSize == 0L) {
            progress = 100;
          }
          BaseVideoFragment.this.progressBar.setProgress(progress);
          BaseVideoFragment.this.progressText.setText(BaseVideoFragment.this
            .getString(R.string.mp4_converting) + progress + "%");
          if (progress >= 100) {
            // Reaching 100 schedules the result after 2 seconds. showConvertResult sets finished
            // at once, so later queued updates stop.
            BaseVideoFragment.this.showConvertResult(2000);
          }
        }
        catch (Exception e) {}
      }
    });
  }
  
  /**
   * finished is set on the calling thread, before the delay, so progress updates already queued
   * are dropped. The toast fills $1$ with the selected count and $2$ with that count minus
   * errorCount; for example, 5 selected with 1 error gives 5 and 4. The selection is then cleared
   * and converting is reset, so a new export can start.
   */
  private void showConvertResult(int delay)
  {
    this.finished = true;
    this.handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          BaseVideoFragment.this.convertDialog.dismiss();
          String result = BaseVideoFragment.this.getString(R.string.mp4_convert_result);
          StringBuffer stringBuffer = new StringBuffer(result.replace("$1$", BaseVideoFragment.this.selectedPaths.size() + "")
            .replace("$2$", BaseVideoFragment.this.selectedPaths.size() - BaseVideoFragment.this.errorCount + ""));
          if (BaseVideoFragment.this.hasError)
          {
            stringBuffer.append("\r\n").append(
              BaseVideoFragment.this.getString(R.string.mp4_msg_error));
            BaseVideoFragment.this.hasError = false;
          }
          Toast.makeText(BaseVideoFragment.this.activity, stringBuffer.toString(), Toast.LENGTH_LONG).show();
          BaseVideoFragment.this.selectedPaths.clear();
          BaseVideoFragment.this.errorCount = 0;
          BaseVideoFragment.this.setActionsEnabled(!BaseVideoFragment.this.selectedPaths.isEmpty());
          BaseVideoFragment.this.gridAdapter.notifyDataSetChanged();
          BaseVideoFragment.this.converting = false;
        }
        catch (Exception e) {}
      }
    }, delay);
  }
  
  /**
   * Receives progress and error notices from ConvertInterface and from copyFile. It may run on the
   * export thread, so UI work is posted to the handler.
   */
  class ConvertCallback
    extends ConvertListener
  {
    ConvertCallback() {}
    
    @Override
    public void notifyError(int error)
    {
      // Code 2 only marks hasError. Codes 5 and 6 count one failed file. Code 7 ends the whole
      // export and shows the storage-full message. Any other code is ignored.
      switch (error)
      {
      case 2: 
        BaseVideoFragment.this.hasError = true;
        break;
      case 5: 
      case 6: 
        BaseVideoFragment.this.errorCount += 1;
        // True only when the failing file is the last one selected, so the result still appears
        // when that file never reaches full progress.
        if (BaseVideoFragment.this.currentIndex >= BaseVideoFragment.this.selectedPaths.size() - 1) {
          BaseVideoFragment.this.showConvertResult(0);
        }
        break;
      case 7: 
        if ((BaseVideoFragment.this.convertDialog != null) && 
          (BaseVideoFragment.this.convertDialog.isShowing())) {
          BaseVideoFragment.this.convertDialog.dismiss();
        }
        BaseVideoFragment.this.converting = false;
        BaseVideoFragment.this.hasError = false;
        BaseVideoFragment.this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            BaseVideoFragment.this.showToastResource(R.string.mp4_convert_erroe_sdcard_full);
          }
        });
      }
    }
    
    @Override
    public void notifyPosition(int percent)
    {
      // Progress is the sum of the finished files plus the current file's share. For example, 1000
      // bytes done and a 400-byte current file at 25% gives 1000 + 400·25/100 = 1100. The
      // multiplication is done in long arithmetic before dividing, so small files keep their
      // precision.
      BaseVideoFragment.this.convertedSize = (BaseVideoFragment.this.finishedSize + BaseVideoFragment.this.fileSizes.get(BaseVideoFragment.this.currentIndex).longValue() * percent / 100L);
      BaseVideoFragment.this.updateConvertProgress();
    }
  }
  
  protected void startConvertToMp4()
  {
    // A second start is ignored while an export is flagged as running or its thread is still
    // alive.
    if ((this.converting) || ((this.convertThread != null) && (this.convertThread.isAlive()))) {
      return;
    }
    this.converting = true;
    this.hasError = false;
    this.finished = false;
    this.convertedSize = 0.0D;
    this.totalSize = 0L;
    this.finishedSize = 0L;
    this.errorCount = 0;
    this.fileSizes.clear();
    
    View progressDialogRoot = LayoutInflater.from(getActivity()).inflate(
      R.layout.localfile_export_mp4_progress, null);
    this.progressBar = ((ProgressBar)progressDialogRoot.findViewById(R.id.progress_bar));
    this.progressText = ((TextView)progressDialogRoot.findViewById(R.id.progress));
    this.cancelButton = ((Button)progressDialogRoot.findViewById(R.id.cancel));
    this.savePathText = ((TextView)progressDialogRoot.findViewById(R.id.mp4_savepath));
    this.savePathText.setText(getString(R.string.mp4_save_path) + this.snapshotDir);
    // The dialog cannot be cancelled by back or by touching outside, so only the cancel button, an
    // error or the result ends it.
    this.convertDialog = new Dialog(getActivity(), R.style.Theme_dialog);
    this.convertDialog.setCancelable(false);
    this.convertDialog.setCanceledOnTouchOutside(false);
    this.convertDialog.show();
    this.convertDialog.setContentView(progressDialogRoot);
    // The fragment itself is the Runnable; run() below is the export loop.
    this.convertThread = new Thread(this);
    this.convertThread.start();
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Cancelling stops the run loop before its next file and ends the current conversion
        // through ConvertPause.
        BaseVideoFragment.this.converting = false;
        BaseVideoFragment.this.hasError = false;
        BaseVideoFragment.this.convertDialog.dismiss();
        BaseVideoFragment.this.convertInterface.ConvertPause();
        BaseVideoFragment.this.errorCount = 0;
      }
    });
  }
  
  /**
   * Exports the selected videos: .dav files are converted to mp4, mp4 files are copied.
   */
  @Override
  public void run()
  {
    // Creates the export folder, and any missing parent folders, on first use.
    File dir = new File(this.snapshotDir);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // First pass: records one size per selected file, taking the .dav length if that file exists
    // and the .mp4 length otherwise. A file missing in both forms counts as 0 bytes, so its index
    // still lines up with selectedPaths.
    for (String path : this.selectedPaths)
    {
      String fileName = path.replace(".jpg", ".dav");
      File temp = new File(fileName);
      if (!temp.exists()) {
        temp = new File(fileName.replace(".dav", ".mp4"));
      }
      long len = temp.length();
      this.fileSizes.add(Long.valueOf(len));
      this.totalSize += len;
    }
    this.currentIndex = 0;
    for (String path : this.selectedPaths)
    {
      // Cleared by the cancel button, by code 7 or by onDestroyView. The current file is ended
      // first (a copy stops at its next chunk) and the loop stops before the next one.
      if (!this.converting) {
        break;
      }
      String localPath = path.replace(".jpg", ".dav");
      String fileName = localPath.substring(localPath
        .lastIndexOf("/") + 1, localPath.lastIndexOf("."));
      File temp = new File(localPath);
      if (!temp.exists())
      {
        // Without a .dav file, the .mp4 beside the .jpg is copied into the export folder under the
        // same base name.
        copyFile(localPath.replace(".dav", ".mp4"), this.snapshotDir + fileName + ".mp4");
      }
      else
      {
        this.convertInterface.ConvertDavToMp4(this.convertCallback, localPath, this.snapshotDir, fileName);
      }
      // These advance after the call returns, so progress for the next file builds on the sizes of
      // all the earlier ones.
      this.finishedSize += this.fileSizes.get(this.currentIndex).longValue();
      this.currentIndex += 1;
    }
  }
  
  /**
   * When the selection already has as many entries as allPaths, it is cleared; otherwise every
   * path not yet selected is added, without duplicates. The select-all control and the actions are
   * then updated to match.
   */
  protected void toggleSelectAll()
  {
    int i;
    int paths;
    if (this.selectedPaths.size() == this.allPaths.size())
    {
      this.selectedPaths.clear();
    }
    else
    {
      String[] arrayOfString = this.allPaths.toArray(new String[] {});
      i = 0;
      for (paths = arrayOfString.length; i < paths; i++)
      {
        String filePath = arrayOfString[i];
        if (!this.selectedPaths.contains(filePath)) {
          this.selectedPaths.add(filePath);
        }
      }
    }
    setSelectAllState(this.selectedPaths.size() != this.allPaths.size());
    setActionsEnabled(!this.selectedPaths.isEmpty());
    this.gridAdapter.notifyDataSetChanged();
  }
  
  protected void toggleSelectionMode()
  {
    setSelectionMode(!this.selectionMode);
  }
  
  /**
   * Maps each selected .jpg to its video, preferring .dav over .mp4. If any selected video is
   * missing, sharing stops with a toast and nothing is sent.
   */
  protected void shareSelected()
  {
    ArrayList<Uri> images = new ArrayList();
    
    int i;
    if (Build.VERSION.SDK_INT >= 24)
    {
      for (i = 0; i < this.selectedPaths.size(); i++)
      {
        String filePath = this.selectedPaths.get(i);
        filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dav";
        if (!new File(filePath).exists())
        {
          filePath = filePath.replace(".dav", ".mp4");
          if (!new File(filePath).exists())
          {
            showToast("File not exist");
            return;
          }
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Uri uri = Uri.parse("file://" + filePath);
        images.add(uri);
      }
    }
    else
    {
      for (i = 0; i < this.selectedPaths.size(); i++)
      {
        String filePath = this.selectedPaths.get(i);
        filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dav";
        if (!new File(filePath).exists())
        {
          filePath = filePath.replace(".dav", ".mp4");
          if (!new File(filePath).exists())
          {
            showToast("File not exist");
            return;
          }
        }
        Uri uri = Uri.parse("file://" + filePath);
        images.add(uri);
      }
    }
    Intent intent;
    // One file goes out as SEND with a single stream; more than one goes out as SEND_MULTIPLE with
    // the list of URIs.
    if (images.size() == 1)
    {
      intent = new Intent("android.intent.action.SEND");
      intent.setType("*/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putExtra("android.intent.extra.STREAM", (Parcelable)images.get(0));
    }
    else
    {
      intent = new Intent("android.intent.action.SEND_MULTIPLE");
      intent.setType("*/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putParcelableArrayListExtra("android.intent.extra.STREAM", images);
    }
    startActivity(Intent.createChooser(intent, "Share"));
  }
  
  /**
   * Asks for confirmation first. On confirm, a non-cancelable wait dialog is shown while a
   * background thread deletes the files, and the grid is updated on the UI thread.
   */
  protected void deleteSelected()
  {
    new CommonAlertDialog.Builder(this.activity)
      .setMessage(R.string.common_msg_del_confirm)
      .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog log, int whichButton)
      {
        BaseVideoFragment.this.deleteDialog = ProgressDialog.show(BaseVideoFragment.this.activity, 
          BaseVideoFragment.this.activity.getString(R.string.common_msg_wait), 
          BaseVideoFragment.this.activity.getString(R.string.common_msg_wait));
        BaseVideoFragment.this.deleteDialog.setCancelable(false);
        new Thread()
        {
          @Override
          public void run()
          {
            // Runs off the main thread. Only entries whose .jpg still exists are handled, and each
            // later removes its first match from allPaths on the UI thread. The video (.dav first,
            // else .mp4) is deleted before the .jpg.
            final ArrayList<String> deletedPaths = new ArrayList();
            for (int i = 0; i < BaseVideoFragment.this.selectedPaths.size(); i++)
            {
              File file = new File(BaseVideoFragment.this.selectedPaths.get(i));
              if (file.exists())
              {
                deletedPaths.add(BaseVideoFragment.this.selectedPaths.get(i));
                String filePath = file.getAbsolutePath();
                // The video beside the .jpg is found by replacing the extension with .dav, or with
                // .mp4 when no .dav exists.
                String local = filePath.substring(0, filePath.lastIndexOf(".")) + ".dav";
                File local_file = new File(local);
                if (local_file.exists())
                {
                  local_file.delete();
                }
                else
                {
                  local = filePath.substring(0, filePath.lastIndexOf(".")) + ".mp4";
                  local_file = new File(local);
                  if (local_file.exists()) {
                    local_file.delete();
                  }
                }
                file.delete();
              }
            }
            BaseVideoFragment.this.activity.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                for (String deletedPath : deletedPaths)
                {
                  Iterator<String> itAll = BaseVideoFragment.this.allPaths.iterator();
                  while (itAll.hasNext()) {
                    if (itAll.next().equals(deletedPath))
                    {
                      itAll.remove();
                      break;
                    }
                  }
                }
                // After the deletion the selection is emptied and the view switches to the empty
                // text once no files remain.
                BaseVideoFragment.this.selectedPaths.clear();
                BaseVideoFragment.this.setActionsEnabled(!BaseVideoFragment.this.selectedPaths.isEmpty());
                BaseVideoFragment.this.gridAdapter.notifyDataSetChanged();
                BaseVideoFragment.this.gridView.invalidate();
                BaseVideoFragment.this.gridView.postInvalidate();
                if (BaseVideoFragment.this.allPaths.isEmpty())
                {
                  BaseVideoFragment.this.emptyView.setVisibility(View.VISIBLE);
                  BaseVideoFragment.this.gridView.setVisibility(View.GONE);
                }
                else
                {
                  BaseVideoFragment.this.emptyView.setVisibility(View.GONE);
                  BaseVideoFragment.this.gridView.setVisibility(View.VISIBLE);
                }
              }
            });
            BaseVideoFragment.this.dismissDeleteDialog();
          }
        }.start();
        log.dismiss();
      }
    })
      .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog log, int whichButton)
      {
        log.dismiss();
      }
    }).show();
  }
  
  /**
   * Result code 1 replaces the whole list with the "paths" extra returned by the playback screen,
   * then re-sorts it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == 1)
    {
      this.allPaths = data.getStringArrayListExtra("paths");
      Collections.sort(this.allPaths, new FileNameComparator());
      this.gridAdapter.notifyDataSetChanged();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Recomputes the column width and count for the new orientation. Thumbnails already saved in
   * .thumb keep the size they were made at, because getView creates only missing ones.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    updateLayoutMetrics();
    updateColumnCount();
    this.gridAdapter.notifyDataSetChanged();
  }
  
  // Sorts by file name, newest first
  private class FileNameComparator
    implements Comparator
  {
    private FileNameComparator() {}
    
    @Override
    public int compare(Object object1, Object object2)
    {
      String path1 = object1.toString().substring(object1.toString().lastIndexOf("/") + 1, object1
        .toString().lastIndexOf("."));
      String path2 = object2.toString().substring(object2.toString().lastIndexOf("/") + 1, object2
        .toString().lastIndexOf("."));
      return path2.compareTo(path1);
    }
  }
  
  /**
   * Draws the tiles and also handles taps and long presses on the grid.
   */
  private class VideoGridAdapter
    extends BaseAdapter
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
  {
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    
    public VideoGridAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
      // A placeholder drawable is shown while a thumbnail loads and when it fails. RGB_565 stores
      // 2 bytes per pixel instead of 4.
      this.displayOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.localfile_body_davbg_n)
        .showStubImage(R.drawable.localfile_body_davbg_n)
        .cacheInMemory()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    @Override
    public int getCount()
    {
      return BaseVideoFragment.this.allPaths != null ? BaseVideoFragment.this.allPaths.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
      // The item is simply the position; callers index allPaths themselves.
      return Integer.valueOf(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
      
    /**
     * Reuses each tile's ViewHolder, sets its check mark, percent and title, and makes sure a
     * scaled thumbnail exists in the module's .thumb folder before loading it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder view;
      if (convertView == null)
      {
        convertView = this.inflater.inflate(R.layout.video_item, null);
        view = new ViewHolder();
        view.thumbnail = ((CornerRectImageView)convertView.findViewById(R.id.video_image));
        view.checkedIcon = ((ImageView)convertView.findViewById(R.id.video_checked));
        view.percentText = ((TextView)convertView.findViewById(R.id.video_percent));
        view.titleText = ((TextView)convertView.findViewById(R.id.video_text));
        convertView.setTag(view);
      }
      else
      {
        view = (ViewHolder)convertView.getTag();
      }
      if ((BaseVideoFragment.this.selectionMode) && (BaseVideoFragment.this.selectedPaths != null))
      {
          view.checkedIcon.setVisibility(View.VISIBLE);
          if (!BaseVideoFragment.this.selectedPaths.contains(BaseVideoFragment.this.allPaths.get(position)))
          {
            view.checkedIcon.setSelected(false);
            view.titleText.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
            view.checkedIcon.setImageDrawable(null);
          }
          else
          {
              view.checkedIcon.setSelected(true);
              view.checkedIcon.setImageResource(R.drawable.door_palyback_body_choose_h);
              view.titleText.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner_h);
          }
      }
      else
      {
        view.checkedIcon.setVisibility(View.GONE);
        view.titleText.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
      }
      String path = BaseVideoFragment.this.allPaths.get(position);
      String title = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
      // Every entry in allPaths has a progressMap key made the same way during scanning, so this
      // lookup finds a value.
      int percent = BaseVideoFragment.this.progressMap.get(title).intValue();
      // -10 (idle) and 100 (done) hide the percent; any other value is shown.
      if ((percent != -10) && (percent != 100))
      {
        view.percentText.setVisibility(View.VISIBLE);
        view.percentText.setText(percent + "%");
      }
      else
      {
        view.percentText.setVisibility(View.GONE);
      }
      String date = BaseVideoFragment.this.formatDate(title, "yyyyMMddHHmmss");
      if (date == null) {
        view.titleText.setText(title);
      } else {
        view.titleText.setText(date);
      }
      // The cached thumbnail keeps the .jpg name in a .thumb folder picked by module. For example,
      // sdcardPath/snapshot/door/video/cam1.jpg maps to sdcardPath/snapshot/door/.thumb/cam1.jpg.
      String tempPath = BaseVideoFragment.this.sdcardPath + "/snapshot/.thumb/" + BaseVideoFragment.this.allPaths.get(position).substring(BaseVideoFragment.this.allPaths.get(position).lastIndexOf("/") + 1, BaseVideoFragment.this.allPaths.get(position).length());
      if (BaseVideoFragment.this.allPaths.get(position).contains("door")) {
        tempPath = BaseVideoFragment.this.sdcardPath + "/snapshot/door/.thumb/" + BaseVideoFragment.this.allPaths.get(position).substring(BaseVideoFragment.this.allPaths.get(position).lastIndexOf("/") + 1, BaseVideoFragment.this.allPaths.get(position).length());
      } else if (BaseVideoFragment.this.allPaths.get(position).contains("alarmbox")) {
        tempPath = BaseVideoFragment.this.sdcardPath + "/snapshot/alarmbox/.thumb/" + BaseVideoFragment.this.allPaths.get(position).substring(BaseVideoFragment.this.allPaths.get(position).lastIndexOf("/") + 1, BaseVideoFragment.this.allPaths.get(position).length());
      }
      File temp = new File(tempPath);
      if (!temp.exists()) {
        // the module's .thumb folder is made here, before the first thumbnail is saved into it
        temp.getParentFile().mkdirs();
        try
        {
          // A bounds-only decode returns no pixels but fills outWidth. For example, a 1920 px wide
          // image with 516 px columns gets a sample size of 1920/516 = 3.
          BaseVideoFragment.this.decodeOptions.inJustDecodeBounds = true;
          BaseVideoFragment.this.currentBitmap = BitmapFactory.decodeFile(BaseVideoFragment.this.allPaths.get(position), BaseVideoFragment.this.decodeOptions);
          if (BaseVideoFragment.this.decodeOptions.outWidth > BaseVideoFragment.this.columnWidth) {
            BaseVideoFragment.this.decodeOptions.inSampleSize = (BaseVideoFragment.this.decodeOptions.outWidth / BaseVideoFragment.this.columnWidth);
          }
          BaseVideoFragment.this.decodeOptions.inJustDecodeBounds = false;
          BaseVideoFragment.this.currentBitmap = BitmapFactory.decodeFile(BaseVideoFragment.this.allPaths.get(position), BaseVideoFragment.this.decodeOptions);
          if (BaseVideoFragment.this.currentBitmap != null)
          {
            // Scaled to exactly columnWidth × thumbHeight without keeping the aspect ratio, then
            // saved so later calls skip decoding.
            BaseVideoFragment.this.currentBitmap = Bitmap.createScaledBitmap(BaseVideoFragment.this.currentBitmap, BaseVideoFragment.this.columnWidth, BaseVideoFragment.this.thumbHeight, false);
            CommonUtils3.saveBitmap(BaseVideoFragment.this.currentBitmap, tempPath);
          }
        }
        catch (OutOfMemoryError e)
        {
          e.printStackTrace();
          BaseVideoFragment.this.decodeOptions.inSampleSize = 6;
          BaseVideoFragment.this.currentBitmap = BitmapFactory.decodeFile(BaseVideoFragment.this.allPaths.get(position), BaseVideoFragment.this.decodeOptions);
          if (BaseVideoFragment.this.currentBitmap != null)
          {
            BaseVideoFragment.this.currentBitmap = Bitmap.createScaledBitmap(BaseVideoFragment.this.currentBitmap, BaseVideoFragment.this.columnWidth, BaseVideoFragment.this.thumbHeight, false);
            view.thumbnail.setImageBitmap(BaseVideoFragment.this.currentBitmap);
            CommonUtils3.saveBitmap(BaseVideoFragment.this.currentBitmap, tempPath);
          }
        }
      }
      try
      {
        Object objTag = view.thumbnail.getTag();
        // The tag records which thumbnail the reused view already shows, so scrolling does not
        // reload the same image.
        if ((objTag == null) || (!objTag.toString().equals(tempPath)))
        {
          view.thumbnail.setTag(tempPath);
          ThumbnailLoader.load(view.thumbnail, tempPath, this.displayOptions);
        }
      }
      catch (OutOfMemoryError error)
      {
        LogHelper.e("localfile", "OutOfMemoryError", null);
      }
      return convertView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
     
        // In selection mode a tap toggles the item and restyles the tapped tile in place instead
        // of redrawing the whole grid.
        if (BaseVideoFragment.this.selectionMode)
        {
          ImageView checkedIcon = (ImageView)view.findViewById(R.id.video_checked);
          TextView titleView = (TextView)view.findViewById(R.id.video_text);
          if (!BaseVideoFragment.this.selectedPaths.contains(BaseVideoFragment.this.allPaths.get(position)))
          {
            BaseVideoFragment.this.selectedPaths.add(BaseVideoFragment.this.allPaths.get(position));
            checkedIcon.setSelected(true);
            checkedIcon.setImageResource(R.drawable.door_palyback_body_choose_h);
            titleView.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner_h);
          }
          else
          {
            BaseVideoFragment.this.selectedPaths.remove(BaseVideoFragment.this.allPaths.get(position));
            checkedIcon.setSelected(false);
            titleView.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
            checkedIcon.setImageDrawable(null);
          }
          BaseVideoFragment.this.setSelectAllState(BaseVideoFragment.this.selectedPaths.size() != BaseVideoFragment.this.allPaths.size());
          BaseVideoFragment.this.setActionsEnabled(!BaseVideoFragment.this.selectedPaths.isEmpty());
        }
        else
        {
        // Playback is not opened when CommonUtils3.hasEnoughStorage() reports too little storage.
        if (!CommonUtils3.hasEnoughStorage())
        {
          BaseVideoFragment.this.showToastResource(R.string.common_msg_sdcard_full);
          return;
        }
        Intent intent = new Intent();
        String path = BaseVideoFragment.this.allPaths.get(position);
        // The intent carries the bare file name and the video path, .dav if present and otherwise
        // .mp4. Its result comes back to onActivityResult.
        intent.putExtra("name", path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
        String localPath = path.substring(0, path.lastIndexOf(".")) + ".dav";
        File temp = new File(localPath);
        if (temp.exists()) {
          intent.putExtra("fileName", localPath);
        } else {
          intent.putExtra("fileName", path.substring(0, path.lastIndexOf(".")) + ".mp4");
        }
        if ("cctv".equals(BaseVideoFragment.this.getModuleType()))
        {
          if (BaseVideoFragment.this.getSnapshotModule().contains("alarmbox/")) {
            intent.putExtra("isAlarmbox", true);
          }
          intent.setClass(BaseVideoFragment.this.activity, FilePlayBackActivity.class);
        }
        else
        {
          intent.setClass(BaseVideoFragment.this.activity, DoorFilePlayBackActivity.class);
        }
        BaseVideoFragment.this.startActivityForResult(intent, 0);
        BaseVideoFragment.this.activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
      }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Returning false leaves the long press unconsumed while already in selection mode.
      if (BaseVideoFragment.this.selectionMode) {
         return  false;
      }
      
        // The long-pressed item becomes the first selection before selection mode opens, so the
        // actions start enabled.
        if (!BaseVideoFragment.this.selectedPaths.contains(BaseVideoFragment.this.allPaths.get(position))) {
          BaseVideoFragment.this.selectedPaths.add(BaseVideoFragment.this.allPaths.get(position));
        }
        BaseVideoFragment.this.setSelectionMode(true);
        BaseVideoFragment.this.setSelectAllState(BaseVideoFragment.this.selectedPaths.size() != BaseVideoFragment.this.allPaths.size());
        BaseVideoFragment.this.setActionsEnabled(!BaseVideoFragment.this.selectedPaths.isEmpty());
      
      return true;
    }
    
    /**
     * Views of one tile, stored as the row view's tag so a recycled row skips findViewById.
     */
    class ViewHolder
    {
      CornerRectImageView thumbnail;
      ImageView checkedIcon;
      TextView percentText;
      TextView titleText;
      
      ViewHolder() {}
    }
  }
}
