/*
 * Drives three wheel pickers for a channel's video encoding: resolution, frame rate and bit rate.
 * The panel registers itself as the ChannelConfigManager listener, and requestConfig asks the
 * manager to load the config. onEncodeInfoReceived then stores the raw CFG_ENCODE_INFO and the
 * parsed EncodeConfig and rebuilds the wheels. Wheel changes send the picked value back to the
 * manager, and the confirm view saves the stored encodeInfo. Save results and load failures are
 * reported through ConfigCallback, and while a request is pending a progress bar and an overlay
 * block touches.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigManager;
import com.mm.android.direct.commonmodule.widget.wheel.WheelAdapter;
import com.mm.android.direct.commonmodule.widget.wheel.WheelView;
import com.mm.android.direct.qseeplus.R;
import com.mm.encode.ResolutionFormatter;
import com.mm.device.DeviceInfo;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;
import com.mm.encode.EncodeStreamConfig;

import java.util.ArrayList;
import java.util.List;

public class EncodeOptionsPanel implements ChannelConfigManager.EncodeConfigListener {
	/**
	 * onChanged receives the save result code; onFailed receives a nonzero load error id.
	 */
	public static interface ConfigCallback {
        public void onChanged (int error);

        public void onFailed (int error);
    }
	
    private DeviceInfo channelInfo;
    private boolean subStream;
    private View rootView;
    private WheelView resolutionWheel, frameRateWheel, bitRateWheel;

    private List<String> resolutions = new ArrayList<String>();
    /**
     * Current bit rate choices; wheel indexes map directly into this list.
     */
    private List<Integer> bitRates;

    private ProgressBar progressBar;
    private View emptyView;
    private View confirmView;

    /**
     * textSize is a pixel size derived from the stream view height.
     */
    private int textSize, channel;
    /**
     * Optional callback; every use checks it for null.
     */
    private ConfigCallback dialog;

    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig config;

    private WheelAdapter<String> resolutionAdapter;
    private WheelAdapter<String> frameRateAdapter;
    private WheelAdapter<Integer> bitRateAdapter;

    /**
     * Ascending candidate bit rates that filterBitRates narrows to a stream's limits; the array is
     * static and mutable, so a change affects every panel.
     */
    public static int[] BIT_RATES = new int[] {1, 4, 9, 10, 20, 32, 48, 64, 80, 96, 128, 160, 192, 224, 256, 320,
            384, 448, 512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048, 4096, 6144, 8192};

    public EncodeOptionsPanel(Context context, DeviceInfo channelInfo, int channel, int streamType, View rootView) {
        this.channelInfo = channelInfo;
        // Only stream type 2 sets subStream; any other value leaves it false.
        this.subStream = streamType == 2;
        this.rootView = rootView;
        // Integer division, for example a 90 px height gives text size 15.
        this.textSize = context.getResources().getDimensionPixelOffset(R.dimen.stream_view_height) / 6;
        this.channel = channel;

        initViews();
    }

    /**
     * Keeps table values in the inclusive range [min, max], in table order. Example: min 500 and
     * max 1100 give 512, 640, 768, 896, 1024.
     */
    private List<Integer> filterBitRates(int min, int max, int current) {
        List<Integer> rates = new ArrayList<Integer>();

        for (int i = 0; i < BIT_RATES.length; i++) {
            if (BIT_RATES[i] >= min && BIT_RATES[i] <= max) {
                rates.add(BIT_RATES[i]);
            }
        }

        // When no table value fits (for example min 100 and max 120, which fall between 96 and
        // 128), the list becomes min, current, max, which need not be sorted or distinct.
        if (rates.size() == 0) {
            rates.add(min);
            rates.add(current);
            rates.add(max);
        }

        return rates;
    }

    public void initViews() {
        // Registers before any request so load and save results reach this panel.
        ChannelConfigManager.getInstance().setListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        resolutionWheel = (WheelView) rootView.findViewById(R.id.wheel_resolution);
        resolutionWheel.setTextSize(textSize);
        resolutionWheel.setCyclic(true);
        resolutionWheel.setChangeListener(new WheelView.WheelChangeListener() {
                    @Override
                    public void onChanged(int wheelId) {
                        // wheelId indexes resolutions; if get throws, the error is only printed
                        // and no request is sent.
                        showLoading();
                        try {
                            String resolution = resolutions.get(wheelId);
                            ChannelConfigManager.getInstance().setResolution(channelInfo, channel, subStream, resolution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        frameRateWheel = (WheelView) rootView.findViewById(R.id.wheel_fream_rate);
        frameRateWheel.setTextSize(textSize);
        frameRateWheel.setCyclic(true);
        frameRateWheel.setChangeListener(new WheelView.WheelChangeListener() {
                    @Override
                    public void onChanged(int wheelId) {
                        showLoading();
                        // Frame-rate entries run from 1 to max, so index n means n + 1 frames.
                        ChannelConfigManager.getInstance().setFramerate(channelInfo, channel, subStream, wheelId + 1);
                    }
                }
        );

        bitRateWheel = (WheelView) rootView.findViewById(R.id.wheel_bit_rate);
        bitRateWheel.setTextSize(textSize);
        bitRateWheel.setCyclic(true);
        bitRateWheel.setChangeListener(new WheelView.WheelChangeListener() {
                    @Override
                    public void onChanged(int wheelId) {
                        // Guards against changes before a load fills bitRates; unlike the other
                        // wheels, no loading overlay is shown and no channel is passed.
                        if (bitRates == null || bitRates.size() <= 0) return;

                        int rate = bitRates.get(wheelId);

                        ChannelConfigManager.getInstance().setBitrate(subStream, rate);
                    }
                }
        );

        emptyView = rootView.findViewById(R.id.empty_view);
        confirmView = rootView.findViewById(R.id.conform);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Saves the stored encodeInfo, which stays null until a load succeeds.
                ChannelConfigManager.getInstance().saveConfig(channelInfo, channel, null, encodeInfo);
            }
        });
    }

    /**
     * Rebuilds all three wheels from encodeInfo and config. Both must already be set, so this runs
     * after a successful onEncodeInfoReceived.
     */
    public void updateOptions (int streamType) {
        CFG_VIDEOENC_OPT videoOpt;
        EncodeStreamConfig streamConfig;
        if (subStream) {
            videoOpt = encodeInfo.stuMainStream[0];
            streamConfig = config.mainStreams[0];
        } else {
            videoOpt = encodeInfo.stuExtraStream[0];
            streamConfig = config.extraStreams[0];
        }

        String resolution;
        int width = videoOpt.stuVideoFormat.nWidth;
        int height = videoOpt.stuVideoFormat.nHeight;

        // Build resolution options.
        resolutions.clear();
        // resolutions keeps the manager's names for matching and for setResolution, while the
        // wheel shows the w*h strings parsed from each.
        List<String> values = new ArrayList<String>();
        resolutions.addAll(streamConfig.resolutions);

        // Defaults to the first entry when the current size matches no name.
        int resolutionIndex = 0;
        resolution = ResolutionFormatter.formatResolution(width, height);
        for (int i = 0; i < resolutions.size(); ++i) {
            String resolutionName = resolutions.get(i);
            int[] resolutionWithFrameRate = ResolutionFormatter.parseResolution(resolutionName, streamType);
            String resolutionString = resolutionWithFrameRate[0] + "*" + resolutionWithFrameRate[1];
            values.add(resolutionString);

            if (resolution.equals(resolutionName)) {
                resolutionIndex = i;
            }
        }

        resolutionAdapter = new WheelAdapter<String>(values);
        resolutionWheel.setAdapter(resolutionAdapter);

        // setCurrentItem is skipped for an empty list.
        if (streamConfig.resolutions.size() > 0) {
            resolutionWheel.setCurrentItem(resolutionIndex);
        }

        // Build frame rate options.
        values = new ArrayList<String>();
        int frameRateMax = streamConfig.maxFrameRate;
        for (int i = 1; i <= frameRateMax; ++i) {
            values.add(String.valueOf(i));
        }

        frameRateAdapter = new WheelAdapter<String>(values);
        frameRateWheel.setAdapter(frameRateAdapter);

        // Clamp to the maximum, then turn it into a zero-based index. Example: max 25 and a device
        // rate of 30 give 25, so index 24 shows 25; a rate of 0 gives index 0.
        int frameRate = (int) videoOpt.stuVideoFormat.nFrameRate;
        frameRate = frameRate > frameRateMax ? frameRateMax : frameRate;
        frameRate = frameRate - 1 < 0 ? 0 : frameRate - 1;
        frameRateWheel.setCurrentItem(frameRate);

        // Build bit rate options.
        int bitRate = videoOpt.stuVideoFormat.nBitRate;

        int bitRateMin = streamConfig.minBitRate;
        int bitRateMax = streamConfig.maxBitRate;
        bitRates = filterBitRates(bitRateMin, bitRateMax, bitRate);
        bitRateAdapter = new WheelAdapter<Integer>(bitRates);
        bitRateWheel.setAdapter(bitRateAdapter);

        // An out-of-range rate lands on the nearest end, and an exact match in the list overrides
        // that. Example: with the list 512..1024, rate 2048 gives index 4 (1024), while rate 700
        // is in range but unlisted and stays at 0.
        int index = 0;
        if (bitRate > bitRateMax) {
            index = bitRates.size() - 1;
        }
        if (bitRate < bitRateMin) {
            index = 0;
        }
        for (int i = 0; i < bitRates.size(); ++i) {
            if (bitRate == bitRates.get(i)) {
                index = i;
                break;
            }
        }

        if (bitRates.size() > 0) {
            bitRateWheel.setCurrentItem(index);
        }

    }

    @Override
    public void onEncodeInfoReceived(int id, CFG_ENCODE_INFO encodeInfo, EncodeConfig config, ConfigResult result) {
        // The overlay clears on success and failure alike.
        hideLoading();
        // A nonzero id is a failure: the callback gets it, and the previous config and wheels are
        // kept.
        if (id != 0) {
            if (dialog != null) dialog.onFailed(id);
            return;
        }
        this.encodeInfo = encodeInfo;
        this.config = config;
        // Both fields are set before updateOptions, which reads them.
        updateOptions(result.streamType);
    }

    @Override
    public void onEncodeInfoListReceived(int id, CFG_ENCODE_INFO data, EncodeConfig config, ConfigResult result, ArrayList<String> whichStrings) {

    }

    @Override
    public void onEventReceived(int error) {

    }

    @Override
    public void onSaveResult(int error) {
        // error is passed to onChanged unchanged, whatever its value.
        hideLoading();
        if (dialog != null) {
            dialog.onChanged(error);
        }
    }

    public void setListener (ConfigCallback dialog) {
        this.dialog = dialog;
    }

    /**
     * The result arrives through onEncodeInfoReceived or onSaveResult.
     */
    public void requestConfig () {
        showLoading();
        ChannelConfigManager.getInstance().loadEncodeConfig(channelInfo, channel);
    }

    public void showLoading () {
        // Does nothing when progressBar is null, which findViewById returns when the layout lacks
        // the view.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);

            // The empty view is raised above the wheels and given a click listener so it consumes
            // touches while loading; each call sets a new listener.
            emptyView.bringToFront();
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable user action.
                }
            });
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading () {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
