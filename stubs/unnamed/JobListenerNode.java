package unnamed;

// Stand-in for kotlinx.coroutines' JobNode: a listener installed on a job, told when it is cancelled.
public abstract class JobListenerNode {
    public JobCore installedOn;

    public JobCore getJob() {
        return installedOn;
    }

    public abstract void onCancelled(Throwable cause);
}
