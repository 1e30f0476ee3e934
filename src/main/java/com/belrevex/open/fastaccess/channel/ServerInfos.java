/*
 * Server list that FastSdk.getServerList maps from the /servers data by field name.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONArray;

public class ServerInfos {
    /**
     * Elements stay unmapped JSON, so callers read each server's fields themselves.
     */
    private JSONArray servers;
    // The server the signed-in player chose last, if any
    private String lastServerId;

    public JSONArray getServers() {
        return servers;
    }

    public void setServers(JSONArray servers) {
        this.servers = servers;
    }

    public String getLastServerId() {
        return lastServerId;
    }

    public void setLastServerId(String lastServerId) {
        this.lastServerId = lastServerId;
    }
}
