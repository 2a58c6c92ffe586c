package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

/**
 * The screen's worker pool. A task that throws is logged, since nothing reads the results.
 */
public class BaseAsyncExe extends AsyncExecutor {

    public BaseAsyncExe(int maxConcurrent) {
        super(maxConcurrent, "BaseAsyncExe");
    }

    @Override
    public <T> AsyncResult<T> submit(final AsyncTask<T> task) {
        return super.submit(new AsyncTask<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return task.call();
                } catch (Exception | Error e) {
                    if (Gdx.app != null) Gdx.app.error("BaseAsyncExe", "task failed", e);
                    throw e;
                }
            }
        });
    }
}
