// Stand-in for the native player library behind com.mm.Api.PlayerComponentApi, which can't be had.
// A plain renderer: it decodes and shows nothing, but keeps each window's camera, play state, speed,
// stream type, audio and time, answers the callers with that state, reports play, time and record
// events back to the window (IWindowCall) on the main thread, writes snapshot and record files to
// the paths it is given, and reports the time it was seeked to. A cloud record stream opens only
// with the key the cloud account stand-in accepts for it (its code, 11 for a wrong key, otherwise).
// An RTSP stream logs in at the device its URL names with the URL's user and password (the
// device behind the P2P tunnel is the camera's serial, reached as the name solution reaches it);
// a stream without a URL fails; an opened one reports the RTSP player's success code, 4.
package com.mm.shadows;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Api.IWindowCall;
import com.mm.Api.PlayerComponentApi;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@Implements(PlayerComponentApi.class)
public class ShadowPlayerComponentApi {

    static final class Stream {
        String json;
        String brother;
        int status = PlayerComponentApi.STATUS_STOPED;
        long begin;
        long end;
        long time;
        float speed = 1.0f;
        int streamType;
        boolean audio;
        String recordPath;
        JSONObject login;
        long loginHandle;
        String cloudStream; // a cloud record's stream id, opened with cloudKey
        String cloudKey;
        boolean rtsp;
    }

    /** RTSP player's result for a stream it opened. */
    static final int RTSP_PLAYING = 4;

    static final class Player {
        IWindowCall call;
        long pageHandle;
        final TreeMap<Integer, Stream> streams = new TreeMap<>();
    }

    private static final Map<Long, Player> players = new HashMap<>();
    private static long nextHandle = 1;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static Player player(long handle) {
        Player p = players.get(handle);
        return p == null ? new Player() : p;
    }

    private static Stream stream(long handle, int index) {
        return player(handle).streams.get(index);
    }

    private static void post(long handle, Callback cb) {
        final IWindowCall call = player(handle).call;
        if (call != null) {
            main.post(() -> cb.run(call));
        }
    }

    interface Callback {
        void run(IWindowCall call);
    }

    /** Playing or paused: a stream is open. */
    private static boolean played(Stream s) {
        return s.status == PlayerComponentApi.STATUS_PLAYING || s.status == PlayerComponentApi.STATUS_PAUSE;
    }

    /** Seconds since the epoch, whether the camera gave seconds or milliseconds. */
    private static long seconds(long t) {
        return t > 100000000000L ? t / 1000L : t;
    }

    @Implementation
    protected static synchronized long createObject() {
        long h = nextHandle++;
        players.put(h, new Player());
        return h;
    }

    @Implementation
    protected static void destroyObject(long handle) {
        players.remove(handle);
    }

    @Implementation
    protected static int init(long handle) {
        return 1;
    }

    @Implementation
    protected static void uninit(long handle) {
        for (int index : player(handle).streams.keySet()) {
            stopRecord(index, handle);
        }
        player(handle).streams.clear();
    }

    @Implementation
    protected static void setPageHandle(long pageHandle, long handle) {
        player(handle).pageHandle = pageHandle;
    }

    @Implementation
    protected static void setWindowListener(Object listener, long handle) {
        player(handle).call = listener instanceof IWindowCall ? (IWindowCall) listener : null;
    }

    @Implementation
    protected static void addCamera(int index, String cameraJson, long handle) {
        Stream s = new Stream();
        s.json = cameraJson;
        try {
            JSONObject cam = new JSONObject(cameraJson);
            s.streamType = cam.optInt("streamType", 0);
            s.login = cam.optJSONObject("loginParam");
            s.begin = seconds(cam.optLong("beginTime", 0));
            s.end = seconds(cam.optLong("endTime", 0));
            if (cam.has("streamId")) {
                s.cloudStream = cam.getString("streamId");
                s.cloudKey = cam.optString("sn");
            }
            if ("RTSPCamera".equals(cam.optString("className"))) {
                s.rtsp = true;
                s.login = rtspLogin(cam.optString("rtspURL"), cam.optString("sn"));
            }
            if (cam.has("filePath")) {
                readRecordTimes(cam.getString("filePath"), s);
            }
        } catch (JSONException e) {
            return;
        }
        s.time = s.begin;
        Stream old = player(handle).streams.put(index, s);
        if (old != null && old.recordPath != null) {
            s.recordPath = old.recordPath;
            stopRecord(index, handle);
        }
    }

