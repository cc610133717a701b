package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

/**
 * 任务结果的声明
 */
public interface TaskResultSource {

    /**
     * 获取所对应的任务标识
     */
    URSAPI getApi();

    /**
     * 获取前置任务对应的结果
     *
     * @throws PretaskException
     */
    Object getResult() throws PretaskException;

}
