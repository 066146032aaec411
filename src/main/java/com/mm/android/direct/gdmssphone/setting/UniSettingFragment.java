/*
 * Builds the settings menu: each row of the inflated layout gets a click handler that opens a
 * settings, help, about or country screen, or the feedback web page. The password-reset row first
 * checks the camera permission and then starts a scan with request code 124. onActivityResult
 * sends that result to requestPasswordReset, which passes the scanned text to
 * SecurityCodeResetHelper and reports the outcome in a toast. Views are found through
 * findCachedView, and onDestroyView clears its cache so a new view hierarchy is looked up fresh.
 */
package com.mm.android.direct.gdmssphone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.business.security.SecurityCodeResetHelper;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.more.view.PasswordSettingActivity;
import com.mm.wlan.task.SecurityCodeResetTask;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.a.a.e;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public final class UniSettingFragment extends BaseFragment {
  /**
   * Holds no members; its private constructor leaves this field as the only instance.
   */
  public static final Companion Companion = new Companion();

  private HashMap<Integer, View> viewCache;

  /**
   * Used in place of feedbackUrl when the default locale's country is CN.
   */
  private String feedbackUrlCn = "https://app.example/feedback/feedback.jsp?lang=cn";

  private String feedbackUrl = "https://app.example/feedback/feedback.jsp";

  /**
   * Shows a progress indicator, then passes the intent's "result" extra, together with "Plus", to
   * SecurityCodeResetHelper.requestReset. The listener dismisses the progress before reporting, so
   * it closes on success and on failure alike. A null intent does nothing.
   */
  private final void requestPasswordReset(Intent data)
  {
    if (data != null)
    {
      showProgress(com.mm.android.direct.qseeplus.R.string.common_msg_wait, false);
      SecurityCodeResetHelper.requestReset(new SecurityCodeResetTask.SecurityCodeResetListener()
      {
        @Override
        public final void onResult(int result, String message)
        {
          UniSettingFragment.this.dismissProgress();
          // Only result 1 counts as success; any other value shows the failure text with the
          // returned message in parentheses.
          if (result == 1)
          {
            UniSettingFragment.this.showToastResource(com.mm.android.direct.qseeplus.R.string.more_reset_request_success);
            return;
          }
          UniSettingFragment.this.showToast(UniSettingFragment.this.getString(com.mm.android.direct.qseeplus.R.string.more_reset_request_failed) + "(" + message + ")");
        }
      }
      , data.getStringExtra("result"), "Plus");
    }
  }

  /**
   * Wires every row's click handler. It runs from onActivityCreated, after onCreateView, so
   * getView is set and findCachedView can resolve the views.
   */
  private final void initViews()
  {
    e.b((TextView)findCachedView(R.id.title_center), com.mm.android.direct.qseeplus.R.string.common_setting);
    org.a.a.b.onClick((ImageView)findCachedView(R.id.title_left_image), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        CommonUtils3.onTitleLeftClick(UniSettingFragment.this);
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.local_config), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.startActivity(new Intent(UniSettingFragment.this.getContext(), UniLocalSettingActivity.class));
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.general_setting), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.startActivity(new Intent(UniSettingFragment.this.getContext(), UniGeneralSettingActivity.class));
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.reset_pwd), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        // The QR code scan for the password reset needs the camera permission
        HiPermission.create(UniSettingFragment.this.getContext()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback()
        {
          // Close, deny and finish do nothing, so without the permission the row has no effect.
          @Override
          public void onClose()
          {
          }

          @Override
          public void onDeny(String permission, int position)
          {
          }

          @Override
          public void onFinish()
          {
          }

          @Override
          public void onGuarantee(String permission, int position)
          {
            // Request code 124 ties the scan result to requestPasswordReset in onActivityResult.
            UniSettingFragment.this.startActivityForResult(new Intent(UniSettingFragment.this.getContext(), CaptureActivity.class).putExtra("type", "resetPwd"), 124);
          }
        });
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.country_select_change), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.startActivity(new Intent(UniSettingFragment.this.getContext(), SplashCountrySelectActivity.class).putExtra("type", "Change"));
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.pwd_protect), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        // Request code 1 is not handled here, and openFeedback uses it too; its result goes only
        // to the superclass.
        UniSettingFragment.this.startActivityForResult(new Intent(UniSettingFragment.this.getContext(), PasswordSettingActivity.class), 1);
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.help), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.startActivity(new Intent(UniSettingFragment.this.getContext(), UniHelpListActivity.class));
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.about), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.startActivity(new Intent(UniSettingFragment.this.getContext(), UniAboutActivity.class));
        return Unit.INSTANCE;
      }
    });
    org.a.a.b.onClick((LinearLayout)findCachedView(R.id.feed_back), new Function1<View, Unit>()
    {
      @Override
      public Unit invoke(View view)
      {
        UniSettingFragment.this.openFeedback();
        return Unit.INSTANCE;
      }
    });
    // A general_goto argument of 1 opens general settings right away. A missing key reads as -1
    // and does nothing.
    if ((getArguments() != null) && (getArguments().getInt("general_goto", -1) == 1)) {
      startActivity(new Intent(getContext(), UniGeneralSettingActivity.class));
    }
  }

  /**
   * Chooses the feedback page by the default locale's country and opens it in
   * CommonWebViewActivity. The title_center extra carries the string resource id as an int, not
   * the text.
   */
  protected final void openFeedback()
  {
    String url = this.feedbackUrl;
    if (Locale.getDefault().getCountry().equals("CN")) {
      url = this.feedbackUrlCn;
    }
    Intent intent = new Intent();
    intent.putExtra("URL", url);
    intent.putExtra("title_center", com.mm.android.direct.qseeplus.R.string.fun_feedback);
    intent.putExtra("isFeedBack", true);
    intent.setClass(getContext(), CommonWebViewActivity.class);
    startActivityForResult(intent, 1);
  }

  /**
   * Unlike the activity version, it returns null without caching when the fragment has no view
   * yet. A null found view is cached but looked up again on the next call, since get returns null
   * for it.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }
    View view = this.viewCache.get(id);
    if (view == null)
    {
      View root = getView();
      if (root == null)
        return null;
      view = root.findViewById(id);
      this.viewCache.put(id, view);
    }
    return view;
  }

  /**
   * Called from onDestroyView so that views from a destroyed hierarchy are not returned later.
   */
  public void clearViewCache()
  {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  /**
   * Host messages are ignored by this fragment.
   */
  @Override
  public void handleHostMessage(Message message)
  {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    initViews();
  }

  /**
   * Scan results that carry data go to requestPasswordReset before the superclass sees them; other
   * codes reach only the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == 124) && (data != null)) {
      requestPasswordReset(data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setLandscape(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (inflater == null) {
      return null;
    }
    // Inflated without a parent, so the root's XML layout parameters are not resolved against a
    // container; a null inflater yields no view.
    return inflater.inflate(com.mm.android.direct.qseeplus.R.layout.uni_setting_layout, null);
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    clearViewCache();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
