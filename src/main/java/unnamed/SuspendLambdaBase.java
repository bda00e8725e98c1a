/*
 * Base for continuation-backed lambdas whose arity is fixed at 2. When no completion is set, its
 * string form comes from the lambda's function interface.
 */
package unnamed;

import java.lang.reflect.Type;

public abstract class SuspendLambdaBase extends BaseContinuation implements HasArity {
    public final int arity;

    public SuspendLambdaBase(ContinuationHandle completion) {
        super(completion);
        this.arity = 2;
    }

    @Override // unnamed.HasArity
    public final int getArity() {
        return this.arity;
    }

    @Override // unnamed.BaseContinuation
    public final String toString() {
        // With no completion, the name is the first generic interface with the 21-character prefix
        // kotlin.jvm.functions. removed, so kotlin.jvm.functions.Function2<...> becomes
        // Function2<...>.
        if (this.completion != null) {
            return super.toString();
        }
        Type[] interfaces = getClass().getGenericInterfaces();
        String name = interfaces[0].toString();
        return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
    }
}
