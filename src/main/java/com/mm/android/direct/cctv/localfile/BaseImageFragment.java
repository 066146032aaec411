/*
 * Shows JPEG snapshots found under the external-storage snapshot folders as a grid of cached
 * thumbnails, and lets the user open, select, share or delete them. onCreate scans the plain, door
 * and alarmbox snapshot folders into imagePaths and sizes thumbnails from the display.
 * onCreateView builds the grid, the ImageAdapter and the bottom menu popup, and onResume rescans
 * every time the fragment comes back. ImageAdapter draws each cell, creating a missing thumbnail
 * file on the spot, and handles taps, entering manage mode on a long press. imagePaths,
 * selectedPaths and isManageMode are shared by the adapter, the menu actions and the subclass
 * hooks createMenuView, onManageModeChanged, updateSelectButton and setMenuEnabled.
 */
package com.mm.android.direct.cctv.localfile;

import android.app.Activity;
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
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.widget.CornerRectImageView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ImageLoaderUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public abstract class BaseImageFragment extends BaseFragment implements CCTVMainActivity.FragmentEventListener {
    /**
     * Base of every scanned folder, every thumbnail path and every folder created in onCreateView.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Full paths of the images on screen, in display order; adapter positions index straight into
     * this list. It is replaced wholesale after a delete and by ImageActivity's result, and set to
     * null in onDestroy.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Paths the user has ticked in manage mode. It is created in onCreateView, so the adapter's
     * selection code relies on onCreateView having run first.
     */
    private ArrayList<String> selectedPaths;
    private ImageAdapter adapter;
    private GridView gridView;
    /**
     * Shared by every decode. inSampleSize starts at 5 and is set again for each image: outWidth /
     * thumbWidth for wide images, 1 otherwise, and 10 for an out-of-memory retry.
     */
    private BitmapFactory.Options options;
    /**
     * Holds the last decoded or scaled thumbnail; only the latest one is kept and it is recycled
     * in onDestroy.
     */
    private Bitmap bitmap;
    private boolean isPortrait;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * True while the bottom menu is showing; taps then toggle selection instead of opening the
     * viewer.
     */
    private boolean isManageMode = false;
    private PopupWindow menuPopup;
    private ProgressDialog progressDialog = null;
    private TextView emptyView;
    private Activity activity;
    private View rootView;
    private View cloudDiskLayout;

    /**
     * Serves both as the grid's data source and as its click and long-click listener, so a cell
     * position maps to the same imagePaths index in every callback.
     */
    private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        public ImageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // Cells show the placeholder drawable while loading and on failure; RGB_565 uses half
            // the memory of ARGB_8888 per pixel.
            this.displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.localfile_body_picturebg_n).showStubImage(R.drawable.localfile_body_picturebg_n).cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            if (BaseImageFragment.this.imagePaths != null) {
                return BaseImageFragment.this.imagePaths.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; callers use the position to index imagePaths rather
            // than this value.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Builds one cell: reuses the holder on recycled views, sets the tick mark, makes sure a
         * thumbnail file exists on disk, then loads that file asynchronously.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.photo_item, null);
                holder = new ViewHolder();
                holder.thumbView = (CornerRectImageView) view.findViewById(R.id.photo_image);
                holder.checkView = (ImageView) view.findViewById(R.id.photo_checked);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // The tick is hidden outside manage mode; inside it, it reflects whether this path is
            // in selectedPaths, so a refresh after select-all or deletion redraws every tick.
            if (!BaseImageFragment.this.isManageMode || BaseImageFragment.this.selectedPaths == null) {
                holder.checkView.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                if (BaseImageFragment.this.selectedPaths.contains(BaseImageFragment.this.imagePaths.get(position))) {
                    holder.checkView.setSelected(true);
                    holder.checkView.setImageResource(R.drawable.door_palyback_body_choose_h);
                } else {
                    holder.checkView.setSelected(false);
                    holder.checkView.setImageDrawable(null);
                }
            }
            // Thumbnails are cached in a ".thumb" folder next to the snapshot folder
            int index = BaseImageFragment.this.imagePaths.get(position).lastIndexOf("/");
            // For example ".../snapshot/door/a.jpg" maps to ".../snapshot/door/.thumb/a.jpg". The
            // substring keeps only the file name after the last "/".
            String bpath = BaseImageFragment.this.rootPath + "/snapshot/.thumb/" + BaseImageFragment.this.imagePaths.get(position).substring(index + 1, BaseImageFragment.this.imagePaths.get(position).length());
            // The test matches "door" or "alarmbox" anywhere in the full path, not only the folder
            // name, and "door" is checked first.
            if (BaseImageFragment.this.imagePaths.get(position).contains("door")) {
                bpath = BaseImageFragment.this.rootPath + "/snapshot/door/.thumb/" + BaseImageFragment.this.imagePaths.get(position).substring(index + 1, BaseImageFragment.this.imagePaths.get(position).length());
            } else if (BaseImageFragment.this.imagePaths.get(position).contains("alarmbox")) {
                bpath = BaseImageFragment.this.rootPath + "/snapshot/alarmbox/.thumb/" + BaseImageFragment.this.imagePaths.get(position).substring(index + 1, BaseImageFragment.this.imagePaths.get(position).length());
            }
            File thumbFile = new File(bpath);
            // A thumbnail is generated only once; later calls for the same name reuse the saved
            // file.
            if (!thumbFile.exists()) {
                try {
                    // Bounds-only pass: no pixels are allocated, it only fills outWidth so the
                    // sample size can be chosen.
                    BaseImageFragment.this.options.inJustDecodeBounds = true;
                    BaseImageFragment.this.bitmap = BitmapFactory.decodeFile(BaseImageFragment.this.imagePaths.get(position), BaseImageFragment.this.options);
                    // Integer division, e.g. 1920 / 336 = 5. Images no wider than thumbWidth
                    // are decoded at full size.
                    BaseImageFragment.this.options.inSampleSize = 1;
                    if (BaseImageFragment.this.options.outWidth > BaseImageFragment.this.thumbWidth) {
                        BaseImageFragment.this.options.inSampleSize = BaseImageFragment.this.options.outWidth / BaseImageFragment.this.thumbWidth;
                    }
                    BaseImageFragment.this.options.inJustDecodeBounds = false;
                    BaseImageFragment.this.bitmap = BitmapFactory.decodeFile(BaseImageFragment.this.imagePaths.get(position), BaseImageFragment.this.options);
                    // decodeFile returns null for an unreadable file; then no thumbnail is saved
                    // and the loader shows the fail image.
                    if (BaseImageFragment.this.bitmap != null) {
                        // Scales to exactly thumbWidth by thumbHeight, ignoring the image's aspect
                        // ratio, e.g. 336 by 316 on a 720-wide portrait screen.
                        BaseImageFragment.this.bitmap = Bitmap.createScaledBitmap(BaseImageFragment.this.bitmap, BaseImageFragment.this.thumbWidth, BaseImageFragment.this.thumbHeight, false);
                        CommonUtility.saveBitmap(BaseImageFragment.this.bitmap, bpath);
                    }
                } catch (OutOfMemoryError e) {
                    // Retries with a coarser sample size. The next image's bounds pass sets its
                    // own value.
                    BaseImageFragment.this.options.inSampleSize = 10;
                    BaseImageFragment.this.bitmap = BitmapFactory.decodeFile(BaseImageFragment.this.imagePaths.get(position), BaseImageFragment.this.options);
                    if (BaseImageFragment.this.bitmap != null) {
                        BaseImageFragment.this.bitmap = Bitmap.createScaledBitmap(BaseImageFragment.this.bitmap, BaseImageFragment.this.thumbWidth, BaseImageFragment.this.thumbHeight, false);
                        CommonUtility.saveBitmap(BaseImageFragment.this.bitmap, bpath);
                    }
                }
            }
            try {
                // The tag remembers which thumbnail the view already shows, so a recycled view
                // showing the same path is not reloaded.
                if (holder.thumbView.getTag() == null || !holder.thumbView.getTag().toString().equals(bpath)) {
                    holder.thumbView.setTag(bpath);
                    ImageLoaderUtil.displayImage(holder.thumbView, bpath, this.displayOptions);
                }
            } catch (OutOfMemoryError e) {
                LogHelper.e("localfile", "OutOfMemoryError", null);
            }
            return view;
        }

        /**
         * In manage mode a tap toggles the path in selectedPaths and updates the select-all button
         * and menu at once. Otherwise it opens ImageActivity on the tapped picture.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (BaseImageFragment.this.isManageMode) {
                ImageView mCheck = (ImageView) view.findViewById(R.id.photo_checked);
                // The check mark is changed directly on the tapped view instead of refreshing the
                // whole adapter.
                if (!BaseImageFragment.this.selectedPaths.contains(BaseImageFragment.this.imagePaths.get(position))) {
                    BaseImageFragment.this.selectedPaths.add(BaseImageFragment.this.imagePaths.get(position));
                    mCheck.setSelected(true);
                    mCheck.setImageResource(R.drawable.door_palyback_body_choose_h);
                } else {
                    BaseImageFragment.this.selectedPaths.remove(BaseImageFragment.this.imagePaths.get(position));
                    mCheck.setSelected(false);
                    mCheck.setImageDrawable(null);
                }
                // Passes true while not every image is selected, e.g. 3 of 5 selected gives true.
                BaseImageFragment.this.updateSelectButton(BaseImageFragment.this.selectedPaths.size() != BaseImageFragment.this.imagePaths.size());
                BaseImageFragment.this.setMenuEnabled(!BaseImageFragment.this.selectedPaths.isEmpty());
                return;
            }
            Intent i = new Intent();
            i.putExtra("index", position);
            // The whole list is passed with the index so the viewer can page through all images.
            // Request code 0 leads back to onActivityResult, which can replace imagePaths.
            i.putExtra("paths", BaseImageFragment.this.imagePaths);
            i.setClass(BaseImageFragment.this.activity, ImageActivity.class);
            BaseImageFragment.this.startActivityForResult(i, 0);
            BaseImageFragment.this.activity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }

        /**
         * A long press outside manage mode selects the pressed image and enters manage mode with
         * it already ticked.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (BaseImageFragment.this.isManageMode) {
                // Returning false leaves the long press unconsumed while already managing.
                return false;
            }
            // The contains check keeps a path from being added twice.
            if (!BaseImageFragment.this.selectedPaths.contains(BaseImageFragment.this.imagePaths.get(position))) {
                BaseImageFragment.this.selectedPaths.add(BaseImageFragment.this.imagePaths.get(position));
            }
            BaseImageFragment.this.setManageMode(true);
            BaseImageFragment.this.updateSelectButton(BaseImageFragment.this.selectedPaths.size() != BaseImageFragment.this.imagePaths.size());
            BaseImageFragment.this.setMenuEnabled(!BaseImageFragment.this.selectedPaths.isEmpty());
            return true;
        }

        class ViewHolder {
            ImageView checkView;
            CornerRectImageView thumbView;

            ViewHolder() {
            }
        }
    }

    /**
     * Orders paths by bare file name, descending: the text between the last "/" and the last "."
     * of each path is compared as strings, the second against the first. For example "img_2" sorts
     * before "img_10" because the comparison is by characters, not numbers. Each path needs a "."
     * after its last "/" or substring throws.
     */
    private class FileNameComparator implements Comparator {
        private FileNameComparator() {
        }

        @Override
        public int compare(Object object1, Object object2) {
            String num1 = object1.toString().substring(object1.toString().lastIndexOf("/") + 1, object1.toString().lastIndexOf("."));
            return object2.toString().substring(object2.toString().lastIndexOf("/") + 1, object2.toString().lastIndexOf(".")).compareTo(num1);
        }
    }

    /**
     * Lists ".jpg" entries in one folder and replaces imagePaths with them, sorted by full path in
     * descending string order.
     */
    private void scanDirectory(String path) {
        if (path != null) {
            File[] files = new File(path).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The filter matches by name, case-insensitively, so only directories whose
                    // own name ends in ".jpg" ever reach the isDirectory branch.
                    if (pathname.getName().toLowerCase(Locale.US).endsWith(".jpg")) {
                        return true;
                    }
                    return false;
                }
            });
            if (files != null) {
                this.imagePaths.clear();
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file.getPath());
                    } else {
                        this.imagePaths.add(file.getPath());
                    }
                }
                Collections.sort(this.imagePaths, new Comparator() {
                    public int compareDescending(Object lhs, Object rhs) {
                        return ((String) rhs).compareTo((String) lhs);
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareDescending(lhs, rhs);
                    }
                });
            }
        }
    }

    /**
     * Collects files from all given folders into one list. The list is cleared first, so if no
     * folder yields a file, imagePaths ends up empty.
     */
    private void scanDirectories(String... paths) {
        boolean needClear = true;
        if (paths != null) {
            this.imagePaths.clear();
            for (String path : paths) {
                // Same ".jpg" name filter as scanDirectory.
                File[] files = new File(path).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.getName().toLowerCase(Locale.US).endsWith(".jpg")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            scanDirectory(file.getPath());
                        } else {
                            if (needClear) {
                                this.imagePaths.clear();
                                needClear = false;
                            }
                            this.imagePaths.add(file.getPath());
                        }
                    }
                    // Re-sorts the combined list after each folder, by full path in descending
                    // string order; onCreate and onResume then sort again by file name.
                    Collections.sort(this.imagePaths, new Comparator() {
                        public int compareDescending(Object lhs, Object rhs) {
                            return ((String) rhs).compareTo((String) lhs);
                        }

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareDescending(lhs, rhs);
                        }
                    });
                }
            }
        }
    }

    /**
     * Derives thumbnail size from the screen width, e.g. portrait 720 wide gives (720 - 48) / 2 =
     * 336 by 316, landscape 1280 wide gives (1280 - 48) / 3 = 410 by 390. A square screen counts
     * as portrait.
     */
    private void computeThumbSize() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        this.isPortrait = width <= display.getHeight();
        this.thumbWidth = (width - 48) / (this.isPortrait ? 2 : 3);
        this.thumbHeight = this.thumbWidth - 20;
    }

    /**
     * Portrait uses 4 columns, landscape 6; stretch mode 2 is GridView.STRETCH_COLUMN_WIDTH, so
     * columns widen to fill the row.
     */
    private void setupGridColumns() {
        this.gridView.setNumColumns(this.isPortrait ? 4 : 6);
        this.gridView.setStretchMode(2);
    }

    /**
     * Nulls the dialog only after dismissing a showing one, so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Builds the manage-mode popup from the subclass's createMenuView, sized full width by the
     * menu height dimension, and pins the cloud-disk layout to the parent's bottom.
     */
    private void initMenuPopup() {
        View mManagePopupView = this.activity.getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        ((View) mManagePopupView.findViewById(R.id.localfile_manage_export).getParent()).setVisibility(View.GONE);
        this.menuPopup = new PopupWindow(createMenuView(), ViewGroup.LayoutParams.MATCH_PARENT, this.activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height));
        this.menuPopup.setOutsideTouchable(false);
        this.menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height));
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM.
        mLayoutParams.addRule(12);
        this.cloudDiskLayout.setLayoutParams(mLayoutParams);
        // selectedPaths is empty when this runs from onCreateView, so the menu starts disabled.
        setMenuEnabled(true ^ this.selectedPaths.isEmpty());
    }

    /**
     * Supplies the popup's content; called once from initMenuPopup during the first onCreateView.
     */
    protected abstract View createMenuView();

    @Override
    public void handleHostMessage(Message msg) {
    }

    /**
     * Lets the subclass swap title-bar controls; called from setManageMode after the grid is
     * refreshed.
     */
    protected abstract void onManageModeChanged(boolean z);

    /**
     * While managing, Back leaves manage mode and returns false; otherwise it returns true without
     * changing anything.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (!this.isManageMode) {
            return true;
        }
        setManageMode(false);
        return false;
    }

    protected void toggleManageMode() {
        setManageMode(!this.isManageMode);
    }

    /**
     * Receives true while not every image is selected and false once all are.
     */
    protected abstract void updateSelectButton(boolean z);

    /**
     * If every image is already selected it clears the selection; otherwise it adds each missing
     * path, e.g. 2 of 5 selected becomes 5 of 5.
     */
    protected void toggleSelectAll() {
        if (this.selectedPaths.size() == this.imagePaths.size()) {
            this.selectedPaths.clear();
        } else {
            Iterator it = this.imagePaths.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                if (!this.selectedPaths.contains(path)) {
                    this.selectedPaths.add(path);
                }
            }
        }
        updateSelectButton(this.selectedPaths.size() != this.imagePaths.size());
        setMenuEnabled(!this.selectedPaths.isEmpty());
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Receives true when at least one image is selected, so the subclass can enable actions that
     * need a selection.
     */
    protected abstract void setMenuEnabled(boolean z);

    /**
     * Asks for confirmation, then deletes the selected files on a background thread behind a
     * non-cancellable progress dialog and updates the grid on the UI thread.
     */
    protected void deleteSelected() {
        new CommonAlertDialog.Builder(this.activity).setMessage(R.string.common_msg_del_confirm).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog commonAlertDialog, int whichButton) {
                BaseImageFragment.this.progressDialog = ProgressDialog.show(BaseImageFragment.this.activity, BaseImageFragment.this.activity.getString(R.string.common_msg_wait), BaseImageFragment.this.activity.getString(R.string.common_msg_connecting));
                BaseImageFragment.this.progressDialog.setCancelable(false);
                // Works on a copy so the list the adapter reads is not changed from the background
                // thread; the copy is swapped in on the UI thread.
                final ArrayList<String> remaining = new ArrayList<>(BaseImageFragment.this.imagePaths);
                new Thread() {
                    @Override
                    public void run() {
                        // Each selected file that still exists has its first matching entry
                        // removed from the copy and is then deleted; selected paths whose file is
                        // already gone stay in the list.
                        for (int i = 0; i < BaseImageFragment.this.selectedPaths.size(); i++) {
                            File deletedFile = new File(BaseImageFragment.this.selectedPaths.get(i));
                            if (deletedFile.exists()) {
                                Iterator it = remaining.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    if (((String) it.next()).equals(BaseImageFragment.this.selectedPaths.get(i))) {
                                        it.remove();
                                        break;
                                    }
                                }
                                deletedFile.delete();
                            }
                        }
                        // The list swap, the selection reset and every view change run on the UI
                        // thread, since views must not be touched from the worker.
                        BaseImageFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseImageFragment.this.imagePaths = remaining;
                                BaseImageFragment.this.selectedPaths.clear();
                                BaseImageFragment.this.setMenuEnabled(!BaseImageFragment.this.selectedPaths.isEmpty());
                                BaseImageFragment.this.adapter.notifyDataSetChanged();
                                BaseImageFragment.this.gridView.invalidate();
                                BaseImageFragment.this.gridView.postInvalidate();
                                // Shows the empty message instead of the grid when nothing is
                                // left.
                                if (BaseImageFragment.this.imagePaths.isEmpty()) {
                                    BaseImageFragment.this.emptyView.setVisibility(View.VISIBLE);
                                    BaseImageFragment.this.gridView.setVisibility(View.GONE);
                                    return;
                                }
                                BaseImageFragment.this.emptyView.setVisibility(View.GONE);
                                BaseImageFragment.this.gridView.setVisibility(View.VISIBLE);
                            }
                        });
                        BaseImageFragment.this.dismissProgressDialog();
                    }
                }.start();
                commonAlertDialog.dismiss();
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog commonAlertDialog, int whichButton) {
                commonAlertDialog.dismiss();
            }
        }).show();
    }

    /**
     * Enters or leaves manage mode. Entering shows the popup and adds a bottom margin equal to the
     * menu height so the last grid row is not covered; leaving hides the popup, clears the
     * selection and removes the margin.
     */
    void setManageMode(boolean showMenu) {
        RelativeLayout.LayoutParams params;
        boolean z = true;
        if (true == showMenu) {
            this.isManageMode = true;
            if (!this.menuPopup.isShowing()) {
                this.menuPopup.showAtLocation(this.gridView, Gravity.BOTTOM, 0, 0);
            }
            params = (RelativeLayout.LayoutParams) this.gridView.getLayoutParams();
            params.bottomMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
        } else {
            this.isManageMode = false;
            if (this.menuPopup.isShowing()) {
                this.menuPopup.dismiss();
            }
            // Leaving manage mode always drops the selection, so ticks do not reappear on the next
            // entry.
            this.selectedPaths.clear();
            params = (RelativeLayout.LayoutParams) this.gridView.getLayoutParams();
            params.bottomMargin = 0;
        }
        this.gridView.setLayoutParams(params);
        // Refreshing the adapter redraws every cell so ticks appear or vanish with the mode.
        this.adapter.notifyDataSetChanged();
        onManageModeChanged(showMenu);
        setMenuEnabled(!this.selectedPaths.isEmpty());
        // updateSelectButton gets false only when the selection covers the whole list, e.g. after
        // leaving with an empty list (0 of 0).
        if (this.selectedPaths.size() == this.imagePaths.size()) {
            z = false;
        }
        updateSelectButton(z);
    }

    protected void shareSelected() {
        ArrayList<Uri> imageUris = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < this.selectedPaths.size(); i++) {
                // Relax the VM policy so file:// URIs can be handed to other apps
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                imageUris.add(Uri.parse("file://" + this.selectedPaths.get(i)));
            }
        } else {
            for (int i = 0; i < this.selectedPaths.size(); i++) {
                imageUris.add(Uri.parse("file://" + this.selectedPaths.get(i)));
            }
        }
        Intent intent;
        // With exactly one URI the stream extra is a single Uri; with none or several it is a
        // list.
        if (imageUris.size() == 1) {
            intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", imageUris.get(0));
        } else {
            intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
        }
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Result code 1 from ImageActivity carries the updated path list under "paths", which replaces
     * the grid's list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            this.imagePaths = data.getStringArrayListExtra("paths");
            this.adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes thumbnail size and column count after rotation; thumbnails already saved keep the
     * size they were made with.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        computeThumbSize();
        setupGridColumns();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Registers as event listener with the host when it is CCTVMainActivity or DoorActivity, then
     * scans the snapshot folders and sizes thumbnails before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        if (this.activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) this.activity).setFragmentEventListener(this);
        } else if (this.activity instanceof DoorActivity) {
            ((DoorActivity) this.activity).setFragmentEventListener(this);
        }
        scanDirectories(new String[]{this.rootPath + "/snapshot/", this.rootPath + "/snapshot/door/", this.rootPath + "/snapshot/alarmbox/"});
        // Final order is by file name, descending, replacing the path order from scanDirectories.
        Collections.sort(this.imagePaths, new FileNameComparator());
        computeThumbSize();
    }

    /**
     * The root view is built once and reused. Later calls only detach it from its old parent,
     * since a view can have one parent at a time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.localfile_photo_grid, container, false);
            // Creates the three snapshot folders so later scans and thumbnail saves have somewhere
            // to go.
            CommonUtility.createFolder((File) null, this.rootPath + "/snapshot/");
            CommonUtility.createFolder((File) null, this.rootPath + "/snapshot/door/");
            CommonUtility.createFolder((File) null, this.rootPath + "/snapshot/alarmbox/");
            this.emptyView = (TextView) this.rootView.findViewById(R.id.photo_grid_background);
            this.selectedPaths = new ArrayList<>();
            this.options = new BitmapFactory.Options();
            // The first image's bounds pass sets inSampleSize again, so this starting value only
            // matters until then.
            this.options.inSampleSize = 5;
            this.gridView = (GridView) this.rootView.findViewById(R.id.photo_grid);
            if (this.imagePaths.isEmpty()) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.gridView.setVisibility(View.VISIBLE);
            }
            this.adapter = new ImageAdapter(this.activity);
            this.gridView.setAdapter(this.adapter);
            this.gridView.setOnItemClickListener(this.adapter);
            this.gridView.setOnItemLongClickListener(this.adapter);
            setupGridColumns();
            this.cloudDiskLayout = this.rootView.findViewById(R.id.login_cloud_disk_ll);
            this.cloudDiskLayout.setVisibility(View.GONE);
            ((TextView) this.rootView.findViewById(R.id.login_cloud_disk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            initMenuPopup();
        }
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    /**
     * Unregisters from CCTVMainActivity, nulls the shared lists and adapter, recycles the last
     * thumbnail bitmap and dismisses the popup and progress dialog.
     */
    @Override
    public void onDestroy() {
        if (this.activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) this.activity).setFragmentEventListener(null);
        }
        if (this.imagePaths != null) {
            this.imagePaths.clear();
            this.imagePaths = null;
        }
        if (this.selectedPaths != null) {
            this.selectedPaths.clear();
            this.selectedPaths = null;
        }
        if (this.adapter != null) {
            this.adapter = null;
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (this.menuPopup != null) {
            this.menuPopup.dismiss();
            this.menuPopup = null;
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Rescans every time the fragment resumes, so snapshots added or removed elsewhere show up,
     * and switches between the empty message and the grid.
     */
    @Override
    public void onResume() {
        scanDirectories(new String[]{this.rootPath + "/snapshot/", this.rootPath + "/snapshot/door/", this.rootPath + "/snapshot/alarmbox/"});
        Collections.sort(this.imagePaths, new FileNameComparator());
        if (this.imagePaths.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.gridView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
        super.onResume();
    }
}
