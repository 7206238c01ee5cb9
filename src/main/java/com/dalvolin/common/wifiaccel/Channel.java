/*
 * Resettable channel contract: request sends a message with a callback and returns an object,
 * which release later takes back.
 */
package com.dalvolin.common.wifiaccel;

import com.dalvolin.common.Resettable;

interface Channel extends Resettable {

    /**
     * 发出请求
     *
     * @param request 请求消息
     * @param callback 随请求传入的对象
     */
    Object request(AccelTypes.Request request, AccelTypes.Callback callback) throws AccelTypes.AccelException;

    void release(Object obj);
}