    /** The device login an RTSP URL (rtsp://user:password@host[:port, 554 by default]/...) gives, null for no URL. */
    private static JSONObject rtspLogin(String url, String sn) throws JSONException {
        int start = url.indexOf("://");
        int at = url.lastIndexOf('@');
        if (start < 0 || at < start) {
            return null;
        }
        String user = url.substring(start + 3, at);
        int slash = url.indexOf('/', at);
        String host = slash < 0 ? url.substring(at + 1) : url.substring(at + 1, slash);
        int colon = user.indexOf(':');
        return new JSONObject().put("loginType", 0).put("deviceSequence", sn.isEmpty() ? host : sn)
                .put("port", host.indexOf(':') < 0 ? 554 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)))
                .put("user", colon < 0 ? user : user.substring(0, colon))
                .put("passWord", colon < 0 ? "" : user.substring(colon + 1));
    }

    /** A record file this stand-in wrote carries the time span it covers. */
    private static void readRecordTimes(String path, Stream s) {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("begin=")) {
                    s.begin = Long.parseLong(line.substring(6));
                } else if (line.startsWith("end=")) {
                    s.end = Long.parseLong(line.substring(4));
                }
            }
        } catch (IOException | NumberFormatException e) {
            s.begin = s.end = 0;
        }
    }

    @Implementation
    protected static void removeCamera(int index, long handle) {
        stopRecord(index, handle);
        player(handle).streams.remove(index);
    }

    @Implementation
    protected static void clearCameras(long handle) {
        for (Integer index : player(handle).streams.keySet().toArray(new Integer[0])) {
            removeCamera(index, handle);
        }
    }

    @Implementation
    protected static boolean isCameraExist(int index, long handle) {
        return stream(handle, index) != null;
    }

    @Implementation
    protected static boolean isCameraMapEmpty(long handle) {
        return player(handle).streams.isEmpty();
    }

    @Implementation
    protected static String getCamera(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null ? "" : s.json;
    }

    @Implementation
    protected static String getAllCamera(long handle) {
        JSONArray all = new JSONArray();
        for (Stream s : player(handle).streams.values()) {
            try {
                all.put(new JSONObject(s.json));
            } catch (JSONException e) {
                // kept out
            }
        }
        return all.toString();
    }

    @Implementation
    protected static String getAllCameraIndex(long handle) {
        JSONArray indexs = new JSONArray(player(handle).streams.keySet());
        return "{\"indexs\":" + indexs + "}";
    }

    @Implementation
    protected static boolean addBrotherCamera(int brotherIdx, int masterIdx, String cameraJson, long handle) {
        Stream master = stream(handle, masterIdx);
        if (master == null) {
            return false;
        }
        master.brother = cameraJson;
        return true;
    }

    @Implementation
    protected static void removeBrotherCamera(int index, long handle) {
        Stream s = stream(handle, index);
        if (s != null) {
            s.brother = null;
        }
    }

    @Implementation
    protected static String getBrotherCamera(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null || s.brother == null ? "" : s.brother;
    }

    /** Opens the stream: the window hears of the request, the result and the first frame. */
    @Implementation
    protected static int play(int index, long handle) {
        return open(index, handle, false);
    }

    private static int open(final int index, long handle, final boolean async) {
        final Stream s = stream(handle, index);
        if (s == null) {
            return 0;
        }
        if (s.cloudStream != null) {
            final int code = result(Easy4IpComponentApi.instance().OpenCloudStream(s.cloudStream, s.cloudKey));
            if (code != 20000) {
                s.status = PlayerComponentApi.STATUS_FAILED;
                post(handle, call -> call.onPlayerResult(index, code, PlayerComponentApi.RESULT_SOURCE_PLAY));
                return code;
            }
        }
        if (s.rtsp && s.login == null) {
            s.status = PlayerComponentApi.STATUS_FAILED;
            return 0;
        }
        if (s.login != null && s.loginHandle == 0) {
            // A device channel is opened by logging in to the device with the camera's login.
            int type = s.login.optInt("loginType");
            // A serial or domain the name solution stands for is reached at the stand-in device.
            String address = s.login.optString(type == 1 || type == 2 ? "domain" : "deviceSequence");
            int port = s.login.optInt("port");
            if (ShadowINameSolution.solved(address)) {
                address = INetSDK.setting("address");
                port = Integer.parseInt(INetSDK.setting("port"));
            }
            s.loginHandle = INetSDK.LoginEx2(address, port, s.login.optString("user"), s.login.optString("passWord"), 0, null, null, 0);
            if (s.loginHandle == 0) {
                final int error = INetSDK.GetLastError();
                s.status = PlayerComponentApi.STATUS_FAILED;
                post(handle, call -> call.onPlayerResult(index, error, PlayerComponentApi.RESULT_SOURCE_PLAY));
                return error;
            }
        }
        s.status = PlayerComponentApi.STATUS_PLAYING;
        post(handle, call -> {
            call.onStreamStartRequest(index);
            if (async) {
                call.onPlayerResult(index, s.rtsp ? RTSP_PLAYING : 1, PlayerComponentApi.RESULT_SOURCE_PLAY);
            }
            if (s.end > s.begin) {
                call.onFileTime(index, s.begin, s.end);
            }
            call.notifyPlay(index);
            call.onStreamPlayed(index);
            if (s.end > s.begin) {
                call.onPlayerTime(index, s.time);
            }
        });
        return 1;
    }

    private static int result(String reply) {
        try {
            return new JSONObject(reply).optInt("Result", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    @Implementation
    protected static void playAsync(int index, long handle) {
        open(index, handle, true);
    }

    @Implementation
    protected static int stop(final int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null) {
            return 0;
        }
        stopRecord(index, handle);
        if (s.loginHandle != 0) {
            INetSDK.Logout(s.loginHandle);
            s.loginHandle = 0;
        }
        s.status = PlayerComponentApi.STATUS_STOPED;
        s.audio = false;
        s.time = s.begin;
        post(handle, call -> call.notifyStop(index));
        return 1;
    }

    @Implementation
    protected static void stopAsync(int index, long handle) {
        stop(index, handle);
    }

    @Implementation
    protected static int pause(int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null || s.status != PlayerComponentApi.STATUS_PLAYING) {
            return 0;
        }
        s.status = PlayerComponentApi.STATUS_PAUSE;
        return 1;
    }

    @Implementation
    protected static void pauseAsync(final int index, long handle) {
        final int ret = pause(index, handle);
        post(handle, call -> call.onPlayerResult(index, ret, PlayerComponentApi.RESULT_SOURCE_PAUSE));
    }

    @Implementation
    protected static int resume(int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null || s.status != PlayerComponentApi.STATUS_PAUSE) {
            return 0;
        }
        s.status = PlayerComponentApi.STATUS_PLAYING;
        return 1;
    }

    @Implementation
    protected static void resumeAsync(final int index, long handle) {
        final int ret = resume(index, handle);
        post(handle, call -> call.onPlayerResult(index, ret, PlayerComponentApi.RESULT_SOURCE_RESUME));
    }

    @Implementation
    protected static int playNextFrame(int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null || !played(s)) {
            return 0;
        }
        s.status = PlayerComponentApi.STATUS_PAUSE;
        return 1;
    }

    @Implementation
    protected static int playContinuousFrame(int index, long handle) {
        return resume(index, handle);
    }

    /** Window indexes shown on the current page of the window this player draws in. */
    private static int[] currentPage(long handle) {
        ShadowWindowControlApi.Win w = ShadowWindowControlApi.win(player(handle).pageHandle);
        int count = w.maxWinIndex >= 0 ? 1 : w.split;
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = w.maxWinIndex >= 0 ? w.maxWinIndex : w.winAt(w.page * w.split + i);
        }
        return indexes;
    }

    @Implementation
    protected static void playCurPageAsync(long handle) {
        for (int index : currentPage(handle)) {
            Stream s = stream(handle, index);
            if (s != null && s.status != PlayerComponentApi.STATUS_PLAYING) {
                open(index, handle, true);
            }
        }
    }

    @Implementation
    protected static void stopCurPageAsync(long handle) {
        for (int index : currentPage(handle)) {
            if (stream(handle, index) != null) {
                stop(index, handle);
            }
        }
    }

    @Implementation
    protected static void pauseCurPageAsync(long handle) {
        for (int index : currentPage(handle)) {
            pause(index, handle);
        }
    }

    @Implementation
    protected static void resumeCurPageAsync(long handle) {
        for (int index : currentPage(handle)) {
            resume(index, handle);
        }
    }

    /** Moves a recorded stream to beginTime and reports that time, in seconds. */
    @Implementation
    protected static int seek(final int index, long beginTime, long handle) {
        Stream s = stream(handle, index);
        if (s == null || !played(s)) {
            return 0;
        }
        final long time = seconds(beginTime);
        s.time = time;
        post(handle, call -> call.onPlayerTime(index, time));
        return 1;
    }

    @Implementation
    protected static void seekAsync(final int index, long beginTime, long handle) {
        final int ret = seek(index, beginTime, handle);
        post(handle, call -> call.onPlayerResult(index, ret, PlayerComponentApi.RESULT_SOURCE_SEEK));
    }

    @Implementation
    protected static long getCurTime(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null ? 0 : s.time;
    }

    @Implementation
    protected static int getPlayerStatus(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null ? PlayerComponentApi.STATUS_STOPED : s.status;
    }

    @Implementation
    protected static boolean isStreamPlayed(int index, long handle) {
        Stream s = stream(handle, index);
        return s != null && played(s);
    }

    @Implementation
    protected static float getPlaySpeed(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null ? 1.0f : s.speed;
    }

    @Implementation
    protected static void setPlaySpeed(int index, float playSpeed, long handle) {
        Stream s = stream(handle, index);
        if (s != null) {
            s.speed = playSpeed;
        }
    }

    @Implementation
    protected static int getStreamType(int index, long handle) {
        Stream s = stream(handle, index);
        return s == null ? 0 : s.streamType;
    }

    @Implementation
    protected static void setStreamType(int index, int streamType, long handle) {
        Stream s = stream(handle, index);
        if (s != null) {
            s.streamType = streamType;
        }
    }

    @Implementation
    protected static int playAudio(int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null || !played(s)) {
            return 0;
        }
        s.audio = true;
        return 1;
    }

    @Implementation
    protected static int stopAudio(int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null) {
            return 0;
        }
        s.audio = false;
        return 1;
    }

    @Implementation
    protected static void closeAllAudio(long handle) {
        for (Stream s : player(handle).streams.values()) {
            s.audio = false;
        }
    }

    /** Writes a picture of the playing stream to savePath. */
    @Implementation
    protected static int snapShot(int index, String savePath, long handle) {
        Stream s = stream(handle, index);
        if (s == null || !played(s)) {
            return 0;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    /** Starts a record file at savePath holding the camera and the time span recorded. */
    @Implementation
    protected static int startRecord(int index, String savePath, int format, long handle) {
        Stream s = stream(handle, index);
        if (s == null || !played(s) || s.recordPath != null) {
            return 0;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((s.json + "\nbegin=" + now(s) + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            return 0;
        }
        s.recordPath = savePath;
        return 1;
    }

    @Implementation
    protected static int startRecordEx(int index, String savePath, int format, long nooz, long handle) {
        return startRecord(index, savePath, format, handle);
    }

    @Implementation
    protected static int stopRecord(final int index, long handle) {
        Stream s = stream(handle, index);
        if (s == null || s.recordPath == null) {
            return 0;
        }
        try (FileOutputStream out = new FileOutputStream(s.recordPath, true)) {
            out.write(("end=" + now(s) + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // the file keeps what was written
        }
        s.recordPath = null;
        post(handle, call -> call.onRecordStop(index, 0));
        return 1;
    }

    private static long now(Stream s) {
        return s.end > s.begin ? s.time : System.currentTimeMillis() / 1000L;
    }

    @Implementation
    protected static boolean isRecording(int index, long handle) {
        Stream s = stream(handle, index);
        return s != null && s.recordPath != null;
    }

    @Implementation
    protected static int getWinIndexByPlayHandle(long playHandle, long handle) {
        return PlayerComponentApi.STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED;
    }

    @Implementation
    protected static boolean switchPlayer(int index, boolean isStart, long handle) {
        return stream(handle, index) != null;
    }

    @Implementation
    protected static float getScale(int index, long handle) {
        return 1.0f;
    }

    @Implementation
    protected static boolean enableFishEye(int index, long handle) {
        return false;
    }
}
