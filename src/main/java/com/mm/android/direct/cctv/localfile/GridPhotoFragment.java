/*
 * Fills in BaseImageFragment's hooks with buttons in the parent fragment's title bar and the share
 * and delete icons of the bottom menu popup. Every one of these views uses one click listener that
 * dispatches to the base class's share, delete, select-all and manage-mode actions. Views are
 * looked up through getParentFragment().getView(), so the fragment has to be hosted in a parent
 * fragment whose view holds those ids.
 */
package com.mm.android.direct.cctv.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.qseeplus.R;

public class GridPhotoFragment extends BaseImageFragment {
    /**
     * Read from the "type" argument, -1 when absent.
     */
    private int type = -1;
    private ImageView shareView;
    private ImageView deleteView;
    private Button selectAllButton;
    private Button manageButton;
    private TextView cancelText;

    /**
     * One listener for every control; it compares the clicked view by identity and ignores any
     * other view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (GridPhotoFragment.this.shareView == v) {
                GridPhotoFragment.this.shareSelected();
            } else if (GridPhotoFragment.this.deleteView == v) {
                GridPhotoFragment.this.deleteSelected();
            } else if (GridPhotoFragment.this.selectAllButton == v) {
                GridPhotoFragment.this.toggleSelectAll();
            } else if (GridPhotoFragment.this.manageButton == v || GridPhotoFragment.this.cancelText == v) {
                GridPhotoFragment.this.toggleManageMode();
            }
        }
    };

    /**
     * Runs after the base onCreateView, once the parent fragment's view holds the title buttons.
     */
    private void bindTitleButtons() {
        this.selectAllButton = (Button) getParentFragment().getView().findViewById(R.id.title_select);
        this.selectAllButton.setOnClickListener(this.clickListener);
        this.manageButton = (Button) getParentFragment().getView().findViewById(R.id.manage);
        this.manageButton.setOnClickListener(this.clickListener);
    }

    /**
     * Inflates the popup content with the export row hidden, hooks share and delete, and also
     * binds the parent's cancel text, which toggles manage mode like the manage button.
     */
    @Override
    protected View createMenuView() {
        View mManagePopupView = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        ((View) mManagePopupView.findViewById(R.id.localfile_manage_export).getParent()).setVisibility(View.GONE);
        this.shareView = (ImageView) mManagePopupView.findViewById(R.id.localfile_manage_message);
        this.deleteView = (ImageView) mManagePopupView.findViewById(R.id.localfile_manage_delete);
        this.shareView.setOnClickListener(this.clickListener);
        this.deleteView.setOnClickListener(this.clickListener);
        this.cancelText = (TextView) getParentFragment().getView().findViewById(R.id.cancel_text);
        this.cancelText.setOnClickListener(this.clickListener);
        return mManagePopupView;
    }

    /**
     * Entering manage mode shows select-all and cancel and hides the manage and back buttons;
     * leaving reverses it.
     */
    @Override
    protected void onManageModeChanged(boolean showMenu) {
        if (showMenu) {
            this.selectAllButton.setVisibility(View.VISIBLE);
            this.cancelText.setVisibility(View.VISIBLE);
            this.manageButton.setVisibility(View.GONE);
            this.manageButton.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
            return;
        }
        this.cancelText.setVisibility(View.GONE);
        this.selectAllButton.setVisibility(View.GONE);
        this.manageButton.setVisibility(View.VISIBLE);
        this.manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
        getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
    }

    /**
     * The base class passes true while not every image is selected.
     */
    @Override
    protected void updateSelectButton(boolean isAllSelected) {
        this.selectAllButton.setSelected(isAllSelected);
    }

    @Override
    protected void setMenuEnabled(boolean mode) {
        CommonUtility.setViewEnabled(this.shareView, mode);
        CommonUtility.setViewEnabled(this.deleteView, mode);
    }

    /**
     * The type argument is read before the base onCreate, which scans the snapshot folders.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.type = getArguments().getInt("type", -1);
        }
        super.onCreate(savedInstanceState);
        super.setLandscape(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        bindTitleButtons();
        return parent;
    }
}
