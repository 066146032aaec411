package com.mm.android.direct.gdmssphone;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The route table of the paths the app navigates to with ARouter. ARouter finds generated tables by
 * scanning the installed dex files, which only a packaged app has, so the app registers its groups
 * once ARouter is initialised, and ARouter's own (which holds the interceptor service init looks up) before.
 */
public final class AppRoutes {

    private AppRoutes() {
    }

    /** ARouter's own root and providers, registered the way its auto-register build plugin does. */
    public static void registerLibrary() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
            register.invoke(null, "com.mm.android.messagemodule.interceptor.MessageInterceptors");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void register() {
        ARouter router = ARouter.getInstance();
        router.addRouteGroup(group("UserModule",
                "/UserModule/activity/AccountInfoExportActivity", "com.mm.android.usermodule.account.AccountInfoExportActivity",
                "/UserModule/activity/AccountCancellationActivity", "com.mm.android.usermodule.account.AccountCancellationActivity",
                "/UserModule/activity/UserLoginActivity", "com.mm.android.usermodule.UserLoginActivity"));
        router.addRouteGroup(group("playModule",
                "/playModule/activity/MediaPlayActivity", "com.mm.android.messagemodule.ui.activity.MediaPlayActivity"));
        router.addRouteGroup(group("MessageModule",
                "/MessageModule/activity/CommonMessageListActivity", "com.mm.android.messagemodule.ui.activity.CommonMessageListActivity"));
        router.addRouteGroup(group("MainModule",
                "/MainModule/activity/DoorPushEventsTabActivityPath", "com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity",
                "/MainModule/activity/PushEventsTabActivity", "com.mm.android.direct.cctv.push.PushEventsTabActivity"));
    }

    /** A group of activity routes given as path, class name pairs; a class the build lacks is left out. */
    private static IRouteGroup group(final String name, final String... routes) {
        return new IRouteGroup() {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                for (int i = 0; i < routes.length; i += 2) {
                    try {
                        atlas.put(routes[i], RouteMeta.build(RouteType.ACTIVITY, Class.forName(routes[i + 1]),
                                routes[i], name, null, -1, Integer.MIN_VALUE));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
