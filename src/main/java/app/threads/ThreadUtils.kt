/*
 * Builds a thread that runs a lambda, applies only the options given and starts it unless told not
 * to.
 */
package app.threads

fun createThread(start: Boolean = true, daemon: Boolean = false, loader: ClassLoader? = null, name: String? = null, priority: Int = -1, block: () -> Unit): Thread {
    val thread: Thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    if (daemon) {
        thread.setDaemon(true)
    }
    // The default of -1, or zero, keeps the inherited priority.
    if (priority > 0) {
        thread.setPriority(priority)
    }
    if (name != null) {
        thread.setName(name)
    }
    if (loader != null) {
        thread.setContextClassLoader(loader)
    }
    if (start) {
        thread.start()
    }
    return thread
}
