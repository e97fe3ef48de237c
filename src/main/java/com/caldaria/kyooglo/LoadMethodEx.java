/*
 * Calls a public method by name through reflection and returns its result, or null when the class,
 * the method or the call fails. Load takes the target class from className or from the receiver.
 * It asks getParamTypes for the parameter list of a method with that name, then looks the method
 * up and invokes it. Each failure is logged under one tag and not rethrown.
 */
package com.caldaria.kyooglo;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoadMethodEx {
    private static final String LogTag = "LoadMethodEx ERROR";

    /**
     * 通过反射调用指定方法，失败时返回null
     */
    public static Object Load(String className, String methodName, Object[] args, Object reciver) {
        // 定义一对象，作为方法返回的结果
        Object result = null;

        // 2.1 获取对象的真实类型，如有className指定
        Class<?> ownerType;
        if (className != null) {
            try {
                // With an explicit class name the receiver is dropped, so the found method is
                // invoked as a static method.
                reciver = null;
                // 2.2 如用户指定类名，强制装载
                ownerType = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(LogTag, "ClassNotFoundException:" + className);
                return result;
            }
        } else {
            ownerType = reciver.getClass();
        }

        // 创建一Method对象，并获取类的方法，返回的结果存放在method中
        Method method = null;
        // 获取方法参数列表
        Class[] paramTypes = getParamTypes(ownerType, methodName);
        // paramTypes is null when no public method has the name; getMethod then throws
        // NoSuchMethodException, which ends in a null result.
        try {
            // 2.3 获取指定参数类型的指定方法
            method = ownerType.getMethod(methodName, paramTypes);

            // 2.4 使类可以用反射
            method.setAccessible(true);
            try {
                // Each element of args becomes one argument, so its length and types must match
                // paramTypes; a void method also yields null.
                result = method.invoke(reciver, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e(LogTag, "IllegalAccessException:" + methodName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(LogTag, "IllegalArgumentException:" + methodName);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e(LogTag, "InvocationTargetException:" + methodName);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(LogTag, "NoSuchMethodException:" + methodName);
        }

        return result;
    }

    /**
     * 获取方法参数列表
     */
    public static Class[] getParamTypes(Class cls, String mName) {
        Class[] cs = null;
        Method[] mtds = cls.getMethods();
        // When several public methods share the name, the one met last in getMethods order wins,
        // so overloads are not told apart.
        for (int i = 0; i < mtds.length; i++) {
            if (!mtds[i].getName().equals(mName)) {
                continue;
            }
            cs = mtds[i].getParameterTypes();
        }
        return cs;
    }
}
