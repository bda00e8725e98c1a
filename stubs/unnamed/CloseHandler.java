package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Stand-in for the handler of kotlinx.coroutines' invokeOnClose: it gets the close cause.
public interface CloseHandler extends Function1<Throwable, Unit> {
}
