/*
 * Declares one method that returns a list of Header objects.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.Header;

import java.util.List;

public interface HeaderProvider {

    /**
     * 获取Header信息
     */
    List<Header> getHeaders();
}
