/*
 * Each chaining call wraps the result of the matching call on the utility class in a new wrapper.
 * Every step returns a fresh object, and a wrapper's inner reference never changes; get and
 * toString read straight through.
 */
package com.quadania.mobileappsdk.datasdk.internal;

/**
 * 数据 SDK 的链式反射，交给 utils.ReflectUtils 完成；失败时抛出 RuntimeException。
 */
public class ReflectUtils {
    private final com.quadania.mobileappsdk.utils.ReflectUtils mReflect;

    private ReflectUtils(com.quadania.mobileappsdk.utils.ReflectUtils reflect) {
        mReflect = reflect;
    }

    public static ReflectUtils reflect(String className) {
        return new ReflectUtils(com.quadania.mobileappsdk.utils.ReflectUtils.reflect(className));
    }

    public ReflectUtils newInstance(Object... args) {
        return new ReflectUtils(mReflect.newInstance(args));
    }

    public ReflectUtils method(String name, Object... args) {
        return new ReflectUtils(mReflect.method(name, args));
    }

    public <T> T get() {
        return mReflect.get();
    }

    @Override
    public String toString() {
        return mReflect.toString();
    }
}
