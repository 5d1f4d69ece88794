package com.zenbevio.secure.task;

import java.util.concurrent.Callable;

/**
 * Callable that carries the params given to execute().
 */
abstract class WorkerCallable implements Callable<Object> {

    Object[] params;
}
