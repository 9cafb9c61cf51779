/*
 * Robolectric tests for task and threading utilities, config value lookup, one-time service setup,
 * HTTP status mapping and remote command validation. Blocking waits go through awaitOffMain, which
 * runs Tasks.await on a new thread and returns a FutureTask; the failure test shows that await
 * refuses the main thread, which is the thread the tests run on. The service locator test clears
 * the static container before calling init, so its result does not depend on which tests ran
 * earlier.
 */
package app;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.config.ConfigValuesKt;
import app.core.ServiceLocator;
import app.environment.DefaultEnvironment;
import app.executor.ExecutorProvider;
import app.push2.RemoteCommand;
import app.task.TaskExecutor;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.tasks.Tasks;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import net.sydalor.HttpStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import validation.ValidationException;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Callers read the returned FutureTask with a timeout; anything Tasks.await throws reaches
     * them wrapped in ExecutionException.
     */
    private static <T> FutureTask<T> awaitOffMain(Task<T> task) {
        FutureTask<T> waiter = new FutureTask<>(() -> Tasks.await(task));
        new Thread(waiter).start();
        return waiter;
    }

    @Test
    public void backgroundCallIsAwaitedAndListenersRunAfterCompletion() throws Exception {
        Task<String> task = Tasks.callInBackground(() -> Thread.currentThread().getName());
        // The job returns the name of the thread it ran on, and the expected "tasks" pins which
        // thread callInBackground uses.
        assertEquals("tasks", awaitOffMain(task).get(5, SECONDS));
        List<Object> seen = new ArrayList<>();
        // Listeners added after completion run before the call returns, since the list is checked
        // at once: the success listener first, then the complete listener with isSuccessful true.
        task.addOnSuccessListener(seen::add).addOnCompleteListener(t -> seen.add(t.isSuccessful()));
        assertEquals(List.of("tasks", true), seen);

        TaskCompletionSource<String> pending = new TaskCompletionSource<>();
        // Here the waiter starts before any result exists; setResult releases it and also runs the
        // listener added while pending, which appends "done" at index 2 after the two earlier
        // entries.
        FutureTask<String> waiter = awaitOffMain(pending.getTask());
        pending.getTask().addOnSuccessListener(seen::add);
        pending.setResult("done");
        assertEquals("done", waiter.get(5, SECONDS));
        assertEquals("done", seen.get(2));
    }

    @Test
    public void failedTaskCompletesOnceAndAwaitRefusesMainThread() throws Exception {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        FutureTask<String> waiter = awaitOffMain(source.getTask());
        IllegalArgumentException failure = new IllegalArgumentException("boom");
        source.setException(failure);
        ExecutionException thrown = assertThrows(ExecutionException.class, () -> waiter.get(5, SECONDS));
        // The cause chain is two deep: FutureTask's ExecutionException wraps what Tasks.await
        // threw, which in turn wraps the very failure instance that was set.
        assertSame(failure, thrown.getCause().getCause());
        List<Object> failures = new ArrayList<>();
        // On a failed task only the failure listener fires, so the success listener adds nothing.
        source.getTask().addOnFailureListener(failures::add).addOnSuccessListener(failures::add);
        assertEquals(List.of(failure), failures);

        // A completed source rejects a second completion with IllegalStateException, and getResult
        // on the failed task returns null.
        assertThrows(IllegalStateException.class, () -> source.setResult("late"));
        assertNull(source.getTask().getResult());
        // Called directly on the test's main thread, await throws instead of blocking.
        assertThrows(IllegalStateException.class, () -> Tasks.await(source.getTask()));
    }

    @Test
    public void taskExecutorPostsToMainAndRunsDiskIoInOrderInBackground() throws Exception {
        assertTrue(TaskExecutor.getInstance().isMainThread());
        List<String> ran = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Both disk-io jobs run off the main thread in submission order: the first records false,
        // and the second posts a main-thread job and then releases the latch.
        TaskExecutor.executeOnDiskIo(() -> ran.add("io:" + TaskExecutor.getInstance().isMainThread()));
        TaskExecutor.executeOnDiskIo(() -> {
            TaskExecutor.postToMainThread(() -> ran.add("main:" + TaskExecutor.getInstance().isMainThread()));
            done.countDown();
        });
        assertTrue(done.await(5, SECONDS));
        // The main looper does not run posted work until it is idled, so the main-thread entry
        // appears only after this call, and after the latch has shown that it was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("io:false", "main:true"), ran);

        // The executor comes from a plain Thread factory and a null second argument; the final
        // list checks that the five jobs ran strictly in submission order.
        ExecutorService one = ExecutorProvider.getProvider().createExecutor(Thread::new, null);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int n = i;
            one.execute(() -> order.add(n));
        }
        one.shutdown();
        // shutdown lets queued jobs finish, and awaitTermination waits up to five seconds for them
        // before the order is read.
        assertTrue(one.awaitTermination(5, SECONDS));
        assertEquals(List.of(0, 1, 2, 3, 4), order);
    }

    @Test
    public void configLookupsUseDefaultsMaskAndClamp() {
        // A known key yields its stored value as a string, and an unknown key yields null; numeric
        // lookups fall back to the given default and clamp it into [min, max].
        assertEquals(0, ConfigValuesKt.getDefaultFlag());
        assertEquals("0", ConfigValuesKt.getStringValue("default_flag"));
        assertNull(ConfigValuesKt.getStringValue("absent"));
        // The stored 0 is below min 1 and is raised to 1; for the absent key, the default 7 is cut
        // to max 3, and 9 within [0, 10] stays 9.
        assertEquals(1, ConfigValuesKt.getIntValue("default_flag", 5, 1, 3));
        assertEquals(3, ConfigValuesKt.getIntValue("absent", 7, 0, 3));
        assertEquals(9L, ConfigValuesKt.getLongValue("absent", 9L, 0L, 10L));
        assertTrue(ConfigValuesKt.getBooleanValue("absent", true));
        // The $default forms are Kotlin's bridges for default arguments: mask bit i swaps argument
        // i for its declared default. 0b1100 replaces min and max, so the stored 0 is no longer
        // raised to 1.
        assertEquals(0, ConfigValuesKt.getIntValue$default("default_flag", 5, 1, 3, 0b1100, null));
        // 0b0010 replaces the default-value argument, and the resulting 0 lies inside [-1, 3]; in
        // the next line, 0b1000 replaces max, and Long.MAX_VALUE comes back uncapped.
        assertEquals(0, ConfigValuesKt.getIntValue$default("absent", 5, -1, 3, 0b0010, null));
        assertEquals(Long.MAX_VALUE, ConfigValuesKt.getLongValue$default("absent", Long.MAX_VALUE, 0L, 1L, 0b1000, null));
    }

    @Test
    public void serviceLocatorInitsOnce() {
        // Clearing the container makes init do its setup in this test regardless of earlier tests.
        ServiceLocator.container = null;
        ServiceLocator.init();
        assertTrue(ServiceLocator.container.environment instanceof DefaultEnvironment);
        assertNotNull(ServiceLocator.container.settings);
        // A second init throws ExceptionInInitializerError rather than building the container
        // again.
        assertThrows(ExceptionInInitializerError.class, ServiceLocator::init);
    }

    @Test
    public void httpStatusAndCommandValidation() throws Exception {
        // Codes map to named statuses, and a code with no mapping, such as 402, gives UNKNOWN.
        assertEquals(HttpStatus.SERVER_ERROR, HttpStatus.fromCode(503));
        assertEquals(HttpStatus.NOT_FOUND, HttpStatus.fromCode(404));
        assertEquals(HttpStatus.UNKNOWN, HttpStatus.fromCode(402));

        Gson gson = new Gson();
        // A complete command with one typed parameter passes validate without throwing.
        gson.fromJson("{\"class_name\":\"a.B\",\"method_name\":\"m\",\"method_parameters\":"
                + "[{\"class_name\":\"int\",\"value\":1}]}", RemoteCommand.class).validate();
        // Each row pairs JSON with the exact message validate must raise: a missing class name,
        // and a negative parameter position.
        String[][] bad = {
                {"{\"method_name\":\"m\"}", "Missing value: class name"},
                {"{\"class_name\":\"a.B\",\"method_name\":\"m\",\"method_parameters\":"
                        + "[{\"class_name\":\"int\",\"value\":1,\"position\":-1}]}", "Invalid value: position"},
        };
        for (String[] c : bad) {
            // Gson builds the object without any checks; the rules are enforced only when validate
            // is called.
            RemoteCommand command = gson.fromJson(c[0], RemoteCommand.class);
            assertEquals(c[1], assertThrows(ValidationException.class, command::validate).getMessage());
        }
    }
}
