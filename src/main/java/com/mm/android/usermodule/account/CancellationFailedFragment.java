/*
 * Shows why an account cancellation failed: one row for bound devices and one for an open platform
 * account, each visible by a flag passed to newInstance. The back button in the title pops the
 * fragment back stack or closes the activity.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;

public class CancellationFailedFragment extends BaseFragment {
    private CommonTitle titleBar;
    private RelativeLayout hasBindDevLayout;
    private RelativeLayout openPlatformUserLayout;
    private TextView numTwoText;

    /**
     * Puts both flags in the arguments bundle, which the fragment keeps across recreation; a plain
     * constructor leaves the arguments null.
     */
    public static CancellationFailedFragment newInstance(boolean hasBindDev, boolean isOpenPlatformUser) {
        CancellationFailedFragment fragment = new CancellationFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBindDev", hasBindDev);
        bundle.putBoolean("isOpenPlatformUser", isOpenPlatformUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        initTitle(view);
        hasBindDevLayout = (RelativeLayout) view.findViewById(R.id.has_bind_dev_rl);
        openPlatformUserLayout = (RelativeLayout) view.findViewById(R.id.is_open_platform_user_rl);
        numTwoText = (TextView) view.findViewById(R.id.num_two);

        Bundle bundle = getArguments();
        // Without arguments both rows keep the visibility set in the layout.
        if (bundle != null) {
            boolean hasBindDev = bundle.getBoolean("hasBindDev", false);
            boolean isOpenPlatformUser = bundle.getBoolean("isOpenPlatformUser", false);
            hasBindDevLayout.setVisibility(hasBindDev ? View.VISIBLE : View.GONE);
            openPlatformUserLayout.setVisibility(isOpenPlatformUser ? View.VISIBLE : View.GONE);

            // With the device row hidden, the open platform row is the only reason, so its number
            // becomes "1."; for example, hasBindDev false and isOpenPlatformUser true.
            if (!hasBindDev && isOpenPlatformUser) {
                numTwoText.setText("1.");
            }
        }
    }

    private void initTitle(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancellation);
        titleBar.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onTitleClick(int i) {
                switch (i) {
                    case CommonTitle.ID_LEFT:
                        // With one entry or none, as when this fragment is alone, the activity is
                        // closed instead of popping.
                        if (getFragmentManager().getBackStackEntryCount() > 1) {
                            getFragmentManager().popBackStack();
                        } else {
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_account_cancellation_failed_fragment, null);
        initViews(view);
        return view;
    }
}
