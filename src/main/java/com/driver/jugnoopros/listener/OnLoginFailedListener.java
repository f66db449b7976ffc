/*
 * A single callback that reports a failed login with a status code and a message.
 */
package com.driver.jugnoopros.listener;

public interface OnLoginFailedListener {
	public void onLoginFailed(int status, String message);
}
