package com.cloud.saas.saassdk;

import com.cloud.saas.common.rest.client.HsviewClientEnvironment_inside;
import com.cloud.saas.rest.RestApi;
import com.cloud.saas.utils.Utils;
import com.mm.android.dahua.utility.LogHelper;

/**
 * <p/>
 * <p>
 * Call the background interface class; This class needs to be initialized when calling for the first time, otherwise it will not work properly
 * </p>
 */

/**
 * RESTful class
 *
 */
public class LCSDK_RestApi {
    private static final String tag = "LCSDK";
    private static volatile LCSDK_RestApi sInstance = null;

    private RestApi mRestApi;


    /**
     * instantiated within the class
     */
    private LCSDK_RestApi() {
        mRestApi = RestApi.getInstance();
    }

    /**
     * Get the instance of this class
     *
     * @return
     */
    public static LCSDK_RestApi getInstance() {
        if (sInstance == null) {
            synchronized (RestApi.class) {
                if (sInstance == null) {
                    sInstance = new LCSDK_RestApi();
                }
            }
        }
        return sInstance;

    }

    /**
     * Init
     *
     * @param rest:      RESTful API address of the background
     * @param port:       port
     * @param appKey:
     * @param appSecret:
     */
    public void init(String rest, int port, String appKey, String appSecret) {
        if (Utils.checkNUll(rest, appKey, appSecret)) {
            LogHelper.d(tag, "LCSDK_RestApi init error! param is null", null);
            return;
        }
        mRestApi.init(rest, port, appKey, appSecret);
    }

    /**
     * Init md5
     *
     * @param rest:      RESTful API address of the background
     * @param port:       port
     * @param appKey:
     * @param appSecret:
     */
    public void init_Md5(String rest, int port, String appKey, String appSecret) {
        if (Utils.checkNUll(rest, appKey, appSecret)) {
            LogHelper.d(tag, "LCSDK_RestApi init_Md5 error! param is null", null);
            return;
        }
        mRestApi.init_Md5(rest, port, appKey, appSecret);
    }

    /**
     * Modify background client
     */
    public void setClient(final String appKey, final String value) {
        if (Utils.checkNUll(appKey, value)) {
            LogHelper.d(tag, "LCSDK_RestApi error! param is null", null);
            return;
        }
        HsviewClientEnvironment_inside.setClient(appKey,value);
    }

    /**
     * Set the client project
     */
    public void setClientProject(final String value) {
        HsviewClientEnvironment_inside.setProject(value);
    }

    /**
     * Set push id
     */
    public void setClientPushId(final String value) {
        HsviewClientEnvironment_inside.setClientPushId(value);
    }

    /**
     * setClientUaInfo
     *
     * @param uaModel
     * @param uaOs
     * @param uaAppVersion
     * @param uaBrand
     * @param uaDeviceId
     */
    public void setClientUaInfo(final String uaModel, final String uaOs, final String uaAppVersion,
                                final String uaBrand, final String uaDeviceId) {

        HsviewClientEnvironment_inside.setClientUaInfo(uaModel, uaOs, uaAppVersion,
                uaBrand, uaDeviceId, "dmssbaseapp", "");
    }

    /**
     * Set the client version
     */
    public void setClientVersion(final String value) {
        HsviewClientEnvironment_inside.setClientVersion(value);
    }

}
