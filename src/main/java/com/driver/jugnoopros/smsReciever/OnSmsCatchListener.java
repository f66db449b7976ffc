/*
 * Callback that receives the full text of a caught SMS.
 */
package com.driver.jugnoopros.smsReciever;

public interface OnSmsCatchListener<T> {
    public void onSmsCatch(String message);
}
