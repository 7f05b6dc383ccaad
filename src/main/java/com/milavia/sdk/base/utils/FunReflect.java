package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p> Reflect Utils </p>
 */
public final class FunReflect {

    private FunReflect() {
    }

    /**
     * <p>Get the corresponding type instance through no parameter method</p>
     * <p><b>Class&lt;methodName/&gt;() </b></p>
     *
     * @param fullyClassName : class of full name
     * @param methodName     : static method in the incoming class
     * @param <T>            : return instance type
     * @return T type instance
     */
    public static <T> T callStatic(String fullyClassName, String methodName) {
        // A missing class, a missing public method, or an exception thrown inside the method is
        // logged and yields null. The cast to T is unchecked.
        try {
            Class classType = Class.forName(fullyClassName);
            Method method = classType.getMethod(methodName);
            return (T) method.invoke(null);
        } catch (Exception e) {
            FunLog.w("[FunReflect|callStatic] failed: {0}#{1}", fullyClassName, methodName, e);
        }
        return null;
    }

    /**
     * parameterTypes must match the declared signature exactly for getMethod to find it. Throwable
     * is caught, so linkage errors also yield null.
     */
    public static Object callStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> classType = Class.forName(className);
            Method method = classType.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (Throwable e) {
            FunLog.w("[FPReflect|callStatic] failed: {0}#{1}\n{2}", className, methodName, e);
            return null;
        }
    }

    /**
     * Get static field
     *
     * @param fullyClassName String: full name of class type
     * @param fieldName      String: static field
     * @param <T>            T: return instance
     * @return T: instance or null
     */
    public static <T> T callStaticField(String fullyClassName, String fieldName) {
        try {
            Class classType = Class.forName(fullyClassName);
            // getField only finds public fields, including inherited ones.
            Field field = classType.getField(fieldName);
            return (T) field.get(null);
        } catch (Throwable e) {
            FunLog.w("[FunReflect|callStaticField] failed: {0}#{1}", fullyClassName, fieldName, e);
        }
        return null;
    }

    /**
     * <p><b>New instance</b></p>
     *
     * @param className String：указывает фактическое имя класса
     * @param <T>       T：Возвращает указанные данные, которые необходимо преобразовать
     * @return instance
     */
    public static <T> T newInstance(String className) {
        try {
            Class classType = Class.forName(className);
            // Needs an accessible no-arg constructor; any failure to create the instance yields
            // null.
            Object obj = classType.newInstance();
            return (T) obj;
        } catch (Exception e) {
            FunLog.w("[FunReflect|newInstance] create instance failed class:{0}", className, e);
        }
        return null;
    }

}
