/*
 * Receives progress updates as integers, ideally percentages of all steps.
 */
package com.telberio.videoplus.ipai.api.async;

public interface IProgressListener {
    /**
     * 进度通知，推荐使用总步骤数量的百分比作为单位
     */
    void onProgressChanged(int progress);
}
