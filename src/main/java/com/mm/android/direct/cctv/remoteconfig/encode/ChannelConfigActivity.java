/*
 * Edits the video encoding settings of one device channel, for either its main or its sub stream.
 * Values come from the ChannelConfigManager singleton: loadData reads the current encode info
 * (CFG_ENCODE_INFO) and the allowed options (EncodeConfig), and later reloads arrive through
 * onEncodeInfoReceived. refreshView copies the shown stream's values into the widgets and index
 * fields, clamping them to the allowed options. Choices made in chooser activities come back
 * through onActivityResult. Encode mode, resolution and frame rate changes wait for a manager
 * callback; other edits only update the manager. Saving validates bitrate and name, then calls
 * saveConfig, and onSaveResult reports the outcome.
 */
package com.mm.android.direct.cctv.remoteconfig.encode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;
import com.mm.encode.EncodeStreamConfig;
import com.mm.encode.EncodeOptions;
import com.mm.encode.ResolutionFormatter;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChannelConfigActivity extends BaseActivity implements
		ChannelConfigManager.EncodeConfigListener,
		View.OnClickListener {
	private View channelLabel;
	private TextView channelText;
	private EditText channelNameText;
	private TextView mainTab;
	private TextView subTab;
	private View encodeModeLabel;
	private TextView encodeModeText;
	private ImageView videoEnableButton;
	private ImageView audioEnableButton;
	private View resolutionLabel;
	private TextView resolutionText;
	private View framerateLabel;
	private TextView framerateText;
	private View bitrateControlLabel;
	private TextView bitrateControlText;
	private View qualityLabel;
	private TextView qualityText;
	private View bitrateLabel;
	private EditText bitrateText;
	private View videoEnableLabel;
	/**
	 * Positions of the shown values within encodeModes, resolutions, framerates,
	 * bitrateControlTypes and qualities; openOptionSpinner passes them as the preselected item.
	 */
	private int encodeModeIndex;
	private int resolutionIndex;
	private int framerateIndex;
	private int bitrateControlIndex;
	private int qualityIndex;

	private DeviceInfo device;
	/**
	 * Position in channelNames and channelLabels. It is set from the "chooseChannel" extra or from
	 * the channel chooser's result.
	 */
	private int channelIndex = 0;
	/**
	 * Says which stream the widgets show. refreshView sets it, switchStream flips it, and it
	 * selects the stream in every manager setter call.
	 */
	private boolean mainStream = false;
	/**
	 * Set when a save starts so further save taps are ignored until onSaveResult clears it.
	 */
	private boolean saving = false;
	/**
	 * Holds the current stream settings. When it is null, no config is loaded, and most handlers
	 * return early.
	 */
	private CFG_ENCODE_INFO encodeInfo;
	/**
	 * Holds per-stream option lists, the maximum frame rate and the bitrate limits that
	 * refreshView and validateBitrate check against.
	 */
	private EncodeConfig encodeConfig;

	private List<String> channelNames;
	/**
	 * Display labels kept parallel to channelNames, numbered from " 01".
	 */
	private List<String> channelLabels = new ArrayList<String>();
	private List<String> resolutions = new ArrayList<String>();
	/**
	 * Holds 1 to the stream's maxFrameRate, so the value at index i is i + 1.
	 */
	private List<Integer> framerates = new ArrayList<Integer>();
	private List<String> encodeModes = new ArrayList<String>();
	private List<String> bitrateControlTypes = new ArrayList<String>();
	private List<String> qualities = new ArrayList<String>();

	private void loadData() {
		final int deviceId = getIntent().getIntExtra("deviceId", -1);
		device = DeviceDao2.getInstance().getDeviceById(deviceId);
		if (null == device) {
			return;
		}

		encodeInfo = ChannelConfigManager.getInstance().getEncodeInfo();
		encodeConfig = ChannelConfigManager.getInstance().getEncodeConfig();
		channelNames = getIntent().getStringArrayListExtra("channelNames");
		if (null == channelNames) {
			return;
		}
		// Names passed in the intent are written to the channel store first. refreshChannelNames
		// then reads them back, so the names and labels come from the same source.
		if (channelNames.size() > 0) {
			ChannelDao2.getInstance().syncChannelNames(device.getId(), channelNames.toArray(new String[channelNames.size()]));
		}

		refreshChannelNames();

		bitrateControlTypes = Arrays.asList(getResources().getStringArray(
				R.array.remote_chn_bit_rate_type));
		qualities = Arrays.asList(getResources().getStringArray(
				R.array.remote_img_quality));

		// Falls back to 0 when the caller chose no channel.
		channelIndex = getIntent().getIntExtra("chooseChannel", 0);
	}

	private void initViews() {
		final TextView deviceNameText = (TextView) findViewById(R.id.title_center);
		deviceNameText.setText(device.getDeviceName());

		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		backButton.setOnClickListener(this);

		ImageView configSaveButton = (ImageView) findViewById(R.id.title_right_image);
		configSaveButton.setBackgroundResource(R.drawable.title_save_btn);
		configSaveButton.setVisibility(View.VISIBLE);
		configSaveButton.setOnClickListener(this);

		channelLabel = findViewById(R.id.channel_lable);
		channelText = (TextView) findViewById(R.id.channel_text);
		channelNameText = (EditText) findViewById(R.id.channel_name_text);
		channelNameText.clearFocus();

		mainTab = (TextView) findViewById(R.id.tab_main);
		subTab = (TextView) findViewById(R.id.tab_sub);
		encodeModeLabel = findViewById(R.id.encode_mode_lable);
		encodeModeText = (TextView) findViewById(R.id.encode_mode_text);
		videoEnableButton = (ImageView) findViewById(R.id.video_enable_btn);
		audioEnableButton = (ImageView) findViewById(R.id.audio_enable_btn);
		resolutionLabel = findViewById(R.id.resolution_lable);
		resolutionText = (TextView) findViewById(R.id.resolution_text);
		framerateLabel = findViewById(R.id.framerate_lable);
		framerateText = (TextView) findViewById(R.id.framerate_text);
		bitrateControlLabel = findViewById(R.id.bitrate_control_lable);
		bitrateControlText = (TextView) findViewById(R.id.bitrate_control_text);
		qualityLabel = findViewById(R.id.quality_lable);
		qualityText = (TextView) findViewById(R.id.quality_text);
		bitrateLabel = findViewById(R.id.bitrate_lable);
		bitrateText = (EditText) findViewById(R.id.bitrate_text);
		videoEnableLabel = findViewById(R.id.video_enable_lable);

		channelLabel.setOnClickListener(this);
		mainTab.setOnClickListener(this);
		subTab.setOnClickListener(this);
		encodeModeLabel.setOnClickListener(this);
		videoEnableButton.setOnClickListener(this);
		audioEnableButton.setOnClickListener(this);
		resolutionLabel.setOnClickListener(this);
		framerateLabel.setOnClickListener(this);
		bitrateControlLabel.setOnClickListener(this);
		qualityLabel.setOnClickListener(this);

		// Starts on the sub stream, which matches the initial false value of mainStream.
		refreshView(false, 0);
	}

	private void exitActivity() {
		// Clears the manager's loaded state before leaving, whether exit comes from the back
		// button or the back key.
		ChannelConfigManager.getInstance().release();
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void setQualityVisible(boolean bVisible) {
		qualityLabel.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}

	private void refreshView(boolean mainStreamSelected, int channel) {
		if (null == encodeInfo) {
			clearConfig();
			return;
		}
		// Only entry 0 of each stream array is shown or edited, for both encodeInfo and
		// encodeConfig.
		channelText.setText(channelLabels.get(channelIndex));
		channelNameText.setText(channelNames.get(channelIndex));
		CFG_VIDEOENC_OPT currentStream = null;
		EncodeStreamConfig currentStreamConfig = null;

		if (mainStreamSelected) {
			videoEnableLabel.setVisibility(View.GONE);
			currentStream = encodeInfo.stuMainStream[0];
			currentStreamConfig = encodeConfig.mainStreams[0];
			mainTab.setSelected(true);
			subTab.setSelected(false);
			mainStream = true;
		} else {
			videoEnableLabel.setVisibility(View.VISIBLE);
			currentStream = encodeInfo.stuExtraStream[0];
			currentStreamConfig = encodeConfig.extraStreams[0];
			mainTab.setSelected(false);
			subTab.setSelected(true);
			mainStream = false;
		}

		encodeModes = (ArrayList<String>) currentStreamConfig.encodeModes;
		String encodeMode = "";
		// First matches the codec name indexed by emCompression. If that finds nothing or finds
		// "H.264", a listed H.264 profile name replaces it. emProfile counts from 1, hence the -1.
		// If neither matches, the text is empty and encodeModeIndex keeps its previous value.
		if (encodeModes
				.contains(EncodeOptions.CODEC_NAMES[currentStream.stuVideoFormat.emCompression])) {
			int index = encodeModes
					.indexOf(EncodeOptions.CODEC_NAMES[currentStream.stuVideoFormat.emCompression]);
			encodeMode = encodeModes.get(index);
			encodeModeIndex = index;
		}

		if (encodeMode.equals("") || encodeMode.equals("H.264")) {
			if (currentStream.stuVideoFormat.abProfile
					&& encodeModes
							.contains(EncodeOptions.H264_PROFILE_NAMES[currentStream.stuVideoFormat.emProfile - 1])) {
				int index = encodeModes
						.indexOf(EncodeOptions.H264_PROFILE_NAMES[currentStream.stuVideoFormat.emProfile - 1]);
				encodeMode = encodeModes.get(index);
				encodeModeIndex = index;
			}
		}
		encodeModeText.setText(encodeMode);

		videoEnableButton.setSelected(currentStream.bVideoEnable);
		// Audio cannot be on without video, so it is cleared and locked. toggleVideoEnable applies
		// the same rule.
		if (!currentStream.bVideoEnable) {
			audioEnableButton.setSelected(false);
			audioEnableButton.setEnabled(false);
		} else {
			audioEnableButton.setSelected(currentStream.bAudioEnable);
			audioEnableButton.setEnabled(true);
		}

		resolutions = currentStreamConfig.resolutions;
		String imageSize = ResolutionFormatter.formatResolution(currentStream.stuVideoFormat.nWidth, currentStream.stuVideoFormat.nHeight);
		// Falls back to the first allowed resolution when the formatted current size is not
		// listed.
		resolutionIndex = 0;
		for (int i = 0; i < resolutions.size(); i++) {
			if (resolutions.get(i).equals(imageSize)) {
				resolutionIndex = i;
				break;
			}
		}
		resolutionText.setText(resolutions.get(resolutionIndex));

		// Rebuilds the list as 1..maxFrameRate. With a maximum of 25 and a current rate of 30, the
		// rate is clamped to 25 and framerateIndex becomes 24.
		framerates.clear();
		int maxFrame = currentStreamConfig.maxFrameRate;
		for (int i = 1; i <= maxFrame; i++) {
			framerates.add(i);
		}

		int frame = (int) currentStream.stuVideoFormat.nFrameRate;
		frame = frame <= maxFrame ? frame : maxFrame;
		framerateIndex = frame - 1;
		framerateText.setText(String.valueOf(frame));

		bitrateControlIndex = currentStream.stuVideoFormat.emBitRateControl;
		// MJPEG offers only the first bitrate control type, and its index is forced to 0. Index 0
		// also hides the quality row, as setBitrateControl does.
		if (encodeMode.equals("MJPEG")) {
			setQualityVisible(false);
			bitrateControlTypes = Arrays
					.asList(new String[] { getResources()
							.getStringArray(R.array.remote_chn_bit_rate_type)[0] });
			bitrateControlIndex = 0;
		} else {
			setQualityVisible(true);
			bitrateControlTypes = Arrays.asList(getResources().getStringArray(
					R.array.remote_chn_bit_rate_type));
		}

		if (bitrateControlIndex == 0) {
			setQualityVisible(false);
		}
		bitrateControlText.setText(bitrateControlTypes.get(bitrateControlIndex));

		// emImageQuality counts from 1. The resulting index is clamped into the qualities list: 0
		// becomes -1 and then 0, and 9 with six entries becomes 5.
		int quality = currentStream.stuVideoFormat.emImageQuality - 1;
		qualityIndex = quality;
		if (quality > qualities.size() - 1) quality = qualities.size() - 1;
		if (quality < 0) quality = 0;
		qualityIndex = quality;
		qualityText.setText(qualities.get(quality));

		// Clamps the bitrate into the stream's range. With limits 32 and 4096, a current value of
		// 8192 is shown as 4096.
		int bitRate = currentStream.stuVideoFormat.nBitRate;
		int min = currentStreamConfig.minBitRate;
		int max = currentStreamConfig.maxBitRate;
		bitRate = bitRate >= min ? bitRate : min;
		bitRate = bitRate <= max ? bitRate : max;
		bitrateText.setText(String.valueOf(bitRate));
	}

	/**
	 * Returns true only for an accepted bitrate, and then stores it in the manager for the shown
	 * stream. An empty field shows a toast and returns false. Missing config returns false
	 * silently. A non-numeric entry shows error message 20001.
	 */
	private boolean validateBitrate(Boolean enabledMainStream) {
		String errorInfo = "";

		if (bitrateText.getText().toString() == null
				|| bitrateText.getText().toString().trim().length() <= 0) {
			errorInfo = getString(R.string.remote_chn_bit_rate_not_null);
		} else {
			if (null == encodeConfig) {
				return false;
			}
			if (null == encodeInfo) {
				return false;
			}

			EncodeStreamConfig currentConfig = null;

			if (enabledMainStream) {
				currentConfig = encodeConfig.mainStreams[0];
			} else {
				currentConfig = encodeConfig.extraStreams[0];
			}

			// A hidden bitrate row skips the range check and stores nothing.
			if (bitrateLabel.getVisibility() == View.GONE) {
				return true;
			}

			try {
				int bitrate = Integer
						.valueOf(bitrateText.getText().toString().trim());
				int min = currentConfig.minBitRate;
				int max = currentConfig.maxBitRate;
				String bitrateInfo = getString(R.string.remote_chn_bit_rate_range)
						+ " " + min + "~" + max;
				// Both limits are inclusive. An out-of-range value shows the allowed range and
				// returns focus to the field.
				if (bitrate <= max && bitrate >= min) {
					ChannelConfigManager.getInstance().setBitrate(mainStream, bitrate);
					return true;
				} else {
					showToast(bitrateInfo);
					bitrateText.requestFocus();
					return false;
				}
			} catch (Exception e) {
				errorInfo = ErrorMessageUtils.getErrorMessage(20001,
						ChannelConfigActivity.this);
			}
		}
		showToast(errorInfo);
		bitrateText.requestFocus();
		return false;
	}

	private void setEncodeMode(int index) {
		// The progress stays until onEncodeInfoReceived, because the manager answers this change
		// asynchronously with a new config. The same applies to setResolution and setFramerate.
		showProgress(R.string.common_msg_get_cfg, false);
		String mode = encodeModes.get(index);
		ChannelConfigManager.getInstance().setEncodeMode(device, channelIndex, mainStream, mode);
	}

	private void setResolution(int index) {
		showProgress(R.string.common_msg_get_cfg, false);
		String resolution = resolutions.get(index);
		ChannelConfigManager.getInstance().setResolution(device, channelIndex, mainStream, resolution);
	}

	private void setFramerate(int index) {
		showProgress(R.string.common_msg_get_cfg, false);
		int frame = framerates.get(index);
		ChannelConfigManager.getInstance().setFramerate(device, channelIndex, mainStream, frame);
	}

	/**
	 * Takes effect locally with no round trip. Index 0 hides the quality row.
	 */
	private void setBitrateControl(int index) {
		bitrateControlIndex = index;
		ChannelConfigManager.getInstance().setBitrateControl(mainStream, index);
		bitrateControlText.setText(bitrateControlTypes.get(index));
		setQualityVisible(index != 0);
	}

	private void setQuality(int index) {
		qualityIndex = index;
		ChannelConfigManager.getInstance().setQuality(mainStream, index);
		qualityText.setText(qualities.get(index));
	}

	private void clearConfig() {
		// Nulling encodeInfo makes the click handlers ignore input until a config loads
		// successfully.
		encodeInfo = null;
		channelNameText.setText(channelNames.get(channelIndex));
		encodeModes.clear();
		encodeModeText.setText("");
		videoEnableButton.setSelected(false);
		audioEnableButton.setSelected(false);
		resolutions.clear();
		resolutionText.setText("");
		framerates.clear();
		framerateText.setText("");
		bitrateText.setText("");
		Toast.makeText(ChannelConfigActivity.this,
				getString(R.string.common_msg_get_cfg_failed),
				Toast.LENGTH_LONG).show();
	}

	private void refreshChannelNames() {
		// Rereads names from the store and rebuilds the labels, so entry i gets number i + 1
		// formatted as two digits.
		channelNames = ChannelDao2.getInstance().getNormalChannelNames(device.getId());
		channelLabels.clear();
		for (int i = 0; i < channelNames.size(); i++) {
			String num = String.format(Locale.US, " %02d", i + 1);
			channelLabels.add(i, getString(R.string.remote_chn_num) + num);
		}
	}

	private void openChannelChooser() {
		String[] channelList = new String[channelLabels.size()];
		channelLabels.toArray(channelList);
		Intent intent = new Intent();
		intent.putExtra("type", 100);
		intent.putExtra("channelNames", channelList);
		// Request code 100 routes the chosen channel back to onActivityResult. The current index
		// is sent so the chooser can mark it.
		intent.putExtra("usefulChannel", new int[] { channelIndex });
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// App config is initialised before super.onCreate runs.
		CommonUtils3.initAppConfig(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_config);
		// Must precede initViews, which reads device, the name lists and encodeInfo.
		loadData();
		initViews();
	}

	/**
	 * Accepts a name that is non-empty after trimming, passes isLegalFileName, and is at most 64
	 * UTF-8 bytes. Twenty-two three-byte characters (66 bytes) fail the length check. An encoding
	 * exception is only logged, and the name passes.
	 */
	private boolean validateName() {
		if (channelNameText.getText().toString() == null
				|| channelNameText.getText().toString().trim().length() <= 0) {
			onSpeedChanged(R.string.remote_chn_chn_name_null);
			channelNameText.requestFocus();
			return false;
		}

		try {
			if (!CommonUtils3.isLegalFileName(channelNameText.getText().toString())) {
				onSpeedChanged(R.string.common_name_invalid);
				channelNameText.requestFocus();
				return false;
			}
			if (channelNameText.getText().toString().trim().getBytes("utf-8").length > 64) {
				onSpeedChanged(R.string.remote_chn_chn_name_too_long);
				channelNameText.requestFocus();
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void openOptionSpinner(int labelId) {
		if (null == encodeInfo) return;
		// the event id tells onActivityResult which option list was shown
		int eventId = 0;
		ArrayList<String> itemTitles = new ArrayList<String>();
		ArrayList<Integer> itemSelectedIds = new ArrayList<Integer>();
		switch (labelId) {
		case R.id.encode_mode_lable:
			itemSelectedIds.add(encodeModeIndex);
			itemTitles.addAll(encodeModes);
			eventId = 108;
			break;
		case R.id.resolution_lable:
			itemSelectedIds.add(resolutionIndex);
			itemTitles.addAll(resolutions);
			eventId = 110;
			break;
		case R.id.framerate_lable:
			itemSelectedIds.add(framerateIndex);
			// Frame rates are turned into strings for the titles; they keep the same order, so the
			// selected index maps straight back into framerates.
			ArrayList<String> fixtureFrames = new ArrayList<String>();
			for (Integer frame : framerates) {
				fixtureFrames.add(String.valueOf(frame));
			}
			itemTitles.addAll(fixtureFrames);
			eventId = 112;
			break;
		case R.id.bitrate_control_lable:
			itemSelectedIds.add(bitrateControlIndex);
			itemTitles.addAll(bitrateControlTypes);
			eventId = 114;
			break;
		case R.id.quality_lable:
			itemSelectedIds.add(qualityIndex);
			itemTitles.addAll(qualities);
			eventId = 116;
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("item_titles", itemTitles);
		intent.putIntegerArrayListExtra("item_selected_ids", itemSelectedIds);
		intent.putExtra("eventId", eventId);
		intent.setClass(this, CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			showProgress(R.string.common_msg_get_cfg, false);
			// The new channel's names are reread and its encode config is requested.
			// onEncodeInfoReceived dismisses the progress shown here.
			channelIndex = data.getIntExtra("channelNum", 0);
			refreshChannelNames();
			channelText.setText(channelLabels.get(channelIndex));
			channelNameText.setText(channelNames.get(channelIndex));
			ChannelConfigManager.getInstance().loadEncodeConfig(device, channelIndex);
		} else if (requestCode == 118 && resultCode == RESULT_OK) {
			int eventId = data.getIntExtra("eventId", 0);
			ArrayList<Integer> selectedIds = data
					.getIntegerArrayListExtra("item_selected_ids");
			// Only the first selected index is used; it is an index into the list that was shown.
			int selectedId = selectedIds.get(0);
			switch (eventId) {
			case 108:
				setEncodeMode(selectedId);
				break;
			case 110:
				setResolution(selectedId);
				break;
			case 112:
				setFramerate(selectedId);
				break;
			case 114:
				setBitrateControl(selectedId);
				break;
			case 116:
				setQuality(selectedId);
				break;
			}
		}
	}

	private void switchStream() {
		if (null == encodeInfo) return;
		channelNames.add(channelIndex, channelNameText.getText().toString().trim());
		// The bitrate typed for the stream being left is validated and stored before switching. If
		// it is invalid, the view stays on that stream.
		if (!validateBitrate(mainStream)) {
			return;
		}
		mainStream = !mainStream;
		refreshView(mainStream, channelIndex);
	}

	private void toggleVideoEnable() {
		if (null == encodeInfo) return;
		// The new state is the opposite of the button's selection. Turning video off also clears
		// and locks audio.
		boolean bEnabled = !videoEnableButton.isSelected();
		videoEnableButton.setSelected(bEnabled);
		if (!bEnabled) {
			audioEnableButton.setSelected(false);
			audioEnableButton.setEnabled(false);
		} else {
			audioEnableButton.setEnabled(true);
		}
		ChannelConfigManager.getInstance().setVideoEnable(mainStream, bEnabled);
	}

	private void toggleAudioEnable() {
		if (null == encodeInfo) return;
		boolean bEnabled = !audioEnableButton.isSelected();
		audioEnableButton.setSelected(bEnabled);
		ChannelConfigManager.getInstance().setAudioEnable(mainStream, bEnabled);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.title_left_image:
				exitActivity();
				break;
			case R.id.title_right_image:
				// Ignores taps while a save is pending, or while no config is loaded.
				if (saving) {
					return;
				}
				if (encodeInfo == null) return;
				if (!validateBitrate(mainStream)) {
					return;
				}
				if (!validateName()) {
					return;
				}

				saving = true;
				showProgress(R.string.common_msg_save_cfg, false);
				ChannelConfigManager.getInstance().saveConfig(device, channelIndex, channelNameText
						.getText().toString().trim(), encodeInfo);
				break;
			case R.id.channel_lable:
				openChannelChooser();
				break;
			case R.id.tab_sub:
			case R.id.tab_main:
				// Acts only when the tapped tab differs from the stream being shown.
				if ((id == R.id.tab_main) != mainStream) {
					switchStream();
				}
				break;
			case R.id.encode_mode_lable:
			case R.id.resolution_lable:
			case R.id.framerate_lable:
			case R.id.bitrate_control_lable:
			case R.id.quality_lable:
				openOptionSpinner(id);
				break;
			case R.id.video_enable_btn:
				toggleVideoEnable();
				break;
			case R.id.audio_enable_btn:
				toggleAudioEnable();
				break;
		}
	}

	@Override
	public void onEncodeInfoReceived(int error, CFG_ENCODE_INFO encodeInfo,
			EncodeConfig encodeConfig, ConfigResult configResult) {
		// A callback arriving while the activity closes only dismisses the progress.
		if (isFinishing()) {
			dismissProgress();
			return;
		}
		// Both fields are replaced even on error. clearConfig then nulls encodeInfo again.
		this.encodeInfo = encodeInfo;
		this.encodeConfig = encodeConfig;
		if (error == 0) {
			refreshView(mainStream, channelIndex);
		} else {
			clearConfig();
			showToast(ErrorMessageUtils.getErrorMessage(20003,
					ChannelConfigActivity.this));
		}

		dismissProgress();
	}

	/**
	 * No action is taken for this callback.
	 */
	@Override
	public void onEncodeInfoListReceived(int error, CFG_ENCODE_INFO encodeInfo,
			EncodeConfig encodeConfig, ConfigResult configResult, ArrayList<String> alDics) {
		
	}
	

	@Override
	public void onSaveResult(int error) {
		// The progress is dismissed before the finishing check, so it also closes when the
		// activity is leaving.
		dismissProgress();
		if (isFinishing()) {
			return;
		}
		if (error == 0) {
			// After a successful save the name is also stored locally, and the labels are rebuilt.
			ChannelDao2.getInstance().updateChannelName(
					channelNameText.getText().toString().trim(),
					device.getId(), channelIndex);
			refreshChannelNames();
			onSpeedChanged(R.string.common_msg_save_cfg_success);
		} else {
			String noPermissionDesc = getString(R.string.common_msg_no_permission) + ",";
			// Only this error code keeps the permission prefix and adds message 20003. Every other
			// code shows message 20004 alone.
			if (error == -2147483623) {
				noPermissionDesc += ErrorMessageUtils.getErrorMessage(20003,
						ChannelConfigActivity.this);
			} else {
				noPermissionDesc = ErrorMessageUtils.getErrorMessage(20004,
						ChannelConfigActivity.this);
			}
			showToast(noPermissionDesc);
		}

		// Re-enables saving after either result. It is not reached when the activity is finishing.
		saving = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same exit path as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onEventReceived(int eventId) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so manager callbacks reach this instance.
		ChannelConfigManager.getInstance().setListener(this);
	}
}
