/*
 * Fetches a VK string from the device for each queued channel id and registers for later VK
 * changes, announcing every result as a VKEvent on EventBus. enqueue adds ids to a pending list.
 * The worker thread from start polls that list, resolves channel and device, logs in, checks
 * encryption support, gets the VK, then attaches for updates. invoke is the SDK callback for those
 * updates, and stop ends polling, detaches and cleans up the SDK. The pending list and both maps
 * are guarded by the VKAttachManager.class monitor.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ATTACH_VK;
import com.company.NetSDK.NET_IN_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_IN_GET_VKINFO;
import com.company.NetSDK.NET_OUT_ATTACH_VK;
import com.company.NetSDK.NET_OUT_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_OUT_GET_VKINFO;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.session.AppSession;
import com.mm.device.PartStatus;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.common.util.ByteUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class VKAttachManager implements CB_fAttachVK {
    /**
     * Private, so the only instance is the one built by SingletonHolder and returned by
     * getInstance.
     */
    private VKAttachManager() {
    }

    /**
     * Nothing is processed until this runs. Each pass handles at most one pending id and then
     * sleeps 200 ms. Failure paths use continue and skip that sleep.
     */
    public void start(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // The whole handling of an id runs under the class lock, including login and
                    // up to three SDK calls with 5000 ms timeouts. enqueue's add, invoke's lookup
                    // and stop's detach wait for it.
                    synchronized (VKAttachManager.class) {
                        if (!stopped && pendingChannels.size() > 0) {
                            // The id is read without removing it. Every exit path below calls
                            // removeFirst, so the id leaves the list only when its handling ends.
                            int id = pendingChannels.getFirst();

                            // ids above 1000000 are looked up in the channel database with the offset removed
                            PartStatus channelInfo = null;
                            DeviceInfo deviceInfo = null;
                            // For example, 1000005 loads channel 5 from the user-scoped ChannelDao
                            // and then its device by serial number. Smaller ids go straight to
                            // ChannelDao2 and DeviceDao2.
                            if (id > 1000000) {
                                ChannelEntity channelEntity = ChannelDao.getInstance(context,
                                        AppSession.getInstance().getUsername(3)).getChannelEntityById(id - 1000000);
                                if (null != channelEntity) {
                                    channelInfo = channelEntity.toChannel();
                                }
                                DeviceEntity deviceEntity = channelInfo == null ? null : DeviceDao.getInstance(context,
                                        AppSession.getInstance().getUsername(3)).getDeviceBySN(channelInfo.getSn());
                                if (deviceEntity != null) {
                                    deviceInfo = deviceEntity.toDevice();
                                }
                            } else {
                                channelInfo = ChannelDao2.getInstance().getChannelById(id);
                                deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(id);
                            }
                            // If either lookup fails, an empty VK is posted for the id and it is
                            // dropped.
                            if (channelInfo == null || deviceInfo == null) {
                                EventBus.getDefault().post(new VKEvent(id, ""));
                                pendingChannels.removeFirst();
                                continue;
                            }
                            LoginHandle loginHandle  = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
                            // Asks about exactly one channel starting at this channel's number.
                            // The output array is sized 1 to match, so pstuCapsInfo[0] describes
                            // that channel.
                            NET_IN_GET_MEDIA_ENCRYPT_CAPS mec = new NET_IN_GET_MEDIA_ENCRYPT_CAPS();
                            mec.nChannelOffset = channelInfo.getNum();
                            mec.nChannelCount = 1;
                            NET_OUT_GET_MEDIA_ENCRYPT_CAPS mec_out = new NET_OUT_GET_MEDIA_ENCRYPT_CAPS(1);
                            if(!INetSDK.GetMediaEncryptCaps(loginHandle.handle, mec, mec_out, 5000)) {
                                EventBus.getDefault().post(new VKEvent(id, ""));
                                pendingChannels.removeFirst();
                                continue;
                            }

                            if (!mec_out.pstuCapsInfo[0].bSupport) {
                                EventBus.getDefault().post(new VKEvent(id, ""));
                                pendingChannels.removeFirst();
                                continue;
                            }

                            NET_IN_GET_VKINFO net_vk_in = new NET_IN_GET_VKINFO();
                            net_vk_in.nChannelID = channelInfo.getNum();
                            NET_OUT_GET_VKINFO net_vk_out = new NET_OUT_GET_VKINFO();
                            if (!INetSDK.GetVK(loginHandle.handle, net_vk_in, net_vk_out, 5000)) {
                                // Here the capability check passed but GetVK failed. The event
                                // carries the marker "getcapsbutclosed" instead of an empty
                                // string, so listeners can tell this case apart.
                                EventBus.getDefault().post(new VKEvent(id, "getcapsbutclosed"));
                                pendingChannels.removeFirst();
                                continue;
                            }

                            // The VK is cached and posted before attaching, so listeners get it
                            // even if AttachVK fails.
                            String vk = ByteUtils.formatVk(net_vk_out.stuVKInfo.szVKID, net_vk_out.stuVKInfo.szVK);
                            vkMap.put(id, vk);
                            EventBus.getDefault().post(new VKEvent(id, vk));

                            NET_IN_ATTACH_VK net_attach_in = new NET_IN_ATTACH_VK();
                            net_attach_in.nChannelID = channelInfo.getNum();
                            // Registers this object as the callback, so VK changes for the channel
                            // arrive in invoke.
                            net_attach_in.cbAttachVK = VKAttachManager.this;
                            NET_OUT_ATTACH_VK net_attach_out = new NET_OUT_ATTACH_VK();
                            long attach_handle = INetSDK.AttachVK(loginHandle.handle, net_attach_in, net_attach_out, 5000);
                            // A zero handle means nothing is stored, so stop has nothing to detach
                            // for this id. Stored values have the form "loginHandle,attachHandle".
                            if (attach_handle != 0) {
                                attachHandles.put(id, loginHandle.handle + "," + attach_handle);
                            }
                            pendingChannels.removeFirst();
                        }
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private LinkedList<Integer> pendingChannels = new LinkedList<Integer>();
    private HashMap<Integer, String> vkMap = new HashMap<Integer, String>();
    private HashMap<Integer, String> attachHandles = new HashMap<Integer, String>();
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns at once; the add runs on the cached pool once the class lock is free. Order across
     * rapid calls is not fixed, and a duplicate id is processed twice.
     */
    public void enqueue(final Integer channelId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (VKAttachManager.class) {
                    pendingChannels.add(channelId);
                }
            }
        });
    }

    private boolean stopped = false;
    /**
     * The worker sees stopped on its next check and exits after its current pass. The detach
     * thread takes the class lock, so it waits for that pass too.
     */
    public void stop() {
        stopped = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (VKAttachManager.class) {
                if (attachHandles.size() > 0) {
                    for (Iterator<Map.Entry<Integer, String>> iterator = attachHandles.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry<Integer, String> entry = iterator.next();
                        String handles = entry.getValue();
                        String[] splits = handles.split(",");
                        // Only values with exactly two comma parts are detached, using the second
                        // part as the attach handle. A non-numeric part is caught and skipped. The
                        // map is not cleared.
                        if(splits.length == 2) {
                            try {
                                INetSDK.DetachVK(Long.parseLong(splits[1]), 5000);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                INetSDK.Cleanup();
                }
            }
        }).start();
    }

    @Override
    public void invoke(long lAttachHandle, long UserData, int nEvent, NET_VKINFO newVKInfo) {
        int id = -1;
        synchronized (VKAttachManager.class) {
        for (Map.Entry<Integer, String> entry : attachHandles.entrySet()) {
            String handles = entry.getValue();
            // A stored string matches only if it equals lAttachHandle and UserData joined by a
            // comma; for example, handle 77 with user data 3 matches only "77,3".
            if (handles.equals(lAttachHandle + "," + UserData))  {
                id = entry.getKey();
                break;
            }
        }
        }

        // -1 stays when no entry matched, and such callbacks are ignored.
        if (id == -1)
            return;

        final String vk = ByteUtils.formatVk(newVKInfo.szVKID, newVKInfo.szVK);
        // The event is posted at once on the callback thread. The cache update is handed to the
        // executor, so this thread does not block on the class lock.
        EventBus.getDefault().post(new VKEvent(id, vk));
        final int key = id;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (VKAttachManager.class) {
                    vkMap.put(key, vk);
                }
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final VKAttachManager INSTANCE = new VKAttachManager();
    }
    public static VKAttachManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
