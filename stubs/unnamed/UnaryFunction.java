package unnamed;

import kotlin.jvm.functions.Function1;

// Stand-in for kotlin's Function1, under the app's name: a check's condition.
public interface UnaryFunction extends Function1<Object, Object> {
}
