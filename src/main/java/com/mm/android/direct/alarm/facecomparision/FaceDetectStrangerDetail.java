/*
 * Shows a face push message in one of two modes, chosen by the "FaceDetection" extra. Detection
 * mode shows a single picture, while comparison mode shows person attributes and the capture,
 * database and original pictures. bindData splits the "::" message, then sets the title, layout
 * visibility, attribute icons and texts from fixed field positions. It then starts a
 * FaceDetectTask, whose onFaceResult fills the pictures and the shared path list used by the
 * picture click handlers. When opened from a notification, the message is saved back to the
 * "pushMessage" preferences with one flag set to "1". The playback, picture and live buttons open
 * PushEventsTabActivity on the matching tab and close this screen.
 */
package com.mm.android.direct.alarm.facecomparision;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.localfile.ImageActivity;
import com.mm.android.direct.cctv.push.FaceDetectTask;
import com.mm.android.direct.cctv.push.FaceDetectTask.FaceResultListener;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

public class FaceDetectStrangerDetail extends BaseActivity implements
		FaceResultListener, OnClickListener {

	private TextView deviceName;
	private TextView state;
	private TextView time;
	private TextView similarity;
	private TextView personAge;
	private ImageView capturePic;
	private ImageView fdPic;
	private ImageView dataBasePic;
	private ImageView originalPic;
	private TextView personName;
	private ImageView manIcon;
	private View glassesIcon;
	private View smileIcon;
	private View maskIcon;
	private View beardIcon;
	// 记录设备信息
	private DeviceInfo deviceInfo;
	/**
	 * Stays -1 until the matching picture has loaded, and the click handlers ignore the picture
	 * while it is -1.
	 */
	private int captureIndex = -1;
	private int databaseIndex = -1;
	private int originalIndex = -1;
	private int recordId = -1;
	/**
	 * True when field 12 is empty or "null"; bindData sets it before the task starts.
	 */
	private boolean noOriginalPic = false;
	/**
	 * Holds only the loaded pictures, in arrival order (capture, matched, original). The list is
	 * created when the first one arrives.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Comes from the "FaceDetection" extra and decides the title, which layouts show, where the
	 * capture picture is drawn and whether similarity is shown.
	 */
	private boolean isFaceDetection;
	private View personInfoLayout;
	private View fcPicLayout;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.face_detect_stranger_detail);

		initViews();
		bindData();
	}

	private void initViews() {

		// 左上角图片的响应
		View leftImg = findViewById(R.id.title_left_image);
		leftImg.setBackgroundResource(R.drawable.title_back_btn_s);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FaceDetectStrangerDetail.this.finish();
			}
		});
		// 标题文字
		titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(getString(R.string.push_detail));

		dataBasePic = (ImageView) findViewById(R.id.dataBase_pic);
		capturePic = (ImageView) findViewById(R.id.capture_pic);
		deviceName = (TextView) findViewById(R.id.device_name);
		state = (TextView) findViewById(R.id.state);
		similarity = (TextView) findViewById(R.id.similarity);
		time = (TextView) findViewById(R.id.time);
		originalPic = (ImageView) findViewById(R.id.original_pic);
		personName = (TextView) findViewById(R.id.person_name);
		personAge = (TextView) findViewById(R.id.person_age);
		manIcon = (ImageView) findViewById(R.id.activity_face_detect_man);
		glassesIcon = findViewById(R.id.activity_face_detect_glasses);
		smileIcon = findViewById(R.id.activity_face_detect_smile);
		maskIcon = findViewById(R.id.activity_face_detect_mask);
		beardIcon = findViewById(R.id.activity_face_detect_beard);
		personInfoLayout = findViewById(R.id.person_info);
		fcPicLayout = findViewById(R.id.fc_pic);
		fdPic = (ImageView) findViewById(R.id.fd_pic);

		capturePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the viewer on the full list of loaded paths, starting at this picture, so
				// the others can be paged to.
				if (captureIndex != -1) {
					Intent intent = new Intent();
					intent.putExtra("index", captureIndex);
					intent.putExtra("paths", imagePaths);
					intent.setClass(FaceDetectStrangerDetail.this,
							ImageActivity.class);
					FaceDetectStrangerDetail.this.startActivityForResult(intent,
							0);
					FaceDetectStrangerDetail.this.overridePendingTransition(
							R.anim.activity_right, R.anim.activity_left);
				}
			}
		});

		dataBasePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (databaseIndex != -1) {
					Intent intent = new Intent();
					intent.putExtra("index", databaseIndex);
					intent.putExtra("paths", imagePaths);
					intent.setClass(FaceDetectStrangerDetail.this,
							ImageActivity.class);
					FaceDetectStrangerDetail.this.startActivityForResult(intent,
							0);
					FaceDetectStrangerDetail.this.overridePendingTransition(
							R.anim.activity_right, R.anim.activity_left);
				}
			}
		});

		originalPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (originalIndex != -1) {
					Intent intent = new Intent();
					intent.putExtra("index", originalIndex);
					intent.putExtra("paths", imagePaths);
					intent.setClass(FaceDetectStrangerDetail.this,
							ImageActivity.class);
					FaceDetectStrangerDetail.this.startActivityForResult(intent,
							0);
					FaceDetectStrangerDetail.this.overridePendingTransition(
							R.anim.activity_right, R.anim.activity_left);
				}
			}
		});

		// All three buttons share onClick, which picks the tab from the view id.
		findViewById(R.id.playback).setOnClickListener(this);
		findViewById(R.id.picture).setOnClickListener(this);
		findViewById(R.id.live).setOnClickListener(this);
	}

	private void bindData() {

		isFaceDetection = getIntent().getBooleanExtra("FaceDetection", false);
		String messageInfo = getIntent().getStringExtra("msg");
		// Fields are used by position: 1 device id, 2 channel, 4 time, 7 record id, 9 similarity,
		// 10 to 12 picture sources, 13 name, 14 device name, 17 stranger flag, and 18 to 23
		// attributes. Indexes up to 23 are read before the try, so a shorter message throws here.
		String[] infoGroup = messageInfo.split("::");

		// Detection mode hides the person info and the comparison picture block, and shows only
		// fdPic.
		titleView.setText(getString(isFaceDetection ? R.string.push_type_face_detection : R.string.push_type_face_comparison));
		personInfoLayout.setVisibility(isFaceDetection ? View.GONE : View.VISIBLE);
		fcPicLayout.setVisibility(isFaceDetection ? View.GONE : View.VISIBLE);
		fdPic.setVisibility(isFaceDetection ? View.VISIBLE : View.GONE);

		// Each attribute icon is drawn at full alpha when its field matches and at 0.25 otherwise.
		// The gender icon shows the woman image unless field 18 is "man" in any letter case. It is
		// dimmed only when field 18 is empty or "null".
		manIcon.setImageResource(!"man".equalsIgnoreCase(infoGroup[18]) ?
				R.drawable.message_body_face_contrast_woman_n : R.drawable.message_body_face_contrast_man_n);
		glassesIcon.setAlpha("WearGlasses".equalsIgnoreCase(infoGroup[20]) ? 1f : 0.25f);
		smileIcon.setAlpha("Smile".equalsIgnoreCase(infoGroup[21]) ? 1f : 0.25f);
		// Mask and beard are compared with the exact text "2", while glasses and smile are
		// compared without regard to letter case.
		maskIcon.setAlpha("2".equals(infoGroup[22]) ? 1f : 0.25f);
		beardIcon.setAlpha("2".equals(infoGroup[23]) ? 1f : 0.25f);
		manIcon.setAlpha("".equals(infoGroup[18]) || "null".equals(infoGroup[18]) ? 0.25f : 1f);

		// A failed parse or lookup only prints the error. recordId then stays -1 and the device
		// name is left unset, while the finally block still fills the rest and starts the task.
		try {
			recordId = Integer.parseInt(infoGroup[7]);
			if (ChannelDao2.getInstance().getChannel(
					Integer.valueOf(infoGroup[1]),
					Integer.valueOf(infoGroup[2])) != null) {
				deviceName.setText(infoGroup[14]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Keeps the text after the first "-", or the whole field when there is none; for
			// example "a-b" gives "b".
			String time = infoGroup[4].substring(infoGroup[4].indexOf("-") + 1);
			this.time.setText(time);
			// For a non-stranger in detection mode, neither branch runs, so the similarity view
			// keeps its layout visibility and text.
			if("1".equals(infoGroup[17]) ){//陌生人不展现相似度
				this.similarity.setVisibility(View.GONE);
			}else if(!isFaceDetection){
				this.similarity.setVisibility(View.VISIBLE);
				this.similarity.setText(infoGroup[9] + "%");
			}
			// Only the literal "null" name is replaced with the no-name text, so an empty name is
			// shown empty. An age field that is empty or "null" shows "0".
			personName.setText(infoGroup[13].equals("null") ? getString(R.string.common_no_name) : infoGroup[13]);
			personAge.setText("".equals(infoGroup[19]) || "null".equals(infoGroup[19]) ? "0" : infoGroup[19]);
			state.setText("1".equals(infoGroup[17]) ? R.string.common_stranger : R.string.common_normal);

			deviceInfo = DeviceDao2.getInstance().getDeviceById(
					Integer.valueOf(infoGroup[1]));

			// Only the flag is set here; no view visibility depends on it in this screen.
			if (!"".equals(infoGroup[12]) && !"null".equals(infoGroup[12])) {
				noOriginalPic = false;
			} else {
				noOriginalPic = true;
			}

			// No progress dialog is shown for this task, and onFaceResult dismisses none.
			FaceDetectTask task = new FaceDetectTask(deviceInfo, recordId,
					infoGroup[10], infoGroup[11], infoGroup[12],
					infoGroup[4], this);
			task.execute();
		}

		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			SharedPreferences msgSharedPreferences = getSharedPreferences(
					"pushMessage", Context.MODE_PRIVATE);

			String strRecordId = infoGroup[7];

			// && binds tighter than ||. The ninth field from the end is the flag when the type
			// contains "FaceComparision" with more than 17 fields, or is exactly "FaceDetection"
			// with more than 10. For 24 fields that is index 15. Otherwise the first "0" among the
			// second, fifth and third fields from the end becomes "1".
			if ((infoGroup[3].contains("FaceComparision")
					&& infoGroup.length > 17)
					|| infoGroup[3].equals("FaceDetection")
					&& infoGroup.length > 10) {
				if ("0".equals(infoGroup[infoGroup.length - 9])) {
					infoGroup[infoGroup.length - 9] = "1";
				}
			} else {
				if ("0".equals(infoGroup[infoGroup.length - 2])) {
					infoGroup[infoGroup.length - 2] = "1";
				} else if ("0".equals(infoGroup[infoGroup.length - 5])) {
					infoGroup[infoGroup.length - 5] = "1";
				} else if ("0".equals(infoGroup[infoGroup.length - 3])) {
					infoGroup[infoGroup.length - 3] = "1";
				}
			}

			// Rejoins the fields with "::" and removes the final separator; trailing empty fields
			// dropped by split are not restored. The result overwrites the entry stored under the
			// record id text.
			StringBuilder subszBuilder = new StringBuilder();
			for (int i = 0; i < infoGroup.length; i++) {
				subszBuilder.append(infoGroup[i]);
				subszBuilder.append("::");
			}
			subszBuilder.delete(subszBuilder.length() - 2,
					subszBuilder.length());

			String strNewMsg = subszBuilder.toString();
			SharedPreferences.Editor editor = msgSharedPreferences.edit();
			editor.putString(strRecordId, strNewMsg);
			editor.commit();
		}
	}

	@Override
	public void onFaceResult(int isCaptureReady, int isMatchReady, int isOriginalReady,
			String capturePath, String matchedPath, String originalPath) {

		// A ready flag of 0 plus a non-null path means the picture loaded. In detection mode the
		// capture is drawn into fdPic. Failure placeholders always go to capturePic and
		// dataBasePic, even when their layout is hidden.
		if (isCaptureReady == 0 && capturePath != null) {
			(isFaceDetection ? fdPic : capturePic).setImageURI(Uri.fromFile(new File(capturePath)));
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.add(capturePath);
			captureIndex = imagePaths.size() - 1;
		} else {
			capturePic.setImageResource(R.drawable.alarm_body_no_picture_n);
		}

		if (isMatchReady == 0 && matchedPath != null) {
			if(!isFaceDetection){
				dataBasePic.setImageURI(Uri.fromFile(new File(matchedPath)));
			}else{
				fdPic.setImageURI(Uri.fromFile(new File(capturePath)));
			}

			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			// The matched path is added to the list in both modes, so positions follow the same
			// order. For example, [capture, matched] gives captureIndex 0 and databaseIndex 1.
			imagePaths.add(matchedPath);
			databaseIndex = imagePaths.size() - 1;
		} else {
			dataBasePic.setImageResource(R.drawable.alarm_body_no_picture_n);
		}

		// A failed original gets no placeholder here, and this screen shows no error toast for any
		// picture.
		if (isOriginalReady == 0 && originalPath != null) {
			originalPic.setImageURI(Uri.fromFile(new File(originalPath)));
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.add(originalPath);
			originalIndex = imagePaths.size() - 1;
		}

		if (isCaptureReady == 0 && isMatchReady == 0 && isOriginalReady != 0 && !noOriginalPic) {
			return;
		}

	}

	@Override
	public void onClick(View view) {
		// Any other id keeps the default 0, the same tab as playback.
		int tab = 0;
		switch (view.getId()) {
			case R.id.picture:tab = 1;break;
			case R.id.live:tab = 2;break;
			case R.id.playback:tab = 0;break;
		}
		Intent intent = new Intent();
		// Passes the same message and linked channel numbers on. finish() removes this screen, so
		// going back skips past it.
		intent.putExtra("msg", getIntent().getStringExtra("msg"));
		intent.putExtra("pushType", tab);
		intent.putExtra("linkChannelNums", getIntent().getIntArrayExtra("linkChannelNums"));
		intent.setClass(this, PushEventsTabActivity.class);
		startActivity(intent);
		finish();
	}
}
