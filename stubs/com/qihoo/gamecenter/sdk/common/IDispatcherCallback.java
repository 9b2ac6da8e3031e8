/*
 * Stand-in for the 360 SDK's callback type: the SDK hands its answer, a JSON text, to onFinished.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
