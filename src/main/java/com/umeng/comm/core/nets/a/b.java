package com.umeng.comm.core.nets.a;

import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.a_2;

/**
 * Wraps a request for execution by an
 * {@link java.util.concurrent.Executor}.
 */
class b implements Runnable {
    final a b;
    final a_2 a_3;

    b(a executor, a_2 request) {
        this.b = executor;
        this.a_3 = request;
    }

    @Override
    public void run() {
        // This posts to the main thread before the request starts.
        b.e(a_3);
        // This call blocks the pool thread until the response or error JSON is ready.
        Response response = b.b(a_3);
        b.a(a_3, response);
    }
}
