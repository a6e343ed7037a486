package app.util

object TaskRunner {
    /**
     * Runs the task on a new thread, so the calling (GL) thread is not held up.
     */
    fun run(task: Runnable) {
        Thread(task).start()
    }
}
