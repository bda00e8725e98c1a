package unnamed;

import android.os.Handler;
import android.os.Looper;

// Stand-in for androidx.profileinstaller's API 28 helper: a handler whose messages skip sync barriers.
public final class AsyncHandlerFactory {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
