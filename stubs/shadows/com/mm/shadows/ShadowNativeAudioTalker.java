// Stand-in for the native audio-talk library behind com.mm.audiotalk.NativeAudioTalker, which can't
// be had. It carries no sound: it keeps each talker's target, listener and what is switched on
// (talk, sampling, sound, transfer), answers with that state, and tells the listener the talk is
// connected (state 4) when a talk starts towards a target it can reach: a logged-in device or a url.
package com.mm.shadows;

import android.os.Handler;
import android.os.Looper;

import com.mm.audiotalk.ITalkerListerner;
import com.mm.audiotalk.NativeAudioTalker;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(NativeAudioTalker.class)
public class ShadowNativeAudioTalker {

    static final class Talker {
        JSONObject target;
        ITalkerListerner listener;
        boolean talking;
        boolean sampling;
        boolean sound;
        boolean transfer;
        int enhanceMode;
    }

    private static final Map<Long, Talker> talkers = new HashMap<>();
    private static long nextHandle = 1;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static Talker talker(long handle) {
        Talker t = talkers.get(handle);
        return t == null ? new Talker() : t;
    }

    @Implementation
    protected static synchronized long createAudioTalker(String targetJson) {
        Talker t = new Talker();
        try {
            t.target = new JSONObject(targetJson);
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
        long h = nextHandle++;
        talkers.put(h, t);
        return h;
    }

    @Implementation
    protected static synchronized void destroyAudioTalker(long handle) {
        talkers.remove(handle);
    }

    @Implementation
    protected static int setListener(long handle, Object listener) {
        talker(handle).listener = listener instanceof ITalkerListerner ? (ITalkerListerner) listener : null;
        return 1;
    }

    @Implementation
    protected static void setSEnhanceMode(int mode, long handle) {
        talker(handle).enhanceMode = mode;
    }

    /** Starts a talk when the target can be reached; 0 when it can't. */
    @Implementation
    protected static int startTalk(long handle) {
        final Talker t = talker(handle);
        if (t.target == null || (t.target.optLong("loginHandle", 0) == 0 && t.target.optString("url", "").isEmpty())) {
            return 0;
        }
        t.talking = true;
        final ITalkerListerner listener = t.listener;
        if (listener != null) {
            main.post(() -> {
                listener.onTalkPlayReady();
                listener.onTalkState(4);
            });
        }
        return 1;
    }

    @Implementation
    protected static int stopTalk(long handle) {
        Talker t = talker(handle);
        boolean was = t.talking;
        t.talking = t.sampling = t.sound = t.transfer = false;
        return was ? 1 : 0;
    }

    @Implementation
    protected static int startSampleAudio(long handle) {
        Talker t = talker(handle);
        t.sampling = t.talking;
        return t.sampling ? 1 : 0;
    }

    @Implementation
    protected static int stopSampleAudio(long handle) {
        talker(handle).sampling = false;
        return 1;
    }

    @Implementation
    protected static int playSound(long handle) {
        Talker t = talker(handle);
        t.sound = t.talking;
        return t.sound ? 1 : 0;
    }

    @Implementation
    protected static int stopSound(long handle) {
        talker(handle).sound = false;
        return 1;
    }

    @Implementation
    protected static void startTransferAudio(long handle) {
        Talker t = talker(handle);
        t.transfer = t.talking;
    }

    @Implementation
    protected static void stopTransferAudio(long handle) {
        talker(handle).transfer = false;
    }

    @Implementation
    protected static int requestOtherSideToStartRecord(long handle) {
        return talker(handle).talking ? 1 : 0;
    }

    @Implementation
    protected static int requestOtherSideToStopRecord(long handle) {
        return talker(handle).talking ? 1 : 0;
    }
}
