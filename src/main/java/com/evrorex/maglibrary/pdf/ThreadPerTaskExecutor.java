/*
 * Runs each submitted task on its own newly started thread, with no pooling or queue.
 */
package com.evrorex.maglibrary.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor
        implements Executor {

    @Override
    public void execute(Runnable runnable) {
        new Thread(runnable).start();
    }
}
