/*
 * Holds a value that has passed its checks so far. keepIf tests the value against a condition and
 * either keeps this object or turns it into a failed check that carries the same value, listener
 * and type.
 */
package unnamed;

public final class ConstantFlow extends CheckedValue {

    /**
     * The wrapped value.
     */
    public final Object value;
    public final CheckListener listener;
    public final int valueType;

    public ConstantFlow(Object value, int valueType, CheckListener listener) {
        // A zero valueType is rejected with a NullPointerException.
        if (valueType == 0) {
            throw new NullPointerException();
        }
        this.value = value;
        this.listener = listener;
        this.valueType = valueType;
    }


    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final CheckedValue keepIf(String message, UnaryFunction condition) {
        // The condition's result is cast to Boolean. A false result produces a FailedCheck that
        // carries the given message.
        if (!((Boolean) condition.invoke(this.value)).booleanValue()) {
            return new FailedCheck(this.value, message, this.listener, this.valueType);
        }
        return this;
    }
}
