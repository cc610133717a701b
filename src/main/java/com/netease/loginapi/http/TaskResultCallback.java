package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

/**
 * 任务结果回调
 */
public interface TaskResultCallback {
    /**
     * 回调执行传来的结果信息，由调用方自行处理
     *
     * @param api  对应任务的api信息
     * @param data 结果信息
     */
    void applyTaskResult(URSAPI api, Object data);
}
