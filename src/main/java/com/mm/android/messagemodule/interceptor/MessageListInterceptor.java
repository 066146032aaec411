/*
 * ARouter interceptor that, on the common message list route, adds at most one boolean flag to the
 * postcard, chosen by the catalog id in its extras and by the login state, then continues every
 * navigation.
 */
package com.mm.android.messagemodule.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.mm.android.session.AppSession;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.support.MessageConstants;

/**
 * 消息列表拦截器 用于判断跳转到哪一个路由
 */
public class MessageListInterceptor  implements IInterceptor {

	Context context;

	@Override
	public void process(Postcard postcard, InterceptorCallback callback) {
		if ("/MessageModule/activity/CommonMessageListActivity".equals(postcard.getPath())) {
			int type = postcard.getExtras().getInt(MessageConstants.catalogName);
			// The system catalog gets its flag whatever the login state; a catalog id matching
			// none of the three ids adds no flag.
			if (type == R.id.system_news) { //系统消息
				postcard.withBoolean("system_message",true);				
			} else if(AppSession.getAccount().isLoggedIn() || AppSession.getUserState().getType()==1) { //登录消息
				// Reached when the account is logged in or the user state type is 1; otherwise the
				// no-login flags are used.
				if (type == R.id.personal_news) { //个人消息
					postcard.withBoolean("personal_message",true);
				} else if (type == R.id.video_news_layout) { //视频消息
					postcard.withBoolean("video_message",true);
				}
			} else {//非登录消息
				if (type == R.id.personal_news) { //个人消息
					postcard.withBoolean("personal_no_login_message",true);
				} else if (type == R.id.video_news_layout) { //视频消息
					postcard.withBoolean("videomsg_no_login_message",true);
				}
			}
		}
		callback.onContinue(postcard);
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}
}
