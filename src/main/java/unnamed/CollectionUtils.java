/*
 * Gives Java code Kotlin's read-only list and set builders and kotlinx's fallback for uncaught
 * coroutine errors.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class CollectionUtils {
    public static List<String> listOf(String[] items) {
        return CollectionsKt.listOf(items);
    }

    /**
     * The set built by SetsKt keeps insertion order; the callers shown use it for membership tests
     * on phase names.
     */
    public static Set<String> setOf(String[] items) {
        return SetsKt.setOf(items);
    }

    // The app's contexts carry no exception handler, so kotlinx hands the error to the thread's.
    public static void handleCoroutineException(ExecutionContext context, Throwable error) {
        CoroutineExceptionHandlerKt.handleCoroutineException(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, error);
    }
}
