package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.session.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Plays a message's video in the app's own player (route /playModule/activity/MediaPlayActivity):
 * the record of a device's channel at the message's time. A video message ("message_id") names them
 * on the account server; a record a peripheral's alarm links to ("MESSAGE_INFO") carries them: the
 * device's serial as its title, the channel as its content, the time as its send time. A record the
 * account's cloud keeps plays as cloud playback plays it; any other plays from the device, as
 * playback does. "IS_VIDEO_ONLINE" shows the channel "CHANNEL_UUID" ("serial$channel") live.
 */
public class MediaPlayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_media_play);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PushMessage message = (PushMessage) getIntent().getSerializableExtra("MESSAGE_INFO");
        ((TextView) findViewById(R.id.title_center)).setText(message != null && message.getSubtitle() != null
                ? message.getSubtitle() : getString(R.string.message_message_videomsg));
        if (getIntent().getBooleanExtra("IS_VIDEO_ONLINE", false)) {
            String[] channel = getIntent().getStringExtra("CHANNEL_UUID").split("\\$");
            Bundle arguments = new Bundle();
            arguments.putBoolean("isPushEvent", true);
            arguments.putString("msg", eventMessage(channel[0], channel[1], System.currentTimeMillis()));
            arguments.putInt("pushType", 2);
            show(new LivePreviewFragment(), arguments);
        } else if (getIntent().hasExtra("message_id")) {
            playVideoMessage(getIntent().getLongExtra("message_id", 0));
        } else if (message != null) {
            playRecord(message.getTitle(), message.getContent(), message.getSendTime());
        }
    }

    /** A device's channel and time in the push record's layout the event screens read. */
    private String eventMessage(String serial, String channel, long time) {
        return serial + "::" + AlarmMessageFragment.deviceCode(serial) + "::" + channel + "::VideoMotion::"
                + DateFormatter.format(time, "yyyy-MM-dd HH:mm:ss");
    }

    private void show(Fragment fragment, Bundle arguments) {
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    /** The message's device, channel and time from the account server. */
    private void playVideoMessage(final long messageId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject detail = new JSONObject(Easy4IpComponentApi.instance().GetMessageDetail(messageId));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (detail.optInt("Result") != 20000) {
                                Toast.makeText(MediaPlayActivity.this, R.string.message_media_play_no_record, Toast.LENGTH_SHORT).show();
                            } else {
                                playRecord(detail.optString("SN"), detail.optString("ChannelID"), detail.optLong("Time") * 1000L);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MediaPlayActivity.this, R.string.message_media_play_no_record, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /** The channel's newest cloud record of the hour up to the time (ms), or else the device's own record. */
    private void playRecord(final String serial, final String channel, final long time) {
        RecordSearchParams params = new RecordSearchParams();
        params.setDeviceSn(serial);
        params.setChannelId(Integer.parseInt(channel));
        params.setStartTime(time - 3600_000L);
        params.setEndTime(time);
        AppSession.getRecordManager().queryPublicCloudRecords(params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                List<RecordInfo> found = msg.what == 1 ? (List<RecordInfo>) msg.obj : null;
                if (found != null && !found.isEmpty()) {
                    show(PlaybackCloudFragment.newInstance(found.get(0)), null);
                } else {
                    show(new PlaybackFragment(), PushEventsTabActivity.buildArguments(MediaPlayActivity.this,
                            eventMessage(serial, channel, time), null));
                }
            }
        });
    }
}
