/*
 * Builds https links to the view-web host taken from CloudServiceUtil's server config and opens
 * them in CommonWebViewActivity. The order and channel-detail pages share one query shape: client
 * id, username prefix plus the current username, language, LanguageUtils' extra params, and fixed
 * appId and projectId. The help page carries only the language. Each launcher puts the URL, a HELP
 * flag and a title string id into the intent.
 */
package com.mm.android.direct.cloud.helper;

import android.app.Activity;
import android.content.Intent;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.cloud.storage.util.LanguageUtils;
import com.mm.android.direct.cloud.util.CloudServiceUtil;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;

/**
 * 统一打开云主机销售页面的功能接口
 */
public class CloudWebLauncher {

    /**
     * 打开我的订单页面
     * @param cxt
     */
    public static void openOrderPage(Activity cxt) {
        String lang = LanguageUtils.getLanguage(cxt);
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(CloudServiceUtil.getServerConfig().getViewWeb_Addr());
        sb.append("/Base_dmssbaseapp_viewWeb/orderPage.html?");
        sb.append("client-id=").append(OEMMoudle.instance().getClientId()).append("&");
        // The prefix is appended with no key of its own, so any parameter name for the username
        // has to come from getUsernamePrefix() itself.
        sb.append(CommonUtils3.getUsernamePrefix()).append(AppSession.getUserManager().getUsername(3)).append("&");
        sb.append("lan=").append(lang);
        // The extra params are appended with no separator written here, directly after the
        // language value.
        sb.append(LanguageUtils.getExtraParams());
        sb.append("&appId=dmssbaseapp");
        sb.append("&projectId=Base");
        String url = sb.toString();
        Intent intent = new Intent(cxt, CommonWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("HELP", true);
        intent.putExtra("title_center", R.string.cloud_storage_my_order);
        intent.putExtra("needClose", true);
        cxt.startActivity(intent);
    }

    /**
     * 打开通道的云存储订单详情页面
     */
    public static void openChannelDetails(Activity cxt, int num, String sn) {

        // Looks up the channel by serial and number for the current user. If none is stored,
        // nothing opens and no message is shown.
        ChannelEntity channelEntity = ChannelDao.getInstance(cxt, AppSession.getUserManager().getUsername(3)).getChannelBySNAndNum(sn, num);
        if (channelEntity != null) {
            int state = channelEntity.getCloudState();
            String lang = LanguageUtils.getLanguage(cxt);
            StringBuilder sb = new StringBuilder();
            sb.append("https://");
            sb.append(CloudServiceUtil.getServerConfig().getViewWeb_Addr());
            sb.append("/Base_dmssbaseapp_viewWeb/cloudPage.html?");
            sb.append("client-id=").append(OEMMoudle.instance().getClientId()).append("&");
            sb.append(CommonUtils3.getUsernamePrefix()).append(AppSession.getUserManager().getUsername(3)).append("&");
            sb.append("device=").append(channelEntity.getDeviceSN()).append("&");
            sb.append("channel=").append(channelEntity.getNum()).append("&");
            // The character '0' is written before the state number. For example, cloud state 3
            // gives "state=03" and 12 gives "state=012".
            sb.append("state=").append('0').append(state).append("&");
            sb.append("lan=").append(lang);
            sb.append(LanguageUtils.getExtraParams());
            sb.append("&appId=dmssbaseapp");
            sb.append("&projectId=Base");
            String url = sb.toString();
            Intent intent = new Intent(cxt, CommonWebViewActivity.class);
            // The channel's name goes in as WEBTITLE, alongside the title_center string id.
            intent.putExtra("WEBTITLE", channelEntity.getName());
            intent.putExtra("URL", url);
            intent.putExtra("HELP", true);
            intent.putExtra("title_center", R.string.cloud_storage_order_details);
            intent.putExtra("needClose", true);
            cxt.startActivity(intent);
        }
    }


    /**
     * The page name embeds the language, so "en" gives .../help_en.html?lan=en. HELP is false here
     * and needClose is not set, unlike the other two pages.
     */
    public static void openHelpPage(Activity cxt) {
        String lang = LanguageUtils.getLanguage(cxt);
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(CloudServiceUtil.getServerConfig().getViewWeb_Addr());
        sb.append("/Base_dmssbaseapp_viewWeb/");
        sb.append("help_").append(lang).append(".html");
        sb.append("?lan=").append(lang);
        String url = sb.toString();
        Intent intent = new Intent(cxt, CommonWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("HELP", false);
        intent.putExtra("title_center", R.string.fun_help);
        cxt.startActivity(intent);
    }
}
