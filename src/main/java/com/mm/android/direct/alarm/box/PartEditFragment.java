/*
 * Edits one alarm part of an alarm box: its name, its enabled state and, for most types, a linked
 * video channel, plus deletion and smart-lock key management. onCreate reads the part and its box
 * before initViews fills the form, and for types other than 5 it asks the box for the alarm-input
 * config that sets the toggle. Tapping the toggle fetches the channel's Alarm config and writes it
 * back flipped when needed. Other buttons save to AlarmPartDao, open link, key or preview screens,
 * or remove the part. partInfo, device and channelId are shared across all these paths.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceDao2;
import com.mm.device.MessageDao;
import com.mm.device.PartStatus;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.devicetask.AlarmSubscribeTask;
import com.mm.devicetask.RemoveWirelessDeviceTask;
import com.mm.devicetask.SmartLockInfoGetTask;

/**
 * Implements the callbacks of the tasks it starts, so each result arrives on this instance and
 * updates the same partInfo and form.
 */
public class PartEditFragment extends BaseFragment implements View.OnClickListener, RemoveWirelessDeviceTask.RemoveWirelessDeviceListener,
        SmartLockInfoGetTask.SmartLockInfoGetListener, AlarmSubscribeTask.AlarmSubscribeListener, ConfigDispatcher.ConfigDispatchListener {
    private AlarmPart partInfo;
    private DeviceInfo device;

    private LinearLayout linkLayout;
    private ImageView alarmEnableImage;
    private EditText nameEdit;
    private EditText snEdit;
    private TextView linkDeviceValue;
    private TextView linkDevicePreview;
    private TextView deleteText;
    private RelativeLayout linkDeviceRow;
    private LinearLayout keyManagerLayout;
    private View snRow;
    /**
     * Id of the linked channel, where 0 means no link. It starts from the part, is replaced by the
     * link picker's result, and is written into partInfo on save or preview.
     */
    private int channelId = 0;


    /**
     * Runs from onCreate, before onCreateView, because initViews and the title bar read partInfo
     * and device. The box is looked up by passing the part's box serial number to getDeviceByIp.
     */
    private void loadArguments() {
        partInfo = (AlarmPart) getArguments().getSerializable("alarmPartInfo");
        device = DeviceDao2.getInstance().getDeviceByIp(partInfo.getBoxSn());
    }

    private void initViews(View contentView) {
        initTitleBar(contentView);

        alarmEnableImage = (ImageView) contentView.findViewById(R.id.part_edit_alarm_enable);
        linkLayout = (LinearLayout) contentView.findViewById(R.id.set_link_layout);
        nameEdit = (EditText) contentView.findViewById(R.id.part_edit_name);
        snEdit = (EditText) contentView.findViewById(R.id.part_edit_sn);
        linkDeviceValue = (TextView) contentView.findViewById(R.id.part_edit_link_device_value);
        linkDevicePreview = (TextView) contentView.findViewById(R.id.part_edit_link_device_preview);
        deleteText = (TextView) contentView.findViewById(R.id.part_edit_delete);
        linkDeviceRow = (RelativeLayout) contentView.findViewById(R.id.link_device_row);
        keyManagerLayout = (LinearLayout) contentView.findViewById(R.id.set_key_manager_layout);
        snRow = contentView.findViewById(R.id.sn_row);

        nameEdit.setText(partInfo.getName());
        snEdit.setText(partInfo.getSerialNumber());
        alarmEnableImage.setSelected(partInfo.isEnabled());
        // Type 5 hides linking and preview and labels deletion as removing an alarm. Other types
        // show both, are labelled as detectors, and request the channel's alarm-input config, so
        // the callback that receives a CFG_ALARMIN_INFO can set the toggle from the bell flag.
        if (partInfo.getType() == 5) {
            linkLayout.setVisibility(View.GONE);
            linkDevicePreview.setVisibility(View.GONE);
            deleteText.setText(getResources().getString(R.string.common_title_del)
                    + getResources().getString(R.string.part_detail_alarm));
        } else {
            linkLayout.setVisibility(View.VISIBLE);
            linkDevicePreview.setVisibility(View.VISIBLE);
            deleteText.setText(getResources().getString(R.string.common_title_del)
                    + getResources().getString(R.string.part_detail_detector));
            CFG_ALARMIN_INFO configInfo = new CFG_ALARMIN_INFO();
            AlarmSubscribeTask parter = new AlarmSubscribeTask(device, partInfo.getChannelNo(), configInfo, this);
            parter.execute();
        }
        if (partInfo.getType() == 8) {
            keyManagerLayout.setVisibility(View.VISIBLE);
        } else {
            keyManagerLayout.setVisibility(View.GONE);
        }
        // Type 9 parts show no serial number row and cannot be deleted from here.
        if (partInfo.getType() == 9) {
            snRow.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        } else {
            snRow.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
        }
        // The link label prefers the channel's serial from ChannelDao2. If ChannelDao2 has no
        // entry, it uses the channel name the activity kept in fragmentTag from an earlier pick,
        // and otherwise the no-link text.
        if (partInfo.getChannelId() != 0) {
            channelId = partInfo.getChannelId();
            PartStatus part = ChannelDao2.getInstance().getChannelById(channelId);
            if (part != null) {
                linkDeviceValue.setText(part.getSn());
            } else {
                if (!"".equals((((PartDetailActivity) getActivity()).fragmentTag))) {
                    linkDeviceValue.setText(((PartDetailActivity) getActivity()).fragmentTag);
                } else {
                    linkDeviceValue.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
                }
            }
        } else {
            linkDeviceValue.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
        }
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());//输入光标移至文字后面
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error once the trimmed name is non-empty; an empty name keeps its
                // error until validateName runs again on save.
                int length = nameEdit.getText().toString().trim().length();
                if (length > 0) {
                    nameEdit.setError(null);
                }
            }
        });
        keyManagerLayout.setOnClickListener(this);
        linkDeviceRow.setOnClickListener(this);
        alarmEnableImage.setOnClickListener(this);
        linkDevicePreview.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    private void initTitleBar(View contentView) {
        ImageView backImage = (ImageView) contentView.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        backImage.setOnClickListener(this);

        TextView title = (TextView) contentView.findViewById(R.id.title_center);
        title.setText(getPartTypeName(partInfo.getType()));

        ImageView saveImage = (ImageView) contentView.findViewById(R.id.title_right_image);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setVisibility(View.VISIBLE);
        saveImage.setOnClickListener(this);
    }

    /**
     * Runs on save. An empty trimmed name, or one that CommonUtils3.isLegalFileName rejects, sets
     * an error on the field, moves focus there and stops the save. For example, "   " trims to
     * length 0 and gets the empty-name message.
     */
    private boolean validateName() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setError(getString(R.string.dev_msg_name_null));
            nameEdit.requestFocus();
            return false;
        }
        if (!CommonUtils3.isLegalFileName(nameEdit.getText().toString().trim())) {
            nameEdit.setError(getString(R.string.common_name_invalid));
            nameEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Gives the title text for a part type. Types without a case, such as 7 or 10, return an empty
     * title before any resource lookup, so resource id 0 is never requested.
     */
    private String getPartTypeName(int type) {
        int resId = 0;
        switch (type) {
            case 9:
                resId = R.string.part_detail_detect_area;
                break;
            case 0:
                resId = R.string.part_detail_red;
                break;
            case 3:
                resId = R.string.part_detail_remotecontrol;
                break;
            case 4:
                resId = R.string.part_detail_magnetomer;
                break;
            case 5:
                resId = R.string.part_detail_alarm;
                break;
            case 6:
                resId = R.string.part_detail_curtain_sensor;
                break;
            case 8:
                resId = R.string.part_detail_smartlock;
                break;

            default:
                return "";
        }
        return MyApplication.getInstance().getResources().getString(resId);
    }

    @Override
    public void onSetNewConfigResult(int error) {
        dismissProgress();
        if (error != 0) {
            showToast(ErrorMessageUtils.getErrorMessage(error, getActivity()));
            return;
        }
        alarmEnableImage.setSelected(!pendingEnable);
        partInfo.setEnabled(!pendingEnable);
        AlarmPartDao.getInstance().updatePart(partInfo);
        showToastResource(R.string.common_msg_save_cfg_success);
    }

    /**
     * Selected state of the enable toggle at the moment it was tapped; the requested state is
     * always its negation. It carries the request from onClick to both ConfigDispatcher callbacks.
     */
    private boolean pendingEnable = false;

    @Override
    public void onGetConfigResult(int error, int type, Object data) {
        if (error != 0) {
            dismissProgress();
            showToast(ErrorMessageUtils.getErrorMessage(error, getActivity()));
            return;
        }
        if (!(data instanceof CFG_ALARMIN_INFO)) {
            dismissProgress();
            showToastResource(R.string.common_connect_failed);
            return;
        }
        CFG_ALARMIN_INFO info = (CFG_ALARMIN_INFO) data;
        // If the box's bell flag still equals the old state, the flag is flipped and sent back,
        // and the progress dialog stays up until onSetNewConfigResult. Otherwise the box already
        // holds the requested value and only local state changes. Example: the toggle is selected,
        // so pendingEnable is true; the box reports bAlarmBellEn true; the flag is set to false
        // and sent, and on success the toggle shows unselected.
        if (pendingEnable == info.stuEventHandler.bAlarmBellEn) {
            info.stuEventHandler.bAlarmBellEn = !pendingEnable;
            ConfigDispatcher.getInstance().setNewConfig(device, partInfo.getChannelNo(), "Alarm", info);
        } else {
            dismissProgress();
            alarmEnableImage.setSelected(!pendingEnable);
            partInfo.setEnabled(!pendingEnable);
            AlarmPartDao.getInstance().updatePart(partInfo);
            showToastResource(R.string.common_msg_save_cfg_success);
        }
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    @Override
    public void onResult(int error, NET_OUT_GET_SMART_LOCK_REGISTER_INFO netOutGetParam) {
        dismissProgress();
        // SmartLockInfoGetTask answers 1 on success.
        if (error != 1) {
            showToast(ErrorMessageUtils.getErrorMessage(error, getActivity()));
            return;
        }
        // Opens key management with the fetched registration info, the box and the lock's serial
        // number.
        Intent intent = new Intent();
        intent.setClass(getActivity(), KeyManagerActivity.class);
        intent.putExtra("outGetParam", netOutGetParam);
        intent.putExtra("device", device);
        intent.putExtra("partSN", partInfo.getSerialNumber());
        startActivity(intent);
    }

    @Override
    public void onResult(int error) {
        dismissProgress();
        if (error == 0) {
            AlarmPartDao.getInstance().deletePart(partInfo.getSerialNumber().trim(), partInfo.getBoxSn().trim());
            MessageDao.getInstance().deleteBySnAndChannel(partInfo.getBoxSn().trim(), partInfo.getChannelNo());
            getActivity().setResult(152);
            getActivity().finish();
        } else {
            showToast(getResources().getString(R.string.part_detail_del_part_failed));
        }
    }

    @Override
    public void onResult(int error, Object object) {
        // A non-zero error or data of another type is ignored, leaving the toggle as initViews set
        // it from the part.
        if (error == 0) {
            if (object instanceof CFG_ALARMIN_INFO) {
                CFG_ALARMIN_INFO configInfo = (CFG_ALARMIN_INFO) object;
                alarmEnableImage.setSelected(configInfo.stuEventHandler.bAlarmBellEn);
                partInfo.setEnabled(configInfo.stuEventHandler.bAlarmBellEn);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils3.isFastTap flags are ignored for every button.
        if (CommonUtils3.isFastTap()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_left_image:
                getActivity().finish();
                break;
            case R.id.title_right_image:
                if (!validateName()) {
                    return;
                }
                partInfo.setName(nameEdit.getText().toString().trim());
                // For type 5, whose link row is hidden, the stored enabled flag and channel id are
                // left as they are; only the name is saved.
                if (partInfo.getType() != 5) {
                    partInfo.setEnabled(alarmEnableImage.isSelected());
                    partInfo.setChannelId(channelId);
                }
                AlarmPartDao.getInstance().updatePart(partInfo);
                showToast(getResources().getString(R.string.emap_save_success));
                getActivity().finish();
                break;
            case R.id.part_edit_alarm_enable:
                // The toggle is not flipped yet: its current state is remembered and the change is
                // shown only after the box confirms. The listener must be set before getConfig so
                // the result reaches this fragment.
                pendingEnable = v.isSelected();
                showProgress(R.string.common_msg_connecting, false);
                CFG_ALARMIN_INFO configInfo = new CFG_ALARMIN_INFO();
                ConfigDispatcher.getInstance().setListener(this);
                ConfigDispatcher.getInstance().getConfig(device, partInfo.getChannelNo(), "Alarm", configInfo);
                break;
            case R.id.link_device_row:
                Intent intent = new Intent(getActivity(), LinkDeviceListActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("channelID", channelId);
                // onActivityResult does not check request code 1, so any result delivered to this
                // fragment rewrites the link.
                startActivityForResult(intent, 1);
                break;
            case R.id.set_key_manager_layout:
                showProgress(R.string.common_msg_get_cfg, false);
                SmartLockInfoGetTask task = new SmartLockInfoGetTask(device, this, partInfo.getSerialNumber());
                task.execute();
                break;
            case R.id.part_edit_link_device_preview:
                if (channelId == 0) {
                    showToast(getResources().getString(R.string.part_detail_select_link_device));
                    return;
                }
                // Before leaving, the name (untrimmed here, unlike on save), the toggle and the
                // link are copied into partInfo and handed to PartDetailActivity as fragment
                // arguments.
                PartDetailActivity activity = (PartDetailActivity) getActivity();
                partInfo.setName(nameEdit.getText().toString());
                partInfo.setEnabled(alarmEnableImage.isSelected());
                partInfo.setChannelId(channelId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", partInfo);
                activity.setFragmentArguments(bundle);
                DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);

                BaseFragment fragment;
                // The linked channel's device decides the preview: group 0 opens live preview by
                // channel id, and group 1 opens door preview by device id. An unknown device or
                // any other group does nothing, though partInfo has already been updated.
                if (deviceInfo != null && deviceInfo.getGroupId() == 0) {
                    fragment = new LivePreviewFragment();
                    bundle = new Bundle();
                    bundle.putInt("channel_id", channelId);
                    bundle.putBoolean("isPushAlarmBox", true);
                    bundle.putSerializable("alarm_device", device);
                    fragment.setArguments(bundle);
                } else if (deviceInfo != null && deviceInfo.getGroupId() == 1) {
                    fragment = new DoorPreviewFragment();
                    bundle = new Bundle();
                    bundle.putInt("deviceId", deviceInfo.getId());
                    bundle.putBoolean("isPushAlarmBox", true);
                    bundle.putSerializable("alarm_device", device);
                    fragment.setArguments(bundle);
                } else {
                    return;
                }
                activity.switchFragment(fragment, deviceInfo.getGroupId());

                break;
            case R.id.part_edit_delete:
                new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.dev_msg_delete)
                        .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                showProgress(getResources().getString(R.string.common_msg_wait), false);
                                // Removal runs only after the user confirms, and the progress
                                // dialog stays up until the task reports back.
                                RemoveWirelessDeviceTask task = new RemoveWirelessDeviceTask(device, partInfo.getSerialNumber(), PartEditFragment.this);
                                task.execute();
                            }
                        })
                        .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked channel name is also stored in the activity's fragmentTag, which initViews
        // falls back to when ChannelDao2 has no entry for the id; a missing channelID extra gives
        // 0. Any other outcome, including cancelling the picker, clears the link back to the
        // no-link label and 0.
        if (resultCode == getActivity().RESULT_OK && data != null) {
            ((PartDetailActivity) getActivity()).fragmentTag = data.getStringExtra("channelName");
            linkDeviceValue.setText(data.getStringExtra("channelName"));
            channelId = data.getIntExtra("channelID", 0);
        } else {
            linkDeviceValue.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
            channelId = 0;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Sets the current error again so its message is shown again after the configuration
        // change; a null error stays cleared.
        nameEdit.setError(nameEdit.getError());
        super.onConfigurationChanged(config);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.part_edit_layout, container, false);
        initViews(contentView);
        return contentView;
    }
}
