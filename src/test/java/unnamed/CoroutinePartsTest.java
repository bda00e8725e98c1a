/*
 * Plain JVM tests of coroutine runtime pieces: parent and child job cancellation, the close
 * handler and cancel of ChannelBackedCoroutine, and CoroutineContext key arithmetic. They also
 * cover SuspendLambdaBase arity and toString, TaskRingBuffer polling and stealing, and the
 * reflective addSuppressed lookup. Objects are built directly and their fields and atomic updaters
 * are read or set, so the tests check internal state without any dispatcher.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutinePartsTest {

    @Test
    public void aChildIsCancelledWithItsParentAndOffersItsFailures() {
        JobCore parent = new JobCore();
        JobCore child = new JobCore();
        // attachChild returns the handler the child uses to pass its exceptions up to the parent.
        CancelHandler handler = parent.attachChild(child);
        // A cancellation is accepted but leaves the parent's state null, so a child being
        // cancelled does not cancel its parent.
        assertTrue(handler.handlesException(new CancellationException()));
        assertNull(parent.getState());

        IOException failure = new IOException("disk");
        // Any other failure moves the parent to Pending with the IOException as its cause's cause.
        // The parent then cancels the child with a CancellationFailure that points back at the
        // parent.
        assertTrue(handler.handlesException(failure));
        assertSame(failure, ((Pending) parent.getState()).cause.getCause());
        assertSame(parent, ((CancellationFailure) ((Pending) child.getState()).cause).job);

        JobCore ended = new JobCore();
        // A parent that has already completed refuses the child's failure, so the handler returns
        // false.
        ended.complete(null);
        assertTrue(!ended.attachChild(new JobCore()).handlesException(failure));
    }

    @Test
    public void closeHandlersRunOnceWithTheCause() {
        List<Throwable> seen = new ArrayList<>();
        ChannelBackedCoroutine failing = new ChannelBackedCoroutine(EmptyCoroutineContext.INSTANCE, new CompletableState());
        // Only one close handler may be installed; a second registration while the first is still
        // pending throws.
        failing.installHandler(cause -> {
            seen.add(cause);
            return Unit.INSTANCE;
        });
        assertTrue(assertThrows(IllegalStateException.class, () -> failing.installHandler(cause -> Unit.INSTANCE))
                .getMessage().startsWith("Another handler is already registered: "));
        IOException error = new IOException();
        // Resuming with an error runs the handler with that error, after which any registration
        // gets a different message.
        failing.resumeWith(null, error);
        assertEquals(List.of(error), seen);
        assertEquals("Another handler was already registered and successfully invoked",
                assertThrows(IllegalStateException.class, () -> failing.installHandler(cause -> Unit.INSTANCE)).getMessage());

        CompletableState state = new CompletableState();
        ChannelBackedCoroutine completing = new ChannelBackedCoroutine(EmptyCoroutineContext.INSTANCE, state);
        // A handler installed after a successful completion runs at once with a null cause.
        completing.resumeWith("done", null);
        completing.installHandler(cause -> {
            seen.add(cause);
            return Unit.INSTANCE;
        });
        assertEquals(2, seen.size());
        assertNull(seen.get(1));
        assertTrue(completing.getState() instanceof Completed);
    }

    @Test
    public void cancelClosesTheStateAndTellsTheChildrenOnce() {
        CompletableState state = new CompletableState();
        ChannelBackedCoroutine coroutine = new ChannelBackedCoroutine(EmptyCoroutineContext.INSTANCE, state);
        AtomicInteger childCancels = new AtomicInteger();
        // This child only counts how often it is cancelled.
        coroutine.attachChild(new JobCore() {
            @Override
            public void cancelInternal(CancellationException cause) {
                childCancels.incrementAndGet();
            }
        });
        // While open, takeResult stores the value in the state's buffer and returns Unit.
        assertSame(Unit.INSTANCE, coroutine.takeResult("a"));
        assertEquals("a", state.buffer.peek());

        // cancel(null) makes a CancellationFailure whose job is this coroutine, stores it as the
        // state's result and empties the buffer.
        coroutine.cancel(null);
        CancellationFailure cause = (CancellationFailure) state.getResult();
        assertSame(coroutine, cause.job);
        assertTrue(state.buffer.isEmpty());
        // A second cancel keeps the first cause and does not notify the child again, so the count
        // stays at 1.
        coroutine.cancel(new CancellationException("again"));
        assertSame(cause, state.getResult());
        assertEquals(1, childCancels.get());
        // After closing, takeResult no longer buffers and reports Completed with the stored cause.
        assertSame(cause, ((Completed) coroutine.takeResult("b")).cause);

        // The closed state refuses a later failure, which nobody handles: the thread's handler gets it.
        List<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        // The handler is swapped only for this block and restored in finally, so later tests on
        // the same thread keep the previous handler.
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            IOException error = new IOException();
            coroutine.resumeWith(null, error);
            assertEquals(List.of(error), uncaught);
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void contextsFindRemoveFoldAndAddByKey() {
        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        CoroutineKeyElement first = CoroutineKeyElement.instance;
        CoroutineKeyElement second = new CoroutineKeyElement();
        assertNull(empty.get(first));
        assertSame(empty, empty.minusKey(first));
        assertSame(first, empty.plus(first));
        // Folding the empty context never calls the operation and returns the initial value.
        assertEquals("start", empty.fold("start", (accumulator, element) -> element));

        assertSame(first, first.get(first));
        assertNull(first.get(second));
        assertSame(empty, first.minusKey(first));
        assertSame(first, first.minusKey(second));
        assertSame(first, first.fold(null, (accumulator, element) -> element));
        // Adding an element whose key is already present returns the element itself, not a pair.
        assertSame(first, first.plus(first));

        // Two distinct keys give a combined context. Removing one key yields the other element
        // alone, and fold visits the elements in the order they were added.
        ExecutionContext both = first.plus(second);
        assertSame(first, both.get(first));
        assertSame(second, both.get(second));
        assertSame(second, both.minusKey(first));
        assertEquals(List.of(first, second), both.fold(List.of(), (accumulator, element) -> {
            List<Object> elements = new ArrayList<>((List<?>) accumulator);
            elements.add(element);
            return elements;
        }));
    }

    /**
     * A two-argument suspend lambda whose invoke is a stub; only its arity and toString are
     * tested.
     */
    static class Lambda extends SuspendLambdaBase implements Function2<Object, Object, Object> {
        Lambda(ContinuationHandle completion) {
            super(completion);
        }

        @Override
        public Object invoke(Object first, Object second) {
            return null;
        }
    }

    @Test
    public void aSuspendLambdaShowsItsFunctionOrItsContinuation() {
        assertEquals(2, new Lambda(null).getArity());
        // Without a completion, toString shows the Function2 type with its type arguments. With a
        // completion, it shows "Continuation at" and the class name.
        assertEquals("Function2<java.lang.Object, java.lang.Object, java.lang.Object>", new Lambda(null).toString());
        ContinuationHandle completion = new ContinuationHandle() {
            @Override
            public CoroutineContext getContext() {
                return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        assertEquals("Continuation at " + Lambda.class.getName(), new Lambda(completion).toString());
    }

    /**
     * The task is put into slot index & 127 and the producer index moves past it. Mode 1 tasks
     * also raise the blocking-task counter, as the ring itself would on a push.
     */
    private static QueuedTask place(TaskRingBuffer ring, int index, int taskMode) {
        QueuedTask task = new QueuedTask(new QueuedTask.TaskContext(taskMode));
        ring.buffer.set(index & 127, task);
        TaskRingBuffer.producerIndexUpdater.set(ring, index + 1);
        if (taskMode == 1) {
            TaskRingBuffer.blockingTasksInBufferUpdater.incrementAndGet(ring);
        }
        return task;
    }

    @Test
    public void theRingGivesTasksInOrderAndStealsByMode() {
        TaskRingBuffer ring = new TaskRingBuffer();
        // Starting the consumer at 126 makes the four tasks wrap the buffer: 128 & 127 is slot 0
        // and 129 & 127 is slot 1.
        TaskRingBuffer.consumerIndexUpdater.set(ring, 126);
        QueuedTask plain = place(ring, 126, 0);
        QueuedTask blocking = place(ring, 127, 1);
        QueuedTask wrapped = place(ring, 128, 1);
        QueuedTask last = place(ring, 129, 0);

        // Polling returns tasks in placement order, and taking the blocking one lowers the counter
        // from 2 to 1.
        assertSame(plain, ring.pollTask());
        assertSame(blocking, ring.pollTask());
        assertEquals(1, TaskRingBuffer.blockingTasksInBufferUpdater.get(ring));
        // Stealing with false refuses the blocking task at index 128; with true it takes it once,
        // after which the slot is empty and the counter reaches 0.
        assertNull(ring.tryStealTask(128, false));
        assertSame(wrapped, ring.tryStealTask(128, true));
        assertNull(ring.tryStealTask(128, true));
        assertEquals(0, TaskRingBuffer.blockingTasksInBufferUpdater.get(ring));
        // The poll moves past the slot emptied by the steal and reaches last, after which the ring
        // is empty.
        assertSame(last, ring.pollTask());
        assertNull(ring.pollTask());
    }

    @Test
    public void addSuppressedIsFoundAndWorks() throws Exception {
        Exception main = new Exception();
        Exception extra = new Exception();
        // addSuppressedMethod is a reflective Method, called here on main with extra as its
        // argument.
        ThrowableReflection.addSuppressedMethod.invoke(main, extra);
        assertArrayEquals(new Throwable[]{extra}, main.getSuppressed());
    }
}
