/*
 * Task that produces a T and reports its progress through the listener given to call.
 */
package com.telberio.videoplus.ipai.api.async;

public interface ProgressCallable<T> {
    T call(IProgressListener progressListener);
}
