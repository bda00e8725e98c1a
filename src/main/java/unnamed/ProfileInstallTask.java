/*
 * Writes the app profile in three stages chosen by kind. Stage 0 posts stage 1 to the main looper
 * after a random delay, stage 1 hands stage 2 to a new executor, and stage 2 writes the profile
 * with a fresh callback and default diagnostics.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
    public final int kind;

    public final Context context;

    /**
     * The initializer is not stored, and this constructor always starts at stage 0.
     */
    public ProfileInstallTask(ProfileInstallerInitializer initializer, Context context) {
        this.kind = 0;
        this.context = context;
    }

    public ProfileInstallTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // From Android P on, AsyncHandlerFactory builds the main-looper handler; older
                // versions get a plain Handler.
                Handler mainHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        AsyncHandlerFactory.createAsync(Looper.getMainLooper()) :
                        new Handler(Looper.getMainLooper());
                // The delay is 5000 to 5999 ms.
                final int jitter = new Random().nextInt(1000);
                mainHandler.postDelayed(new ProfileInstallTask(this.context, 1), 5000 + jitter);
                return;
            }
            case 1: {
                // The pool has no core threads, at most one worker and a zero keep-alive, so its
                // thread exists only while the write task runs.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ProfileInstallTask(this.context, 2));
                return;
            }
            default: {
                CheckedValue.writeProfile(this.context, new ProfileWriteCallback(), CheckedValue.DEFAULT_DIAGNOSTICS, false);
                return;
            }
        }
    }
}
