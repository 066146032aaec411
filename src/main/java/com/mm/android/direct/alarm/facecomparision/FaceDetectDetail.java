/*
 * Shows one face-comparison push message in detail. The "::"-separated "msg" extra is split, and
 * text views are filled from fixed field positions. A FaceDetectTask is then started, and it calls
 * back onFaceResult with local paths for the capture, matched database and original pictures.
 * onFaceResult shows each ready picture, appends its path to a shared list and remembers its
 * position, which the three picture click handlers pass to ImageActivity. When the screen is
 * opened from a notification, the message is written back to the "pushMessage" preferences with
 * one flag turned to "1". onCreate must run initViews before bindData, because bindData writes
 * into the views that initViews finds.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.cctv.localfile.ImageActivity;
import com.mm.android.direct.cctv.push.FaceDetectTask;
import com.mm.android.direct.cctv.push.FaceDetectTask.FaceResultListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

public class FaceDetectDetail extends BaseActivity implements FaceResultListener {

	private TextView deviceName;
	private TextView captureTime;
	private TextView databaseName;
	private TextView similarity;
	private TextView oriLoss;
	private ImageView capturePic;
	private ImageView dataBasePic;
	private ImageView originalPic;
	private TextView personName;
	// 记录设备信息
	private DeviceInfo deviceInfo;
	/**
	 * Position of each picture inside imagePaths, or -1 until it has loaded; a click on a picture
	 * whose index is -1 does nothing.
	 */
	private int captureIndex = -1;
	private int databaseIndex = -1;
	private int originalIndex = -1;
	private int recordId = -1;
	/**
	 * Set in bindData when field 12 is empty or "null". In that case onFaceResult neither shows a
	 * placeholder nor reports an error for the original picture.
	 */
	private boolean noOriginalPic = false;
	/**
	 * Created when the first picture loads, so it holds only the pictures that arrived, in
	 * capture, matched, original order.
	 */
	private ArrayList<String> imagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.face_detect_detail);

		initViews();
		bindData();
	}

	private void initViews() {

		//左上角图片的响应
		View leftImg = findViewById(R.id.title_left_image);
		leftImg.setBackgroundResource(R.drawable.title_back_btn_s);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FaceDetectDetail.this.finish();
			}
		});
		//标题文字
		TextView titleTv = (TextView) findViewById(R.id.title_center);
		titleTv.setText(getString(R.string.push_detail));

		dataBasePic = (ImageView) findViewById(R.id.dataBase_pic);
		capturePic = (ImageView) findViewById(R.id.capture_pic);
		deviceName = (TextView) findViewById(R.id.device_name);
		similarity = (TextView) findViewById(R.id.similarity);
		databaseName = (TextView) findViewById(R.id.database_name);
		captureTime = (TextView) findViewById(R.id.time);
		oriLoss = (TextView) findViewById(R.id.ori_loss);
		originalPic = (ImageView) findViewById(R.id.original_pic);
		personName = (TextView) findViewById(R.id.person_name);

		capturePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The viewer receives the whole path list and starts at this picture's position,
				// so the user can page through the other loaded pictures.
				if (captureIndex != -1) {
					Intent intent = new Intent();
					intent.putExtra("index", captureIndex);
					intent.putExtra("paths", imagePaths);
					intent.setClass(FaceDetectDetail.this, ImageActivity.class);
					FaceDetectDetail.this.startActivityForResult(intent, 0);
					FaceDetectDetail.this.overridePendingTransition(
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
					intent.setClass(FaceDetectDetail.this, ImageActivity.class);
					FaceDetectDetail.this.startActivityForResult(intent, 0);
					FaceDetectDetail.this.overridePendingTransition(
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
					intent.setClass(FaceDetectDetail.this, ImageActivity.class);
					FaceDetectDetail.this.startActivityForResult(intent, 0);
					FaceDetectDetail.this.overridePendingTransition(
							R.anim.activity_right, R.anim.activity_left);
				}
			}
		});
	}

	private void bindData(){
		String messageInfo = getIntent().getStringExtra("msg");
		// Fields are read by fixed position: 1 device id, 2 channel, 4 time, 7 record id, 8, 9, 13
		// and 14 display texts, and 10 to 12 picture sources passed to the task. An index past the
		// end of the array throws, and indexes read in the finally block and below are not caught.
		String[] infoGroup = messageInfo.split("::");

		// If the record id or channel ids do not parse, the error is only printed. recordId then
		// stays -1 and the device name keeps its layout text, while the finally block still fills
		// the rest and starts the task.
		try {
			recordId = Integer.parseInt(infoGroup[7]);
			if(ChannelDao2.getInstance().getChannel(Integer.valueOf(infoGroup[1]), Integer.valueOf(infoGroup[2])) != null) {
				deviceName.setText(this.getString(R.string.capture_device) + " " + infoGroup[14]);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Keeps the text after the first "-". With no "-", indexOf gives -1 and the whole
			// field is kept; for example "a-b-c" gives "b-c".
			String time = infoGroup[4].substring(infoGroup[4].indexOf("-") + 1);
			captureTime.setText(this.getString(R.string.capture_time)+ " " + time);

			databaseName.setText(this.getString(R.string.dataBase_pic)+ " " + infoGroup[8]);
			similarity.setText(this.getString(R.string.similarity)+ " " + infoGroup[9] + "%");

			personName.setText(this.getString(R.string.person_name) + " " + infoGroup[13]);

			deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.valueOf(infoGroup[1]));
			// The progress dialog stays up until onFaceResult calls dismissProgress.
			showProgress(R.string.common_msg_wait, false);

			// The original picture counts as present unless field 12 is empty or the literal text
			// "null". This decides which one of the loss notice and the original view is visible.
			if(!"".equals(infoGroup[12]) && !"null".equals(infoGroup[12])) {
				oriLoss.setVisibility(View.GONE);
				originalPic.setVisibility(View.VISIBLE);
				noOriginalPic = false;
			} else {
				oriLoss.setVisibility(View.VISIBLE);
				originalPic.setVisibility(View.GONE);
				noOriginalPic = true;
			}

			FaceDetectTask task = new FaceDetectTask(deviceInfo, recordId, infoGroup[10], infoGroup[11], infoGroup[12], infoGroup[4], this);
			task.execute();
		}

		if(getIntent().getBooleanExtra("isFromNotification", false)) {
			SharedPreferences msgSharedPreferences =  getSharedPreferences("pushMessage", Context.MODE_PRIVATE);

			String strRecordId = infoGroup[7];

			// && binds tighter than ||, so the test is (type contains "FaceComparision" and more
			// than 17 fields) or (type is exactly "FaceDetection" and more than 10 fields). In
			// that case the flag is the ninth field from the end, e.g. index 15 of 24 fields.
			// Otherwise the first "0" among the second, fifth and third fields from the end,
			// checked in that order, becomes "1".
			if((infoGroup[3].contains("FaceComparision") && infoGroup.length > 17) || infoGroup[3].equals("FaceDetection") && infoGroup.length > 10) {
				if("0".equals(infoGroup[infoGroup.length - 9])) {
					infoGroup[infoGroup.length - 9] = "1";
				}
			} else {
				if("0".equals(infoGroup[infoGroup.length - 2])) {
					infoGroup[infoGroup.length - 2] = "1";
				} else if("0".equals(infoGroup[infoGroup.length - 5])) {
					infoGroup[infoGroup.length - 5] = "1";
				} else if("0".equals(infoGroup[infoGroup.length - 3])) {
					infoGroup[infoGroup.length - 3] = "1";
				}
			}

			// Rejoins the fields with "::" and cuts the separator after the last one. String.split
			// already dropped trailing empty fields, so those are not restored. The result
			// replaces the entry stored under the record id text.
			StringBuilder subszBuilder = new StringBuilder();
			for(int i = 0; i < infoGroup.length; i++) {
				subszBuilder.append(infoGroup[i]);
				subszBuilder.append("::");
			}
			subszBuilder.delete(subszBuilder.length() - 2, subszBuilder.length());

			String strNewMsg = subszBuilder.toString();
			SharedPreferences.Editor editor = msgSharedPreferences.edit();
			editor.putString(strRecordId, strNewMsg);
			editor.commit();
		}
	}

	@Override
	public void onFaceResult(int isCaptureReady, int isMatchReady,
			int isOriginalReady, String capturePath, String matchedPath, String originalPath) {
		dismissProgress();

		// A ready flag of 0 with a non-null path means the picture is available, and each loaded
		// picture takes the next position in imagePaths. For example, if the capture fails but the
		// matched and original pictures load, the list is [matched, original], with databaseIndex
		// 0 and originalIndex 1.
		if(isCaptureReady == 0 && capturePath != null) {
			capturePic.setImageURI(Uri.fromFile(new File(capturePath)));
			if(imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.add(capturePath);
			captureIndex = imagePaths.size() - 1;
		} else {
			capturePic.setImageResource(R.drawable.alarm_body_no_picture_n);
		}

		if(isMatchReady == 0 && matchedPath != null) {
			dataBasePic.setImageURI(Uri.fromFile(new File(matchedPath)));
			if(imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.add(matchedPath);
			databaseIndex = imagePaths.size() - 1;
		} else {
			dataBasePic.setImageResource(R.drawable.alarm_body_no_picture_n);
		}

		// If the original fails but the message named one, a placeholder with adjusted margins is
		// shown. If the message named none, the view stays hidden as bindData left it.
		if(isOriginalReady == 0 && originalPath != null) {
			originalPic.setImageURI(Uri.fromFile(new File(originalPath)));
			if(imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.add(originalPath);
			originalIndex = imagePaths.size() - 1;
		} else if(!noOriginalPic) {
			((LinearLayout.LayoutParams)originalPic.getLayoutParams()).setMargins(45, 10, 45, 5);
			originalPic.setImageResource(R.drawable.alarm_body_no_picture_n);
		}

		// The error toast appears if any expected picture failed; the original counts only when
		// the message named one.
		if(isCaptureReady != 0 || isMatchReady != 0 || (isOriginalReady != 0 && !noOriginalPic)) {
			showToast(this.getString(R.string.device_soft_ap_step7_confirm_error_tips1));
		}

	}

}
