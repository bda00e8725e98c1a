/*
 * Holds up to 128 QueuedTask entries in a lock-free ring. Producer and consumer counters grow
 * without bound and are masked to a slot. pollTask claims positions by compare-and-set on
 * consumerIndex, while tryStealTask claims a single slot by compare-and-set on the slot itself.
 * blockingTasksInBuffer counts stored tasks whose taskMode is 1, and both removal paths decrement
 * it. Volatile ints are changed only through the static field updaters.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class TaskRingBuffer {
   public final AtomicReferenceArray buffer;
   private volatile Object lastScheduledTask;
   private volatile int producerIndex;
   private volatile int consumerIndex;
   private volatile int blockingTasksInBuffer;
   public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater;
   public static final AtomicIntegerFieldUpdater producerIndexUpdater;
   public static final AtomicIntegerFieldUpdater consumerIndexUpdater;
   public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater;

   public TaskRingBuffer() {
      // 128 slots, a power of two, so masking with 127 maps any counter to a slot.
      this.buffer = new AtomicReferenceArray(128);
   }

   public final QueuedTask pollTask() {
      while(true) {
         int consumerPos = consumerIndexUpdater.get(this);
         int producerPos = producerIndexUpdater.get(this);
         // Equal counters mean empty. The subtraction still works after the counters wrap past
         // Integer.MAX_VALUE.
         if (consumerPos - producerPos == 0) {
            return null;
         }

         // For example, consumer position 130 maps to slot 2.
         int index = consumerPos & 127;

         // The compare-and-set reserves this position. A thread that loses re-reads both counters
         // and retries.
         if (consumerIndexUpdater.compareAndSet(this, consumerPos, consumerPos + 1)) {
            QueuedTask task = (QueuedTask)buffer.getAndSet(index, null);

            // A slot can already have been emptied by tryStealTask. The position is consumed
            // anyway, and polling moves on to the next one.
            if (task == null) {
               continue;
            }

            if (task.taskContext.taskMode == 1) {
               blockingTasksInBufferUpdater.decrementAndGet(this);
            }

            return task;
         }
      }
   }

   /**
    * Takes the task at the given producer position only if its blocking status equals mode.
    * Returns null if the slot is empty, the mode differs, or another thread takes it first.
    */
   public final QueuedTask tryStealTask(int producerPos, boolean mode) {

      int index = producerPos & 127;

      QueuedTask task = (QueuedTask)this.buffer.get(index);
      if (task != null) {
         boolean blocking = task.taskContext.taskMode == 1;
         if (blocking == mode) {
            while(true) {
               // The compare-and-set on the slot ensures a task is handed out at most once, even
               // when pollTask races for it.
               if (this.buffer.compareAndSet(index, task, null)) {
                  if (mode) {
                     blockingTasksInBufferUpdater.decrementAndGet(this);
                  }
                  return task;
               }

               if (this.buffer.get(index) != task) {
                  break;
               }
            }
         }
      }
      return null;
   }

   static {
      lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskRingBuffer.class, Object.class, "lastScheduledTask");
      producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskRingBuffer.class, "producerIndex");
      consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskRingBuffer.class, "consumerIndex");
      blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskRingBuffer.class, "blockingTasksInBuffer");
   }
}
