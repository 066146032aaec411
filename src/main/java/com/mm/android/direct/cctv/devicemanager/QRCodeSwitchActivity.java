/*
 * Sets up a local-pictures screen and, when external storage is mounted, walks the whole external
 * storage tree on a worker thread, adding the path of each file that FileUtils.isJpgFile accepts
 * to imagePaths. The title bar has a back button that finishes the activity and a hidden add
 * button.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.FileUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QRCodeSwitchActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private ImageView addButton;
    /**
     * Filled only by the scanning thread, in depth-first order: a subdirectory's files are added
     * at the point where it appears in its parent's listing.
     */
    private List<String> imagePaths = new ArrayList();

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.title_center);
        this.titleView.setText(R.string.local_pic);
        this.backButton = (ImageView) findViewById(R.id.title_left_image);
        this.backButton.setBackgroundResource(R.drawable.title_back_btn_s);
        this.backButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                QRCodeSwitchActivity.this.finish();
            }
        });
        this.addButton = (ImageView) findViewById(R.id.title_right_image);
        this.addButton.setBackgroundResource(R.drawable.title_add_btn);
        // INVISIBLE, so the add button keeps its space in the title bar but is not shown.
        this.addButton.setVisibility(View.INVISIBLE);
    }

    private void scanDirectory(File targetFile) {
        LogHelper.i("info", "targetFile=" + targetFile, null);
        // A non-directory argument adds nothing; only files found inside a directory are tested as
        // images.
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            // listFiles returns null when a directory cannot be read, and this check skips it
            // instead of ending the scan with an exception.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else if (FileUtils.isJpgFile(file.getName())) {
                        LogHelper.i("info", "result=" + file.getPath(), null);
                        this.imagePaths.add(file.getPath());
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_qrcode_layout);
        initViews();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; in any other state no scan runs and
        // imagePaths stays empty.
        if (Environment.getExternalStorageState().equals("mounted")) {
            new Thread(new Runnable() {
                public void run() {
                    QRCodeSwitchActivity.this.scanDirectory(Environment.getExternalStorageDirectory());
                }
            }).start();
        }
    }
}
