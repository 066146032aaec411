/*
 * Lets the user sign in to a DDNS account, pick the DDNS service type, and import that account's
 * devices into the local device store. onCreate loads the saved name, password and type from the
 * "dss_config" preferences, builds the login and modify panels, and registers a receiver for the
 * "back" broadcast. login checks and saves the credentials, then startLoginThread fetches the
 * device list on a worker thread, stores the devices not yet known and posts message 100 with the
 * result code to handler. handler records the login flags in the same preferences and may close
 * the screen with RESULT_OK. ddnsType is shared state: the spinner index, the chooser selection,
 * the hints, password encryption and the pages opened all branch on it.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.util.crypto.PasswordEncryptor;

import java.util.ArrayList;
import java.util.List;

public class DDNSManagerActivity extends BaseActivity
{
  private EditText usernameEdit;
  private PasswordEditTextEasy4Ip passwordEdit;
  private TextView loginErrorTip;
  private CheckBox autoLogin;
  private TextView findPassword;
  private Button loginButton;
  private TextView registerText;
  private ImageView titleLeftImage;
  private Spinner deviceSpinner;
  private View loginLayout;
  private Button loginOutButton;
  private Button editPasswordButton;
  private View modifyLayout;
  private Animation slideLeftAnim;
  private Animation slideRightAnim;
  private Thread loginThread;
  private ProgressDialog loginProgressDialog;
  private TextView usernameText;
  /**
   * Labels for the spinner and the chooser. There are two entries when OEMMoudle reports the OS
   * version flag as "true" and four otherwise, so positions 2 and 3 exist only in the four-entry
   * case.
   */
  private String[] serviceNames;
  private String ddnsName;
  private String ddnsPassword;
  /**
   * Service type code saved under "ddnsType", 4 when nothing is stored. initViews and
   * showServiceChooser map the codes 4, 0, 1 and 2 to list positions.
   */
  private int ddnsType;
  private TextView serviceText;
  private TableRow serverRow;
  private TextView modifyServiceText;
  private TextView modifyUsernameText;
  /**
   * Filled by the worker thread in startLoginThread and cleared at the start of each run.
   */
  private List<DeviceInfo> devices = new ArrayList();

  private BackReceiver backReceiver;
  /**
   * Runs on the main thread and acts only on message 100, which the login thread posts with the
   * getDeviceList result code in arg1.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      // The worker can post after the user has left, so the message is dropped once finishing has
      // begun.
      if (DDNSManagerActivity.this.isFinishing()) {
        return;
      }
      switch (msg.what) {
      case 100:
        SharedPreferences sp = DDNSManagerActivity.this.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean autoLongin = DDNSManagerActivity.this.autoLogin.isChecked();
        int resId;
        // Codes 0 and 1 keep the auto-login choice and mark the account as logged in. Codes 2 and
        // -1 clear both flags. Any other code only picks a message and commits no change.
        switch (msg.arg1) {
        case 0:
          resId = R.string.common_msg_request_timeout;

          editor.putBoolean("ddnsAutoLogin", autoLongin);
          editor.putBoolean("ddnsLogined", true);
          break;
        case 1:
          resId = R.string.ddns_empty_dev;

          editor.putBoolean("ddnsAutoLogin", autoLongin);
          editor.putBoolean("ddnsLogined", true);
          break;
        case 2:
          resId = R.string.common_msg_pwd_modify_login_error;

          editor.putBoolean("ddnsAutoLogin", false);
          editor.putBoolean("ddnsLogined", false);
          break;
        case -1:
          resId = R.string.common_msg_request_timeout;

          editor.putBoolean("ddnsAutoLogin", false);
          editor.putBoolean("ddnsLogined", false);
          break;
        default:
          resId = R.string.common_msg_request_timeout;
        }

        editor.commit();

        // For -1 and 1 the message goes to onSpeedChanged and the inline error is hidden. For 2
        // the inline error tip is shown instead and the screen stays open.
        if ((msg.arg1 == -1) || (msg.arg1 == 1)) {
          DDNSManagerActivity.this.onSpeedChanged(resId);
          DDNSManagerActivity.this.loginErrorTip.setVisibility(View.INVISIBLE);
        }
        else if (msg.arg1 == 2) {
          DDNSManagerActivity.this.loginErrorTip.setVisibility(View.VISIBLE);
        }

        // Only a successful login or an empty device list closes the screen
        if ((msg.arg1 == 0) || (resId == R.string.ddns_empty_dev)) {
          DDNSManagerActivity.this.setResult(Activity.RESULT_OK);
          DDNSManagerActivity.this.finish();
        }
      }
    }
  };

  /**
   * Interrupts a running login thread, dismisses the progress dialog, unregisters the back
   * receiver, then finishes. Reached from the title back button, the back key and the "back"
   * broadcast.
   */
  private void cancelAndExit()
  {
    if ((this.loginThread != null) && (this.loginThread.isAlive())) {
      this.loginThread.interrupt();
      this.loginThread = null;
    }
    cleanup();
    finish();
  }

  /**
   * Opens the address with an ACTION_VIEW intent. If starting it throws, for example because no
   * app handles the intent, a short error toast is shown instead.
   */
  private void openUrl(String url)
  {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    try
    {
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(this, getString(R.string.common_msg_unknow_error), 2000).show();
    } 
  }
  /**
   * Shows the login panel and hides the modify panel. The slide-right animation runs only when
   * isAnim is true, as on logout; on first display it is false.
   */
  private void showLogin(boolean isAnim) {
    this.loginLayout.setVisibility(View.VISIBLE);
    if (isAnim) {
      this.loginLayout.startAnimation(this.slideRightAnim);
    }
    this.modifyLayout.setVisibility(View.GONE);
  }

  private void registerBackReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("back");
    this.backReceiver = new BackReceiver();
    registerReceiver(this.backReceiver, filter);
  }

  /**
   * The null check makes a second call harmless, for example cancelAndExit followed later by
   * onDestroy. Unregistering a receiver that is not registered would throw.
   */
  private void unregisterBackReceiver() {
    if (this.backReceiver != null) {
      unregisterReceiver(this.backReceiver);
      this.backReceiver = null;
    }
  }

  /**
   * Empty strings and type 4 are the values used when nothing has been saved yet.
   */
  private void loadConfig() {
    SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    this.ddnsName = sp.getString("ddnsName", "");
    this.ddnsPassword = sp.getString("ddnsPassword", "");
    this.ddnsType = sp.getInt("ddnsType", 4);
  }

  private void initViews() {
    this.serviceText = ((TextView)findViewById(R.id.ddns_service_text));
    this.serverRow = ((TableRow)findViewById(R.id.ddns_server_row));
    this.serverRow.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DDNSManagerActivity.this.showServiceChooser();
      }
    });
    this.slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left);
    this.slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right);
    this.titleLeftImage = ((ImageView)findViewById(R.id.title_left_image));
    this.titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
    this.titleLeftImage.setVisibility(View.VISIBLE);
    this.titleLeftImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DDNSManagerActivity.this.cancelAndExit();
        DDNSManagerActivity.this.finish();
      }
    });
    ((TextView)findViewById(R.id.title_center)).setText(R.string.ddns_dev_ddns);

    this.loginLayout = findViewById(R.id.login_layout);

    this.usernameEdit = ((EditText)findViewById(R.id.ddns_username));
    this.usernameEdit.setText(this.ddnsName);
    this.passwordEdit = ((PasswordEditTextEasy4Ip)findViewById(R.id.ddns_password));
    this.loginErrorTip = ((TextView)findViewById(R.id.ddns_login_error_tip));
    this.autoLogin = ((CheckBox)findViewById(R.id.auto_login));
    this.findPassword = ((TextView)findViewById(R.id.find_password));
    this.findPassword.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        DDNSManagerActivity.this.openForgotPasswordPage();
      }
    });
    this.loginButton = ((Button)findViewById(R.id.ddns_login));
    this.loginButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DDNSManagerActivity.this.login();
      }
    });
    this.registerText = ((TextView)findViewById(R.id.ddns_register));
    this.registerText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DDNSManagerActivity.this.openRegisterPage();
      }
    });
    this.deviceSpinner = ((Spinner)this.loginLayout.findViewById(R.id.spinner_device));

    // This flag decides how long serviceNames is, and the same test chooses the type-to-position
    // mapping below and in showServiceChooser.
    boolean ret = OEMMoudle.instance().getIsOSVersion().equals("true");
    if (ret)
      this.serviceNames = new String[] { "SAMPLE LIVE", "SAMPLE MOBILE" };
    else {
      this.serviceNames = new String[] { getString(R.string.ddns_p2p), getString(R.string.ddns_easy4ip), getString(R.string.ddns_quick), getString(R.string.ddns_dahua) };
    }

    ArrayAdapter serviceAdapter = new ArrayAdapter(this, 17367048, this.serviceNames);
    serviceAdapter.setDropDownViewResource(17367049);
    this.deviceSpinner.setAdapter(serviceAdapter);

    // Maps the stored type to a list position. With the flag set, 4 gives 0 and 1 gives 1.
    // Otherwise 4 gives 0, 0 gives 1, 1 gives 2 and 2 gives 3. Any other code leaves position 0.
    // Example: flag unset and ddnsType 2 select the fourth label.
    int deviceIndex = 0;
    if (OEMMoudle.instance().getIsOSVersion().equals("true")) {
      if (this.ddnsType == 4)
        deviceIndex = 0;
      else if (this.ddnsType == 1)
        deviceIndex = 1;
    } else if (this.ddnsType == 4)
      deviceIndex = 0;
    else if (this.ddnsType == 0)
      deviceIndex = 1;
    else if (this.ddnsType == 1)
      deviceIndex = 2;
    else if (this.ddnsType == 2) {
      deviceIndex = 3;
    }

    this.deviceSpinner.setSelection(deviceIndex);

    // The same position labels the service row here and the modify panel's service text further
    // down.
    this.serviceText.setText(this.serviceNames[deviceIndex]);

    this.modifyLayout = findViewById(R.id.modify_layout);
    this.loginOutButton = ((Button)findViewById(R.id.login_out));
    // Logging out clears both login flags in preferences and empties the password field, then
    // slides the login panel back in.
    this.loginOutButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        SharedPreferences sp = DDNSManagerActivity.this.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ddnsAutoLogin", false);
        editor.putBoolean("ddnsLogined", false);
        editor.commit();
        DDNSManagerActivity.this.passwordEdit.setText("");
        DDNSManagerActivity.this.showLogin(true);
      }
    });
    this.editPasswordButton = ((Button)findViewById(R.id.edit_password));
    this.editPasswordButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DDNSManagerActivity.this.openEditPasswordPage();
      }
    });
    // Hidden for types 0 and 4, the same types for which updateAccountHints dims the register and
    // forgot-password links.
    if ((this.ddnsType == 0) || (this.ddnsType == 4)) {
      this.editPasswordButton.setVisibility(View.GONE);
    }
    this.usernameText = ((TextView)findViewById(R.id.ddns_username_text));
    updateAccountHints();
    showLogin(false);

    this.modifyServiceText = ((TextView)findViewById(R.id.modify_ddns_service_text));
    this.modifyUsernameText = ((TextView)findViewById(R.id.modify_ddns_username));
    this.modifyUsernameText.setText(this.ddnsName);
    this.modifyServiceText.setText(this.serviceNames[deviceIndex]);
  }

  /**
   * For types 0 and 4 the username label changes, the hint is cleared, and the forgot-password and
   * register links are made unclickable and dimmed to 0.3 alpha. Other types restore full alpha,
   * white text and an e-mail style hint. Called from initViews and after each chooser pick.
   */
  private void updateAccountHints() {
    if ((this.ddnsType == 0) || (this.ddnsType == 4)) {
      this.usernameText.setText(getString(R.string.ddns_register_username_user));
      this.usernameEdit.setHint("");
      this.findPassword.setClickable(false);
      this.findPassword.setAlpha(0.3F);
      this.registerText.setClickable(false);
      this.registerText.setAlpha(0.3F);
    } else {
      this.usernameText.setText(getString(R.string.ddns_register_username));
      this.usernameEdit.setHint("xxx@xxx.com");
      this.findPassword.setClickable(true);
      this.findPassword.setAlpha(1.0F);
      this.findPassword.setTextColor(getResources().getColor(R.color.white));
      this.registerText.setClickable(true);
      this.registerText.setAlpha(1.0F);
      this.registerText.setTextColor(getResources().getColor(R.color.white));
    }
  }

  /**
   * Turns ddnsType back into the position to preselect. 4 gives 0, 0 gives 1, 2 gives 3, and 1
   * gives 1 with the OS flag set or 2 without it. Unknown codes select 0.
   */
  private void showServiceChooser() {
    int serviceType = 0;

    if (this.ddnsType == 4) {
      serviceType = 0;
    } else if (this.ddnsType == 0) {
      serviceType = 1;
    } else if (this.ddnsType == 1) {
      serviceType = OEMMoudle.instance().getIsOSVersion().equals("true") ? 1 : 2;
    } else if (this.ddnsType == 2) {
      serviceType = 3;
    }

    new AlertDialog.Builder(this).setTitle(R.string.ddns_device).setSingleChoiceItems(this.serviceNames, serviceType, new DialogInterface.OnClickListener()
    {
      // Inverse of the mapping above: position 1 means type 1 when the OS flag is set and type 0
      // otherwise. Only the field changes here; the type reaches preferences when login runs.
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
          DDNSManagerActivity.this.ddnsType = 4;
        } else if (which == 1) {
          DDNSManagerActivity.this.ddnsType = OEMMoudle.instance().getIsOSVersion().equals("true") ? 1 : 0;
        } else if (which == 2) {
          DDNSManagerActivity.this.ddnsType = 1;
        } else if (which == 3) {
          DDNSManagerActivity.this.ddnsType = 2;
        }

        DDNSManagerActivity.this.serviceText.setText(DDNSManagerActivity.this.serviceNames[which]);
        DDNSManagerActivity.this.updateAccountHints();

        dialog.dismiss();
      }
    }).show();
  }

  /**
   * Type 1 opens one service's pages and every other type opens the other service's pages. The
   * same split applies to the forgot-password and edit-password pages below.
   */
  private void openRegisterPage() {
    String url = "";
    if (this.ddnsType == 1) {
      url = "https://www.alpha-service.example/users/registerLink";
    }
    else
    {
      url = "https://www.beta-service.example/users/registerLink";
    }

    openUrl(url);
  }

  private void openForgotPasswordPage() {
    String url = "";
    if (this.ddnsType == 1) {
      url = "https://www.alpha-service.example/users/getpass";
    }
    else
    {
      url = "https://www.beta-service.example/users/getpass";
    }

    openUrl(url);
  }

  private void openEditPasswordPage() {
    String url = "";
    if (this.ddnsType == 1) {
      url = "https://www.alpha-service.example";
    }
    else
    {
      url = "https://www.beta-service.example";
    }

    openUrl(url);
  }

  /**
   * An empty trimmed user name marks the field with an error and returns before anything is saved.
   * Otherwise name, password and type are committed to preferences before the thread starts, so
   * they stay stored even when the login then fails.
   */
  private void login() {
    this.ddnsName = this.usernameEdit.getText().toString().trim();
    if (this.ddnsName.length() == 0) {
      this.usernameEdit.setError(getString(R.string.cloud_disk_account_null));
      this.usernameEdit.requestFocus();
      return;
    }
    this.ddnsPassword = this.passwordEdit.getText().toString().trim();

    // Account-based DDNS types take the encrypted password
    if ((this.ddnsType == 2) || (this.ddnsType == 1)) {
      this.ddnsPassword = PasswordEncryptor.encrypt(this.ddnsPassword);
    }
    // For types 1 and 2 the value saved and sent is the encrypted password, not the typed one.
    SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("ddnsName", this.ddnsName);
    editor.putString("ddnsPassword", this.ddnsPassword);
    editor.putInt("ddnsType", this.ddnsType);
    editor.commit();

    startLoginThread();
  }

  /**
   * Shows a progress dialog that cannot be cancelled, waits for any earlier worker through
   * waitLoginThread, then starts a new one. The worker asks DeviceLoginHelper to fill devices and
   * stores each returned device that is not already known.
   */
  private void startLoginThread() {
    this.loginProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
    this.loginProgressDialog.setCancelable(false);
    // The worker keeps its own reference, so it dismisses the dialog it was given even if the
    // field is later cleared or replaced.
    final ProgressDialog dialog = this.loginProgressDialog;
    waitLoginThread();
    this.loginThread = new Thread() {
      public void run() {
        DDNSManagerActivity.this.devices.clear();

        int result = DeviceLoginHelper.getInstance().getDeviceList(DDNSManagerActivity.this.ddnsName, DDNSManagerActivity.this.ddnsPassword, DDNSManagerActivity.this.ddnsType, DDNSManagerActivity.this.devices);

        for (DeviceInfo deviceInfo : DDNSManagerActivity.this.devices) {
          // A device is skipped when type 0 already holds the same name, or the same serial number
          // stored as the address together with the same port. Either match is enough.
          if ((DeviceDao2.getInstance().existsByNameAndType(deviceInfo.getDeviceName(), 0)) || (DeviceDao2.getInstance().existsByIpPortType(deviceInfo.getSn(), String.valueOf(deviceInfo.getPort()), 0))) {
            continue;
          }
          DeviceDao2.getInstance().addNewDevice(deviceInfo, DDNSManagerActivity.this.getString(R.string.remote_chn_num), DDNSManagerActivity.this.getString(R.string.fun_alarm_out));
        }

        // The result reaches the views only through handler on the main thread, where the
        // isFinishing check applies.
        Message msg = new Message();
        msg.what = 100;
        msg.arg1 = result;
        DDNSManagerActivity.this.handler.sendMessage(msg);
        dialog.dismiss();
      }
    };
    this.loginThread.start();
  }

  /**
   * Used when the screen is opened with the "accountManger" extra set to true. The modify panel
   * then slides in from the left.
   */
  private void showModifyLayout() {
    this.loginLayout.setVisibility(View.GONE);
    this.modifyLayout.setVisibility(View.VISIBLE);
    this.modifyLayout.startAnimation(this.slideLeftAnim);
  }

  /**
   * Blocks the calling thread until the previous worker ends. If the wait is interrupted, the
   * reference is kept.
   */
  private void waitLoginThread() {
    if (this.loginThread != null)
      try {
        this.loginThread.join();
        this.loginThread = null; } catch (InterruptedException e) {
        e.printStackTrace();
      } 
  }

  /**
   * Shared by cancelAndExit and onDestroy. Both helpers check for null, so running it twice does
   * no harm.
   */
  private void cleanup()
  {
    dismissProgressDialog();
    unregisterBackReceiver();
  }
  private void dismissProgressDialog() {
    if ((this.loginProgressDialog != null) && (this.loginProgressDialog.isShowing())) {
      this.loginProgressDialog.dismiss();
      this.loginProgressDialog = null;
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * loadConfig must run before initViews, which reads ddnsName and ddnsType to fill the fields and
   * pick the spinner position.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    CommonUtils3.initAppConfig(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ddns_manager);
    loadConfig();
    initViews();
    registerBackReceiver();

    boolean accountModify = false;
    // Without extras accountModify stays false and the login panel that initViews showed remains.
    if (getIntent().getExtras() != null)
      accountModify = getIntent().getExtras().getBoolean("accountManger", false);
    if (accountModify)
      showModifyLayout();
  }

  protected void onDestroy()
  {
    cleanup();
    super.onDestroy();
  }

  /**
   * The back key is consumed and goes through cancelAndExit, so the worker and the receiver are
   * released before finishing.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      cancelAndExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Clears the username error and the focus of both fields when the screen leaves the foreground.
   */
  protected void onPause()
  {
    this.usernameEdit.setError(null);
    this.usernameEdit.clearFocus();
    this.passwordEdit.clearFocus();
    super.onPause();
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  /**
   * While it is registered, any "back" broadcast closes this screen through cancelAndExit.
   */
  private class BackReceiver extends BroadcastReceiver
  {
    private BackReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("back"))
        DDNSManagerActivity.this.cancelAndExit();
    }
  }
}
