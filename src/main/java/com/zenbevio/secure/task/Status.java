package com.zenbevio.secure.task;

/**
 * Lifecycle state of a BackgroundTask.
 */
enum Status {
    PENDING,
    RUNNING,
    FINISHED
}
