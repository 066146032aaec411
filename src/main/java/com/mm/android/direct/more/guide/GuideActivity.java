/*
 * Shows a start-up guide in one of two modes, chosen by the "isCanCanle" extra. Without the extra,
 * one inflated page runs a countdown: a Timer task posts each value to a main-thread Handler. The
 * tick showing 0, or a tap on the guide button, records the guide as shown in preferences and
 * opens MainActivity, and the back key is swallowed meanwhile. With the extra, an image pager is
 * shown and back just closes the screen with reverse animations. The timer exists only in
 * countdown mode.
 */
package com.mm.android.direct.more.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPagerNewAdapter viewPagerNewAdapter;
    private List<View> views;
    private int[] guideImages;
    /**
     * The value the next tick will show. The timer thread reads and decrements it, and the handler
     * resets it to 4 on the final tick.
     */
    private int countdown;
    private TextView timeText;
    /**
     * Created only by startCountdown, so it stays null in image mode, and onDestroy checks for
     * that.
     */
    private Timer timer;
    /**
     * True only when the starting intent carries isCanCanle=true. It picks the pager mode in
     * onCreate and decides what the button and back key do.
     */
    private boolean canCancel;
    // Shows each countdown tick and leaves the guide once the countdown has run out
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The text is always a leading 0 plus the value, so arg1 3 shows "03".
                    timeText.setText("0" + msg.arg1);
                    if (msg.arg1 == 0) {
                        // Only the tick carrying 0 leaves, so a tick already queued does not start
                        // MainActivity a second time.
                        countdown = 4;
                        markGuideShown();
                        enterMain();
                    }
                    break;
            }
        }
    };

    private void initParams() {
    	// A missing extra defaults to false, which selects countdown mode.
    	canCancel = getIntent().getBooleanExtra("isCanCanle", false);
        // Ticks fire at 0.1, 1.1, 2.1, 3.1 and 4.1 s showing 4 down to 0. The tick carrying 0
        // leaves the guide.
        countdown = 4;
    }

    private void initGuideViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		View guide = inflater.inflate(R.layout.guide_new, null);
		views.add(guide);
		guide.findViewById(R.id.gudie_btn).setOnClickListener(
				new GuideButtonListener());
		// Looked up on the inflated page rather than the activity, because the page is not
		// attached to the window yet.
		timeText = (TextView) guide.findViewById(R.id.guide_time);
		viewPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
		viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
    }
    
    private void startCountdown() {
        timer = new Timer();
        // The task runs on the timer's own thread, so it only posts a message and the handler
        // touches the view on the main thread. It reads countdown before decrementing, so the
        // values sent run 4, 3, 2, 1, 0.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = countdown;
                handler.sendMessage(msg);
                countdown -= 1;
            }
        }, 100, 1000);
    }
    
    private void initImageGuide() {
    	
    	// With an empty array the new adapter reports a count of 0, so the pager has no pages in
    	// this mode.
    	guideImages = new int[0];
    	
    	viewPager		= (ViewPager) this.findViewById(R.id.guide_viewpager);
    	viewPagerNewAdapter	= new ViewPagerNewAdapter(guideImages, this);
    	viewPager.setAdapter(viewPagerNewAdapter);
    	viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        initParams();
        
        // Only the countdown branch creates the timer.
        if(canCancel){
        	initImageGuide();
        }else{
        	initGuideViews();
    		startCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks once the screen is gone, for instance if it is destroyed
        // before the 0 tick. The timer is null in image mode.
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    private void enterMain() {
        // Both callers reach this only in countdown mode, where startCountdown has set timer, so
        // it is not null here. Cancelling first stops further ticks from being scheduled.
        timer.cancel();
        if(canCancel){
        	exitGuide();
        }else{
        	this.startActivity(new Intent(this, MainActivity.class));
            this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            this.finish();
        }
    }
    
    private class GuideButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			if(canCancel){
				exitGuide();
			}else{
				// A tap skips the rest of the countdown but stores the same flag as the 0 tick
				// before leaving.
				markGuideShown();
				enterMain();
			}
		}
	}

    private void markGuideShown() {
        // commit writes synchronously, so isFirstIn=false is stored before MainActivity is
        // started.
        SharedPreferences preferences = getSharedPreferences("start_guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    /**
     * The page callbacks are required by the listener interface. No state here depends on
     * scrolling or page position.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(canCancel){
				exitGuide();
			}else{
				// Consuming back in countdown mode keeps the user on the guide until the countdown
				// ends or the button is tapped.
				return true;
			}
			break;
		}
        return super.onKeyDown(keyCode, event);
    }
    
    private void exitGuide(){
    	// Closes without storing the flag or opening MainActivity.
    	this.finish();
    	this.overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);
    }
}
