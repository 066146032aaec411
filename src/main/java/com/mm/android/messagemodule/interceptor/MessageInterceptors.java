package com.mm.android.messagemodule.interceptor;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;

import java.util.Map;

/**
 * The message module's ARouter interceptors, registered with ARouter's tables before it starts
 * (ARouter finds no generated table here).
 */
public class MessageInterceptors implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(1, MessageListInterceptor.class);
    }
}
