package com.netease.loginapi.http;

import com.netease.loginapi.ApiPaths;

/**
 * 抽象任务结果
 */
public abstract class AbstractApiResult implements ApiPaths, TaskResultSource {

    /**
     * 任务之间的equals比较：对于{@link TaskResultSource}依据任务标识{@link TaskResultSource#getApi()}比较
     *
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two results are equal only when both report the same non-null api; a result whose
        // getApi() is null equals no other result.
        if (obj instanceof TaskResultSource) {
            TaskResultSource other = (TaskResultSource) obj;
            return this.getApi() != null && this.getApi().equals(other.getApi());
        }
        // Anything that is not a TaskResultSource falls back to identity comparison.
        return super.equals(obj);
    }

    /**
     * Follows equals: results with the same api hash alike.
     */
    @Override
    public int hashCode() {
        return getApi() != null ? getApi().hashCode() : super.hashCode();
    }
}
