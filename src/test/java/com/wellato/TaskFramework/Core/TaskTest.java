/*
 * Drives Task through small subclasses that write outputs, raise errors, block until released, or
 * count. A Container has no execute of its own, so its behaviour comes entirely from the subtasks
 * it holds. FinalState waits up to ten seconds for the first terminal event a task reports. The
 * tests check dependency order and how outputs flow into dependents and the parent. They also
 * check error and cancel propagation, looping with input feedback, refusal of cycles, and a limit
 * of five tasks running at once.
 */
package com.wellato.TaskFramework.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskTest {

    /** Puts "<name>Out" = input "seed" + name into its output, or errors when told to. */
    static class Step extends Task {
        /**
         * volatile so that the test thread sees the copy made on the thread that ran execute.
         */
        volatile Map<String, Object> seenInput;
        private final Throwable error;

        Step(String name) {
            this(name, null);
        }

        Step(String name, Throwable error) {
            super(name);
            this.error = error;
        }

        @Override
        public void execute() {
            // Copies the input as it is when execute starts, so the test sees what the step's
            // dependencies had put there.
            seenInput = new java.util.HashMap<String, Object>(inputContext);
            if (error != null) {
                raiseError(error);
            } else {
                // For example, with seed "s-" step "a" puts aOut = "s-a".
                outputContext.put(getName() + "Out", inputContext.get("seed") + getName());
                setState(TaskState.Ended);
            }
        }
    }

    /** Enters execute, then waits until released; ends itself afterwards. */
    static class Blocking extends Task {
        final CountDownLatch entered = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public void execute() {
            entered.countDown();
            try {
                // Waits at most ten seconds, so a test that never releases the task still
                // finishes.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Ends even after a timeout or a cancel. The cancel test relies on this late Ended
            // being dropped.
            setState(TaskState.Ended);
        }
    }

    /** Records the final state of a task. */
    static class FinalState implements ITaskListener {
        /**
         * Holds up to 16 terminal events; add throws IllegalStateException once the queue is full.
         */
        final BlockingQueue<TaskEvent> events = new ArrayBlockingQueue<TaskEvent>(16);

        @Override
        public void taskEventReceived(TaskEvent event) {
            TaskState state = event.getCurrentTaskState();
            // Only terminal states are queued, so await returns the task's outcome and never an
            // intermediate state.
            if (state == TaskState.Ended || state == TaskState.Errored || state == TaskState.Cancelled) {
                events.add(event);
            }
        }

        TaskEvent await() throws InterruptedException {
            // poll gives null after ten seconds, which is turned into a test failure.
            TaskEvent event = events.poll(10, TimeUnit.SECONDS);
            if (event == null) {
                fail("task did not finish");
            }
            return event;
        }
    }

    static FinalState startAndListen(Task task) {
        FinalState listener = new FinalState();
        // Subscribes before start so that a task which ends at once still reports its final event.
        task.subscribeForTaskUpdates(listener);
        task.start();
        return listener;
    }

    static class Container extends Task {
    }

    @Test
    public void thirdSubtaskRunsAfterTheFirstTwoWithTheirOutputsAndParentGathersAll() throws Exception {
        Container parent = new Container();
        Step a = new Step("a"), b = new Step("b"), c = new Step("c");
        parent.addSubTask(a);
        parent.addSubTask(b);
        parent.addSubTask(c);
        // c depends on both a and b, while a and b have no order between them. So c's input holds
        // aOut and bOut next to the seed.
        parent.addDependencyBetween(a, c);
        parent.addDependencyBetween(b, c);
        parent.getInputContext().put("seed", "s-");

        TaskEvent event = startAndListen(parent).await();

        assertEquals(TaskState.Ended, event.getCurrentTaskState());
        assertEquals("s-a", c.seenInput.get("aOut"));
        assertEquals("s-b", c.seenInput.get("bOut"));
        assertEquals("s-", c.seenInput.get("seed"));
        // The parent's output gathers every subtask's output, c's included.
        assertEquals("s-a", event.getOutputContext().get("aOut"));
        assertEquals("s-b", event.getOutputContext().get("bOut"));
        assertEquals("s-c", event.getOutputContext().get("cOut"));
    }

    @Test
    public void aContainerEndsOnlyOnceEverySubtasksOutputIsMerged() throws Exception {
        CountDownLatch merging = new CountDownLatch(1);
        CountDownLatch parentEnded = new CountDownLatch(1);
        Step a = new Step("a");
        // the container reads a's output while b, ending on another thread, is the last to end
        a.outputContext = new ConcurrentHashMap<String, Object>() {
            @Override
            public Set<Map.Entry<String, Object>> entrySet() {
                merging.countDown();
                try {
                    parentEnded.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return super.entrySet();
            }
        };
        Blocking b = new Blocking();
        Container parent = new Container();
        parent.addSubTask(a);
        parent.addSubTask(b);
        parent.getInputContext().put("seed", "s-");
        Map<String, Object> outputAtEnd = new ConcurrentHashMap<String, Object>();
        parent.subscribeForTaskUpdates(event -> {
            if (event.getCurrentTaskState() == TaskState.Ended) {
                outputAtEnd.putAll(event.getOutputContext());
                parentEnded.countDown();
            }
        });
        parent.start();
        assertTrue(merging.await(10, TimeUnit.SECONDS));
        // b is released only once a's merge has begun, so b ends on its own thread while a's
        // output is still being read.
        b.release.countDown();
        assertTrue(parentEnded.await(10, TimeUnit.SECONDS));
        // aOut being present shows that the Ended event waited for a's merge.
        assertEquals("s-a", outputAtEnd.get("aOut"));
    }

    @Test
    public void erroredSubtaskErrorsParentWithItsErrorAndStopsDependents() throws Exception {
        Container parent = new Container();
        IllegalStateException failure = new IllegalStateException("boom");
        Step first = new Step("first", failure), second = new Step("second");
        parent.addSubTasks(java.util.Arrays.asList(first, second));
        // second depends on first, which raises the error.
        parent.addDependencyBetween(first, second);

        TaskEvent event = startAndListen(parent).await();

        assertEquals(TaskState.Errored, event.getCurrentTaskState());
        // The errors are kept as a list under "ErrorContext"; here it holds exactly the one
        // instance raised.
        List<?> errors = (List<?>) event.getErrorContext().get("ErrorContext");
        assertEquals(1, errors.size());
        assertSame(failure, errors.get(0));
        // second never ran, so its seenInput stays null.
        assertEquals(null, second.seenInput);
    }

    /** Counts up "count" in its input; the loop feeds the output back three times. */
    static class Counter extends Task {
        @Override
        public void execute() {
            Object count = inputContext.get("count");
            // A missing count becomes 1; otherwise the count goes up by one each run, giving 1, 2,
            // 3.
            outputContext.put("count", count == null ? 1 : (Integer) count + 1);
            setState(TaskState.Ended);
        }
    }

    /** Repeats a container holding a Counter, as the batch loops repeat a chain of subtasks. */
    static class ThreeTimes extends AbstractLoopingTask {
        int transforms;

        ThreeTimes() throws Exception {
            // The loop's body is a Container holding a Counter.
            super(containerOf(new Counter()));
        }

        static Task containerOf(Task subTask) throws Exception {
            Container container = new Container();
            container.addSubTask(subTask);
            return container;
        }

        @Override
        protected boolean shouldIterate(TaskState taskState) {
            // Iterates only while the base class agrees and count is below 3. After runs giving 1
            // and 2 it iterates; after 3 it stops.
            return super.shouldIterate(taskState) && (Integer) outputContext.get("count") < 3;
        }

        @Override
        protected void transformInputContextForNextIteration() {
            transforms++;
            // Feeds this run's count into the next run's input.
            inputContext.put("count", outputContext.get("count"));
        }

        @Override
        protected boolean treatErrorAsSuccess() {
            return false;
        }
    }

    @Test
    public void loopingTaskRunsItsSubtaskThreeTimes() throws Exception {
        ThreeTimes loop = new ThreeTimes();

        TaskEvent event = startAndListen(loop).await();

        assertEquals(TaskState.Ended, event.getCurrentTaskState());
        // Three runs give count 3, with the two transforms falling between them.
        assertEquals(3, event.getOutputContext().get("count"));
        assertEquals(2, loop.transforms);
    }

    @Test
    public void cyclicDependencyIsRefusedAndLeavesTheGraphRunnable() throws Exception {
        Container parent = new Container();
        Step a = new Step("a"), b = new Step("b"), c = new Step("c");
        parent.addSubTasks(java.util.Arrays.asList(a, b, c));
        parent.getInputContext().put("seed", "s-");
        parent.addDependencyBetween(a, b);
        parent.addDependencyBetween(b, c);
        try {
            // c to a would close the cycle a→b→c→a.
            parent.addDependencyBetween(c, a);
            fail("cycle accepted");
        } catch (CyclicDependencyException expected) {
            assertEquals(2103, expected.getErrorCode());
        }

        TaskEvent event = startAndListen(parent).await();

        assertEquals(TaskState.Ended, event.getCurrentTaskState());
        // The refused edge leaves no trace: the graph still runs to Ended, and c still receives
        // b's output.
        assertEquals("s-b", c.seenInput.get("bOut"));
    }

    @Test
    public void cancelOfRunningTaskCancelsItsSubtaskAndIgnoresItsLaterEnd() throws Exception {
        Container parent = new Container();
        Blocking child = new Blocking();
        parent.addSubTask(child);
        FinalState parentListener = startAndListen(parent);
        FinalState childListener = new FinalState();
        child.subscribeForTaskUpdates(childListener);
        assertTrue(child.entered.await(10, TimeUnit.SECONDS));

        // cancel answers true for a task that is running.
        assertTrue(parent.cancel());

        assertEquals(TaskState.Cancelled, parentListener.await().getCurrentTaskState());
        assertEquals(TaskState.Cancelled, childListener.await().getCurrentTaskState());
        // Releasing the child makes its execute set Ended. No second terminal event may appear
        // within 200 ms.
        child.release.countDown();
        assertEquals(null, childListener.events.poll(200, TimeUnit.MILLISECONDS));
        try {
            // A task that is already cancelled refuses a second cancel with code 2107.
            parent.cancel();
            fail("finished task cancelled again");
        } catch (TaskCannotCancelException expected) {
            assertEquals(2107, expected.getErrorCode());
        }
    }

    @Test
    public void atMostFiveExecutableTasksRunAtOnce() throws Exception {
        Blocking[] tasks = new Blocking[6];
        FinalState[] listeners = new FinalState[6];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new Blocking();
            listeners[i] = startAndListen(tasks[i]);
        }
        for (int i = 0; i < 5; i++) {
            assertTrue(tasks[i].entered.await(10, TimeUnit.SECONDS));
        }
        // While five tasks hold their threads, the sixth must not enter within 200 ms.
        assertFalse(tasks[5].entered.await(200, TimeUnit.MILLISECONDS));

        // Ending the first task frees a slot, so the sixth then enters.
        tasks[0].release.countDown();
        assertEquals(TaskState.Ended, listeners[0].await().getCurrentTaskState());
        assertTrue(tasks[5].entered.await(10, TimeUnit.SECONDS));
        for (int i = 1; i < tasks.length; i++) {
            tasks[i].release.countDown();
            assertEquals(TaskState.Ended, listeners[i].await().getCurrentTaskState());
        }
    }
}
