/*
 * Identity of the channel this build runs on, with id, channel name and product id fixed at
 * construction. It also holds the init params that FastSdk.onCreate stores after a successful
 * /init call, which supportShortterm and exit then read.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

public class ChannelInfo {
    private final int id;
    private final String channel;
    private final int productId;
    // Channel init params from the access server, null until init succeeds
    private JSONObject initParams;

    public ChannelInfo(int id, String channel, int productId) {
        this.id = id;
        this.channel = channel;
        this.productId = productId;
    }

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public int getProductId() {
        return productId;
    }

    public JSONObject getInitParams() {
        return initParams;
    }

    public void setInitParams(JSONObject initParams) {
        this.initParams = initParams;
    }
}
