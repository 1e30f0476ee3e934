/*
 * Signed-in user as FastSdk.login maps it from the /login data by field name. FastSdk keeps the
 * instance as its current user and sends uid and accessToken with each later call built by
 * userParams. The other fields are only handed to the game.
 */
package com.belrevex.open.fastaccess.channel;

public class UserLoginResponse {
    private String nickName;
    /**
     * A uid missing from the reply maps to 0, while no signed-in user at all sends an empty uid.
     */
    private long uid;
    private String accessToken;
    private String channel;
    private String channelUid;
    private String extendInfo;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
