/*
 * Single-method hook through which a WeChat payment attempt reports success or failure.
 */
package com.lanlabex.sdk.wxapi;

interface CallBack {
    public void onResult(boolean result);
}
