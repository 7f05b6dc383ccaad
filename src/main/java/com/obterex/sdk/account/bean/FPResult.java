/*
 * Carries a numeric code, a message and an optional typed payload; setData returns this so a
 * result can be built in one expression.
 */
package com.obterex.sdk.account.bean;

public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult() {
    }

    public FPResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The code keeps its default of 0 here.
     */
    public FPResult(String msg) {
        this.msg = msg;
    }

    public FPResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * Leaves out data, so logging a result never prints its payload.
     */
    @Override
    public String toString() {
        return "FPResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
