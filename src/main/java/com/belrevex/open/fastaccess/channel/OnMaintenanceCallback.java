/*
 * Receives the maintenance notice that FastSdk.login gets instead of a user.
 */
package com.belrevex.open.fastaccess.channel;

public interface OnMaintenanceCallback {

    void onMaintenance(String s);
}
