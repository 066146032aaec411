/*
 * Looks up channels stored for the current account and turns them into ChannelInfo objects. DAOs
 * are fetched per call with the context given to init and the username that getUsername(3)
 * returns. getChannelInfo joins a channel row with its device row and merges the device's
 * comma-separated abilities into the channel's before mapping. Keys of the form part$part$part are
 * split and handed to findChannel.
 */
package com.mm.android.direct.cloud.provider;

import android.content.Context;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.helper.ChannelMapper;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.session.AppSession;
import com.mm.android.modules.channel.ChannelProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelDeviceProvider implements ChannelProvider {
   /**
    * Set by init; every DAO lookup below uses it, so init must come first.
    */
   Context context;

   @Override
   public void init(Context context) {
      this.context = context;
   }

   @Override
   public ChannelInfo getChannel(String deviceSn, int channelNum) {
      ChannelInfo channelInfo = null;
      return channelInfo;
   }

   @Override
   public ChannelNumList getChannelNumList(String deviceSn, boolean refresh) {
      // Channel numbers are collected as strings, in the order the DAO returns them.
      ArrayList channelNums = new ArrayList();
      ChannelNumList channelNumList = new ChannelNumList();
      channelNumList.setDeviceSn(deviceSn);
      ChannelDao channelDao = ChannelDao.getInstance(this.context, AppSession.getAccountProvider().getUsername(3));
      List channels = channelDao.getChannelListBySN(deviceSn);
      // When the DAO returns null, the result still carries the serial with an empty number list.
      if(channels != null) {
         Iterator iterator = channels.iterator();

         while(iterator.hasNext()) {
            ChannelEntity entity = (ChannelEntity)iterator.next();
            channelNums.add(String.valueOf(entity.getNum()));
         }
      }

      channelNumList.setChannelNums(channelNums);
      return channelNumList;
   }

   @Override
   public Object getChannelByKey(String key) throws ErrorInfo {
      ChannelInfo channelInfo = this.parseChannelKey(key);
      return channelInfo;
   }

   @Override
   public Object getChannelBySnAndNum(String deviceSn, String channelNum) throws ErrorInfo {
      ChannelInfo channelInfo = this.getChannelInfo(deviceSn, channelNum);
      return channelInfo;
   }

   private ChannelInfo findChannel(String deviceSn, int first, int second) {
      return null;
   }

   /**
    * Returns null unless both the channel row and its device row exist. A channelNum that is not
    * an integer throws NumberFormatException from Integer.valueOf.
    */
   public ChannelInfo getChannelInfo(String deviceSn, String channelNum) throws ErrorInfo {
      ChannelDao channelDao = ChannelDao.getInstance(this.context, AppSession.getAccountProvider().getUsername(3));
      ChannelEntity channel = channelDao.getChannelBySNAndNum(deviceSn, Integer.valueOf(channelNum));
      DeviceDao deviceDao = DeviceDao.getInstance(this.context, AppSession.getAccountProvider().getUsername(3));
      DeviceEntity device = deviceDao.getDeviceBySN(deviceSn);
      if(channel != null && device != null) {
         // Merge the device's abilities into the channel's ability list
         if(device.getAbility() != null) {
            String[] abilities;
            int count = (abilities = device.getAbility().split(",")).length;
            int index = 0;

            while(true) {
               if(index >= count) {
                  break;
               }

               String ability = abilities[index];
               // A channel whose ability is null gets nothing merged and keeps its null ability.
               if(channel.getAbility() == null) {
                  break;
               }

               // Abilities are compared as whole comma-separated entries: "PT" is added to a channel
               // that already has "PTZ". A device "A,B" merged into channel "A" gives "A,B".
               if(!("," + channel.getAbility() + ",").contains("," + ability + ",")) {
                  channel.setAbility(channel.getAbility() + "," + ability);
               }

               ++index;
            }
         }

         // The merged ability is set on the entity before mapping, so the returned ChannelInfo
         // includes the device's abilities.
         return ChannelMapper.toChannelInfo(channel);
      } else {
         return null;
      }
   }

   public ChannelInfo parseChannelKey(String key) throws ErrorInfo {
      if(key == null) {
         return null;
      } else {
         // The key holds three '$'-separated parts
         String[] parts = key.split("\\$");
         // The third part is passed before the second: "SN$1$2" calls findChannel("SN", 2, 1).
         // split drops trailing empty parts, so "SN$1$" has two parts and gives null. Non-numeric
         // number parts throw NumberFormatException.
         return parts.length != 3?null:this.findChannel(parts[0], Integer.parseInt(parts[2]), Integer.valueOf(parts[1]).intValue());
      }
   }
}
