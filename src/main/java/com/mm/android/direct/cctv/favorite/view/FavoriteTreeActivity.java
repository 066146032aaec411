/*
 * Screen where the user picks cameras from an expandable device tree to add to the favorite group
 * named in the launching intent. A FavoriteTreePresenter loads the tree into the list through
 * showCameras, and a row tap expands or collapses a node. The save text hands the selected
 * elements to the presenter, which ends the screen through showMessage with a result code for the
 * caller.
 */
package com.mm.android.direct.cctv.favorite.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.favorite.adapter.CameraSelectAdapter;
import com.mm.android.direct.cctv.favorite.contract.CameraContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteTreePresenter;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.List;

public class FavoriteTreeActivity<T extends CameraContract.Presenter> extends BaseMvpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CameraContract.IView {

    protected CameraContract.Presenter presenter;
    protected CameraSelectAdapter adapter;
    private TextView titleView;
    private ListView listView;

    @Override
    protected void initView() {
        setContentView(R.layout.favorite_channel_list);
    }

    @Override
    protected void initData() {
        ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_center);
        ImageView image = (ImageView) findViewById(R.id.title_right_image);
        image.setVisibility(View.GONE);
        TextView save = (TextView) findViewById(R.id.title_right_text);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.fav_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {
        // initPresenter calls into this presenter, so this method must run before initPresenter.
        presenter = new FavoriteTreePresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        // groupName is the extra put in by FavoriteGroupChannelActivity; with no extras at all
        // this line fails.
        String groupName = getIntent().getExtras().getString("groupName");
        titleView.setText(groupName);
        // handleIntent makes the model load the cameras and calls back showCameras.
        presenter.handleIntent(getIntent());
    }

    @Override
    public void showCameras(List<ListElement> elements) {
        if(adapter == null){
            initAdapter();
        }
        adapter.setData(elements);
        listView.setAdapter(adapter);
    }

    protected void initAdapter() {
        // The adapter is built from cameras and the group the model already loaded in
        // handleIntent. showCameras then sets the same elements as its data.
        adapter = new CameraSelectAdapter(this, R.layout.device_item, presenter.getCameras(), presenter.getGroup());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                // RESULT_CANCELED tells the caller nothing was saved, so it does not refetch. The
                // onFinish hook runs before the activity closes.
                setResult(RESULT_CANCELED);
                onFinish();
                finish();
                break;
            case R.id.title_right_text:
                // The presenter reports back through showMessage, which sets the result and closes
                // the screen.
                presenter.saveCameras(adapter.getSelected());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // toggleExpand returns the whole updated list, which replaces the adapter's data.
        adapter.setData(presenter.toggleExpand(adapter.getData(), position));
    }

    @Override
    public void showMessage(int resultCode) {
        // The code from the presenter (-1 after a save, 0 for an empty selection) becomes the
        // activity result unchanged.
        setResult(resultCode);
        onFinish();
        finish();
    }

    /**
     * Empty hook for subclasses, run before the screen finishes on cancel and on save.
     */
    protected void onFinish() {}

}
