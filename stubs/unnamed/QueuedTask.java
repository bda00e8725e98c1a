package unnamed;

// Stand-in for kotlinx.coroutines' scheduler Task: its task context, whose taskMode 1 marks a
// blocking task.
public final class QueuedTask {
    public final TaskContext taskContext;

    public QueuedTask(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public static final class TaskContext {
        public final int taskMode;

        public TaskContext(int taskMode) {
            this.taskMode = taskMode;
        }
    }
}
