package unnamed;

import java.util.concurrent.Executor;

// Stand-in for androidx.profileinstaller's direct executor: the profile write reports on its own thread.
public final class ProfileWriteCallback implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
