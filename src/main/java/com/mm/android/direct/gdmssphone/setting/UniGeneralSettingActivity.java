/*
 * Shows two playback switches whose selected state mirrors the stored PlaybackSettings flags, plus
 * a back button. onCreate sets the layout and then setupViews, which loads each switch from the
 * settings before attaching this activity as the shared click listener. onClick then dispatches on
 * the clicked view's id, and each toggle flips the view and writes the new state back.
 */
package com.mm.android.direct.gdmssphone.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.storage.preference.PlaybackSettings;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class UniGeneralSettingActivity extends Activity implements View.OnClickListener {
    /**
     * Boxed view ids to views, filled lazily by findCachedView.
     */
    private HashMap viewCache;

    private final void setupTitle() {
        ((ImageView)findCachedView(R.id.title_left_image)).setBackgroundResource(R.drawable.title_btn_back);
        ((ImageView)findCachedView(R.id.title_left_image)).setOnClickListener(this);
        ((TextView)findCachedView(R.id.title_center)).setText(R.string.fun_general_setting);
    }

    private final void exitPage() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private final void setupViews() {
        setupTitle();
        restoreSwitches();
    }

    private final void toggleAutoPlayback(View view){
        view.setSelected(!view.isSelected());
        // Reads the state after the flip, so a switch going from unselected to selected saves
        // true.
        PlaybackSettings.getInstance(this).setAutoPlayback(view.isSelected());
    }

    private final void toggleMemoryPlayback(View view) {
        view.setSelected(!view.isSelected());
        PlaybackSettings.getInstance(this).setMemoryPlayback(view.isSelected());
    }

    /**
     * Selection comes straight from PlaybackSettings, so the screen reflects values saved earlier
     * when it opens.
     */
    private final void restoreSwitches() {
        ((ImageView)findCachedView(R.id.auto_playback)).setSelected(PlaybackSettings.getInstance(this).isAutoPlayback());
        ((ImageView)findCachedView(R.id.memory_playback)).setSelected(PlaybackSettings.getInstance(this).isMemoryPlayback());
        ((ImageView)findCachedView(R.id.auto_playback)).setOnClickListener(this);
        ((ImageView)findCachedView(R.id.memory_playback)).setOnClickListener(this);
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null from findViewById is cached too, but get returns null again, so that id is
        // searched on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onClick(View it) {
        // A null view gives a null id, which equals none of the ids, so the click is ignored.
        Integer id = it != null ? it.getId() : null;
        if (Intrinsics.areEqual(id, R.id.title_left_image)) {
            this.exitPage();
        } else if (Intrinsics.areEqual(id, R.id.auto_playback)) {
            toggleAutoPlayback(it);
        } else if (Intrinsics.areEqual(id, R.id.memory_playback)) {
            toggleMemoryPlayback(it);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_uni_general_setting);
        this.setupViews();
    }
}
