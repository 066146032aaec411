/*
 * Shows and edits the local playback and capture settings: PTZ step, snapshot mode, push time,
 * pre-playback time, denoise level and hard decoding. onCreate loads each value from MenuItemStore
 * into fields, then initViews writes them into the value labels and makes this activity the click
 * listener for every row. Tapping a picker row goes through showSettingPicker, which builds the
 * option titles and the current index and passes them with request code 118 and an event id.
 * onActivityResult matches that event id, turns the picked index back into a stored value, updates
 * the label and saves it to MenuItemStore. Hard decoding is toggled in place and saved on each
 * tap.
 */
package com.mm.android.direct.gdmssphone.setting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.business.config.MenuItemStore;
import com.mm.android.direct.cctv.push.MsgNotReceiverTipActivity;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class UniLocalSettingActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Index into the capture mode array; it is shown and stored with no offset.
   */
  private int captureMode;

  private boolean hardDecoding;

  /**
   * Views by id for findCachedView, created on first lookup.
   */
  private HashMap<Integer, View> viewCache;

  /**
   * PTZ step, 1 to 8 as offered by the picker; the defaults on these fields are replaced by
   * loadSettings in onCreate.
   */
  private int ptzStep = 5;

  /**
   * Stored push time; its entry in the push time array sits one position later, so value 1 shows
   * index 2.
   */
  private int pushTime = 1;

  private int prePlaybackTime = 2;

  private int denoise = 5;

  private final Lazy<String[]> captureModes;

  private final Lazy<String[]> pushViewTimes;

  private final Lazy<String[]> prePlaybackViewTimes;

  private final Lazy<String[]> denoiseOptions;

  /**
   * Deferring the lookup keeps getResources out of the constructor, where the activity has no base
   * context yet and its resources cannot be read.
   */
  public UniLocalSettingActivity() {
    // Option lists are loaded lazily from resources on first use
    this.captureModes = LazyKt.lazy(new Function0<String[]>() {
      @Override
      public String[] invoke() {
        return UniLocalSettingActivity.this.getResources().getStringArray(com.mm.android.direct.qseeplus.R.array.local_cfg_capture_mode);
      }
    });
    this.pushViewTimes = LazyKt.lazy(new Function0<String[]>() {
      @Override
      public String[] invoke() {
        return UniLocalSettingActivity.this.getResources().getStringArray(com.mm.android.direct.qseeplus.R.array.local_cfg_push_time);
      }
    });
    this.prePlaybackViewTimes = LazyKt.lazy(new Function0<String[]>() {
      @Override
      public String[] invoke() {
        return UniLocalSettingActivity.this.getResources().getStringArray(com.mm.android.direct.qseeplus.R.array.local_cfg_preplayback_time);
      }
    });
    this.denoiseOptions = LazyKt.lazy(new Function0<String[]>() {
      @Override
      public String[] invoke() {
        return UniLocalSettingActivity.this.getResources().getStringArray(com.mm.android.direct.qseeplus.R.array.local_setting_deniose);
      }
    });
  }

  private final String[] getCaptureModes() {
    return this.captureModes.getValue();
  }

  private final String[] getDenoiseOptions() {
    return this.denoiseOptions.getValue();
  }

  private final String[] getPrePlaybackViewTimes() {
    return this.prePlaybackViewTimes.getValue();
  }

  private final String[] getPushViewTimes() {
    return this.pushViewTimes.getValue();
  }

  /**
   * Builds the title list and a one-element list holding the current index, mapping each stored
   * value to its position: PTZ step 5 selects index 4 of titles 1 to 8, push time 1 selects index
   * 2, and capture mode, pre-playback time and denoise use their value as the index. Any other id
   * falls to event id 0 with an empty list, and onActivityResult ignores event id 0.
   */
  private final void showSettingPicker(int viewId) {
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Integer> selectedIds = new ArrayList<>();
    String title = "";
    int eventId;
    switch (viewId) {
    case com.mm.android.direct.qseeplus.R.id.setting_ptz: {
      title = getString(com.mm.android.direct.qseeplus.R.string.local_cfg_ptz_step);
      // IntRange(1, 8) is inclusive, giving eight titles "1" to "8", so index = step - 1.
      IntIterator iterator = new IntRange(1, 8).iterator();
      while (iterator.hasNext()) {
        int step = iterator.nextInt();
        titles.add(String.valueOf(step));
      }
      selectedIds.add(Integer.valueOf(this.ptzStep - 1));
      eventId = 132;
      break;
    }
    case com.mm.android.direct.qseeplus.R.id.setting_capture_mode:
      title = getString(com.mm.android.direct.qseeplus.R.string.local_cfg_snapshot_mode);
      selectedIds.add(Integer.valueOf(this.captureMode));
      CollectionsKt.addAll(titles, getCaptureModes());
      eventId = 134;
      break;
    case com.mm.android.direct.qseeplus.R.id.setting_push_time:
      title = getString(com.mm.android.direct.qseeplus.R.string.local_cfg_push_time);
      selectedIds.add(Integer.valueOf(this.pushTime + 1));
      CollectionsKt.addAll(titles, getPushViewTimes());
      eventId = 136;
      break;
    case com.mm.android.direct.qseeplus.R.id.setting_preplayback_time:
      title = getString(com.mm.android.direct.qseeplus.R.string.local_cfg_preplayback_time);
      selectedIds.add(Integer.valueOf(this.prePlaybackTime));
      CollectionsKt.addAll(titles, getPrePlaybackViewTimes());
      eventId = 138;
      break;
    case com.mm.android.direct.qseeplus.R.id.setting_denoise:
      title = getString(com.mm.android.direct.qseeplus.R.string.local_setting_denoise);
      selectedIds.add(Integer.valueOf(this.denoise));
      CollectionsKt.addAll(titles, getDenoiseOptions());
      eventId = 139;
      break;
    default:
      eventId = 0;
      break;
    }
    // The event id tells onActivityResult which setting the picked item belongs to
    org.a.a.a.a_2.a(this, CommonSpinnerActivity.class, 118, new Pair[] { TuplesKt.to("title", title), TuplesKt.to("item_titles", titles), TuplesKt.to("item_selected_ids", selectedIds), TuplesKt.to("eventId", Integer.valueOf(eventId)) });
  }

  /**
   * Reads every setting from MenuItemStore into the fields; it must run before initViews, which
   * formats the labels from these fields.
   */
  private final void loadSettings() {
    this.ptzStep = MenuItemStore.getInstance(getBaseContext()).getPtzStep();
    this.captureMode = MenuItemStore.getInstance(getBaseContext()).getCaptureMode();
    this.pushTime = MenuItemStore.getInstance(getBaseContext()).getPushTime();
    this.prePlaybackTime = MenuItemStore.getInstance(getBaseContext()).getPrePlaybackTime();
    this.hardDecoding = MenuItemStore.getInstance(getBaseContext()).isHardDecoding();
    this.denoise = MenuItemStore.getInstance(getBaseContext()).getDenoise();
  }

  /**
   * Fills the title bar and each value label from the loaded fields, then sets this activity as
   * click listener for the rows. Each stored value, after its offset, must be a valid index into
   * its array for the label lookup. The pre-playback row is always hidden, and the push tag row is
   * shown only from Android M on.
   */
  private final void initViews() {
    org.a.a.e.b((TextView)findCachedView(R.id.title_center), com.mm.android.direct.qseeplus.R.string.fun_local_config);
    ImageView backImage = (ImageView)findCachedView(R.id.title_left_image);
    backImage.setVisibility(View.VISIBLE);
    org.a.a.e.a(backImage, com.mm.android.direct.qseeplus.R.drawable.title_btn_back);
    org.a.a.b.onClick(backImage, new Function1<View, Unit>() {
      @Override
      public Unit invoke(View view) {
        // Finishing is followed by overridePendingTransition so that the exit uses the back
        // animations.
        UniLocalSettingActivity.this.finish();
        UniLocalSettingActivity.this.overridePendingTransition(com.mm.android.direct.qseeplus.R.anim.activity_right_back, com.mm.android.direct.qseeplus.R.anim.activity_left_back);
        return Unit.INSTANCE;
      }
    });
    ((TextView)findCachedView(R.id.setting_ptz_value)).setText(String.valueOf(this.ptzStep));
    ((TextView)findCachedView(R.id.setting_capture_mode_value)).setText(getCaptureModes()[this.captureMode]);
    ((TextView)findCachedView(R.id.setting_push_time_value)).setText(getPushViewTimes()[this.pushTime + 1]);
    ((TextView)findCachedView(R.id.setting_preplayback_time_value)).setText(getPrePlaybackViewTimes()[this.prePlaybackTime]);
    ((TextView)findCachedView(R.id.setting_denoise_value)).setText(getDenoiseOptions()[this.denoise]);
    ((ImageView)findCachedView(R.id.local_cfg_hard_decoding_checkbox)).setSelected(this.hardDecoding);
    View.OnClickListener listener = this;
    ((LinearLayout)findCachedView(R.id.setting_ptz)).setOnClickListener(listener);
    ((LinearLayout)findCachedView(R.id.setting_capture_mode)).setOnClickListener(listener);
    ((LinearLayout)findCachedView(R.id.setting_push_tag)).setOnClickListener(listener);
    LinearLayout pushTimeLayout = (LinearLayout)findCachedView(R.id.setting_push_time);
    // The push time row is shown only when the app type is "plus"; otherwise it is gone.
    pushTimeLayout.setVisibility(!CommonUtils3.getAppType(getBaseContext()).equals("plus") ? View.GONE : View.VISIBLE);
    pushTimeLayout.setOnClickListener(listener);
    ((LinearLayout)findCachedView(R.id.setting_preplayback_time)).setOnClickListener(listener);
    ((LinearLayout)findCachedView(R.id.setting_denoise)).setOnClickListener(listener);
    ((ImageView)findCachedView(R.id.local_cfg_hard_decoding_checkbox)).setOnClickListener(listener);
    ((LinearLayout)findCachedView(R.id.setting_preplayback_time)).setVisibility(View.GONE);
    ((LinearLayout)findCachedView(R.id.setting_push_tag)).setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
  }

  /**
   * Looks a view up once and keeps it by id. A null result is stored too, but because get then
   * returns null, the lookup runs again on the next call.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }
    View view = this.viewCache.get(id);
    if (view == null)
    {
      view = findViewById(id);
      this.viewCache.put(id, view);
    }
    return view;
  }

  /**
   * Acts only on results that carry data for request code 118; resultCode is not checked. The
   * event id picks the setting, and the selected id is reversed from showSettingPicker's mapping
   * before it is shown and saved.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && requestCode == 118) {
      int eventId = data.getIntExtra("eventId", 0);
      // The first entry of the selected-id list is the picked index.
      Integer position = data.getIntegerArrayListExtra("item_selected_ids").get(0);
      switch (eventId) {
      case 132:
        // Index back to step: picking index 2 gives step 3.
        this.ptzStep = position.intValue() + 1;
        ((TextView)findCachedView(R.id.setting_ptz_value)).setText(String.valueOf(this.ptzStep));
        MenuItemStore.getInstance(getBaseContext()).setPtzStep(this.ptzStep);
        return;
      case 134:
        this.captureMode = position.intValue();
        ((TextView)findCachedView(R.id.setting_capture_mode_value)).setText(getCaptureModes()[position.intValue()]);
        MenuItemStore.getInstance(getBaseContext()).setCaptureMode(this.captureMode);
        return;
      case 136:
        // Undoes the +1 offset: picking index 0 stores push time -1, and index 2 stores 1.
        this.pushTime = position.intValue() - 1;
        ((TextView)findCachedView(R.id.setting_push_time_value)).setText(getPushViewTimes()[position.intValue()]);
        MenuItemStore.getInstance(getBaseContext()).setPushTime(this.pushTime);
        return;
      case 138:
        this.prePlaybackTime = position.intValue();
        ((TextView)findCachedView(R.id.setting_preplayback_time_value)).setText(getPrePlaybackViewTimes()[position.intValue()]);
        MenuItemStore.getInstance(getBaseContext()).setPrePlaybackTime(this.prePlaybackTime);
        return;
      case 139:
        this.denoise = position.intValue();
        ((TextView)findCachedView(R.id.setting_denoise_value)).setText(getDenoiseOptions()[position.intValue()]);
        MenuItemStore.getInstance(getBaseContext()).setDenoise(this.denoise);
        return;
      // Event id 0 and unknown ids leave every setting unchanged.
      default:
        return;
      }
    }
  }

  /**
   * A tap on the hard decoding box flips its selected state and saves it at once. The push tag row
   * is handled apart from the pickers. Every other row goes to showSettingPicker.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    if (view.getId() == com.mm.android.direct.qseeplus.R.id.local_cfg_hard_decoding_checkbox) {
      // The new value comes from the view's own selected state, not from the hardDecoding field,
      // which is not updated here.
      boolean selected = !view.isSelected();
      view.setSelected(selected);
      MenuItemStore.getInstance(getBaseContext()).setHardDecoding(selected);
      return;
    }
    if (view.getId() == com.mm.android.direct.qseeplus.R.id.setting_push_tag) {
      org.a.a.a.a_2.b(this, MsgNotReceiverTipActivity.class, new Pair[0]);
      return;
    }
    showSettingPicker(view.getId());
  }

  /**
   * Orientation and window flags are set before setContentView, and loadSettings runs before
   * initViews so that the labels show the stored values.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Locks the screen to portrait and clears the keep-screen-on flag.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(com.mm.android.direct.qseeplus.R.layout.setting_layout);
    loadSettings();
    initViews();
  }
}
