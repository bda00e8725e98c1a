package androidx.profileinstaller;

import android.content.Context;
import android.view.Choreographer;

import unnamed.ProfileInstallTask;

// Stand-in for androidx.profileinstaller's ProfileInstallerInitializer: after the first frame it
// starts ProfileInstallTask, which writes the profile later, in the background.
public class ProfileInstallerInitializer {
    public void create(Context context) {
        Context app = context.getApplicationContext();
        // Runs as soon as the first frame arrives; the library waits a few seconds first.
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> new ProfileInstallTask(this, app).run());
    }
}
