/*
 * Receives an SdkHttpTask's outcome on the UI thread: the body, or null on failure.
 */
package com.cynero.myzg.sdk360.thrid;

/**
 * 请求的回调，在UI线程中调用
 */
public interface SdkHttpListener {

	void onResponse(String response);

	void onCancelled();
}
