/*
 * Single-method callback that hands a computed result of type T to its receiver.
 */
package com.telberio.videoplus.ipai.api.async;

/**
 * 带返回值的回调接口
 */
public interface Callback<T> {
    void onCallback(T result);
}
