package unnamed;

import kotlin.jvm.internal.FunctionBase;

// Stand-in for kotlin's FunctionBase, under the app's name: a function with its arity.
public interface HasArity extends FunctionBase<Object> {
}
