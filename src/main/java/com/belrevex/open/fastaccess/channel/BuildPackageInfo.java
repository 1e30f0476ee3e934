/*
 * Immutable identity of this build: a channel, developer uid, product id, version string, build
 * package id and oversea flag, all fixed at construction and only read back through getters.
 * FastSdk.onCreate fills it from the manifest's meta-data and hands it to AccessHttpService.init.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * What this build of the game is, as the manifest's meta-data gives it.
 */
public class BuildPackageInfo {
    private final ChannelInfo channelInfo;
    private final long developerUid;
    private final int productId;
    private final String version;
    private final int buildPackageId;
    private final boolean oversea;

    /**
     * productId is passed apart from channelInfo; FastSdk.onCreate gives both the same value,
     * info.getProductId().
     */
    public BuildPackageInfo(ChannelInfo channelInfo, long developerUid, int productId, String version, int buildPackageId, boolean oversea) {
        this.channelInfo = channelInfo;
        this.developerUid = developerUid;
        this.productId = productId;
        this.version = version;
        this.buildPackageId = buildPackageId;
        this.oversea = oversea;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public long getDeveloperUid() {
        return developerUid;
    }

    public int getProductId() {
        return productId;
    }

    public String getVersion() {
        return version;
    }

    public int getBuildPackageId() {
        return buildPackageId;
    }

    public boolean isOversea() {
        return oversea;
    }
}
