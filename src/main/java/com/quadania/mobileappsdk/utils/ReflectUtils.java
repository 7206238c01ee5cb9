/*
 * Wraps a target for chained reflective calls. A factory picks the wrapped class and target.
 * newInstance and method then look up a member whose parameter types accept the given arguments,
 * invoke it with access forced open and wrap what comes back. Both lookups go through matches,
 * which checks the argument count, boxes primitive parameter types through wrap and lets null fit
 * any reference parameter. The first fitting member wins, so overloads that accept the same
 * arguments resolve by the order in which reflection lists them, not by the most specific
 * signature.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Chainable reflection: reflect(...) wraps a class or an object, method(...) calls a method on it
 * (a static one when a class is wrapped) and wraps the result; a void result keeps the target.
 * Failures are thrown as unchecked {@link ReflectException}.
 */
public class ReflectUtils {

    /**
     * The class searched for constructors and methods. For a wrapped class it is the same object
     * as object, and that is how method recognises a static call.
     */
    private final Class<?> type;
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        try {
            return reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils reflect(Class<?> clazz) {
        return new ReflectUtils(clazz, clazz);
    }

    public static ReflectUtils reflect(Object object) {
        // A null object is wrapped with Object.class as its type, so get still returns null but
        // methods are looked up on Object.
        return new ReflectUtils(object == null ? Object.class : object.getClass(), object);
    }

    public ReflectUtils newInstance(Object... args) {
        // A null varargs array, as from newInstance((Object[]) null), is treated as no arguments.
        Object[] values = args == null ? new Object[0] : args;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), values)) {
                try {
                    constructor.setAccessible(true);
                    return reflect(constructor.newInstance(values));
                } catch (Exception e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + ".<init>"));
    }

    public ReflectUtils method(String name, Object... args) {
        Object[] values = args == null ? new Object[0] : args;
        // This is an identity check. Only reflect(Class) stores the class itself as object, so
        // only that path makes static calls.
        boolean isStatic = object == type;
        Method method = findMethod(name, values, isStatic);
        try {
            method.setAccessible(true);
            // Instance methods get the wrapped object as receiver and statics get null. An
            // exception thrown by the called method arrives as InvocationTargetException and is
            // wrapped like any other failure.
            Object result = method.invoke(isStatic ? null : object, values);
            // A void method returns this same wrapper, so chaining stays on the target. Any other
            // result, null included, becomes a new wrapper.
            return method.getReturnType() == void.class ? this : reflect(result);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // The cast is unchecked, so a wrong T fails only at the caller's assignment, with
        // ClassCastException.
        return (T) object;
    }

    private Method findMethod(String name, Object[] values, boolean isStatic) {
        // public methods (inherited statics included) first, then the declared ones up the chain
        for (Method method : type.getMethods()) {
            if (fits(method, name, values, isStatic)) {
                return method;
            }
        }
        // getDeclaredMethods also finds private and protected methods, which getMethods leaves
        // out. Only superclasses are walked here, not interfaces.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (fits(method, name, values, isStatic)) {
                    return method;
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private static boolean fits(Method method, String name, Object[] values, boolean isStatic) {
        // For a static call, instance methods are skipped. For an instance call both kinds fit,
        // and a static one found that way is invoked with the receiver ignored.
        return method.getName().equals(name)
                && (!isStatic || Modifier.isStatic(method.getModifiers()))
                && matches(method.getParameterTypes(), values);
    }

    private static boolean matches(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but never a primitive one, since invoke
            // cannot unbox null.
            if (values[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Every other primitive is handled above, so only char reaches here.
        return Character.class;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }

    /**
     * An unchecked wrapper, so chained calls need no try blocks; the underlying exception is kept
     * as the cause.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
