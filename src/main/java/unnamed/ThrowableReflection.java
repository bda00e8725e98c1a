/*
 * Finds Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and keeps it
 * in a static field.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method found = null;
        for (Method method : methods) {
            if (StringUtils.isEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Methods named addSuppressed with any other parameter list are skipped. If none
                // matches, the field stays null, so callers must check for null before invoking
                // it.
                Class<?> singleParameter = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (StringUtils.isEqual(singleParameter, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;
    }
}
