/*
 * Creates threads named "fonts-androidx" that run at background priority, for use by the font
 * loader's executor.
 */
package fonts;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public final int priority;
    @NonNull
    public final String name;

    public PriorityThreadFactory() {
        name = "fonts-androidx";
        priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    @NonNull
    public Thread newThread(@NonNull final Runnable runnable) {
        return new PriorityThread(runnable, name, priority);
    }

    public static final class PriorityThread extends Thread {
        public final int tPriority;

        public PriorityThread(@NonNull final Runnable target, @NonNull final String name, final int priority) {
            super(target, name);
            tPriority = priority;
        }

        @Override
        public void run() {
            // Process.setThreadPriority changes the calling thread's priority, so it must run
            // here, inside the new thread and before the task.
            Process.setThreadPriority(tPriority);
            super.run();
        }
    }
}
