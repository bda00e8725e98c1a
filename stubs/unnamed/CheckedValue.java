package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

// Stand-in for androidx.window's SpecificationComputer, a value kept while its checks hold, and,
// merged into it as in the app, androidx.profileinstaller's profile write.
public abstract class CheckedValue {
    // Diagnostics that ignore the result.
    public static final IntConsumer DEFAULT_DIAGNOSTICS = result -> { };

    public abstract Object getValue();

    public abstract CheckedValue keepIf(String message, UnaryFunction condition);

    // The ART profile itself is the device's. What stays here is the record, in the app's files, of
    // the install it was written for: a write for the same install is skipped unless forced.
    // diagnostics gets 1 when written, 2 when skipped and 7 when the record can't be kept.
    public static void writeProfile(Context context, Executor executor, IntConsumer diagnostics, boolean force) {
        int result;
        try {
            String installed = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
            File record = new File(context.getFilesDir(), "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
            if (!force && record.exists() && new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).equals(installed)) {
                result = 2;
            } else {
                // The library stores this time as a binary long rather than this text, so a record
                // written by it never matches here.
                Files.write(record.toPath(), installed.getBytes(StandardCharsets.UTF_8));
                result = 1;
            }
        } catch (Exception error) {
            result = 7;
        }
        final int code = result;
        executor.execute(() -> diagnostics.accept(code));
    }
}
