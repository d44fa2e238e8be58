package com.obsadex.core;

import android.content.Context;

/**
 * What the requests share: the network settings (getConfig) and the runner of their background
 * tasks (getTaskRunner).
 */
public class RequestEnvironment {
    private static RequestEnvironment instance;

    private final Config config = new Config();
    private final TaskRunner taskRunner = new TaskRunner();

    public static synchronized RequestEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new RequestEnvironment();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    public static class Config {
        /** The connect and read timeout of a request, in milliseconds. */
        public int a() {
            return 15000;
        }
    }

    public static class TaskRunner {
        /** Runs task.a() on a new thread, then tells listener the finished state. */
        public void a(final com.mintegral.msdk.base.common.e.a task, final com.mintegral.msdk.base.common.e.a.b listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.a();
                    listener.a(com.mintegral.msdk.base.common.e.a.a_2.e);
                }
            }).start();
        }
    }
}
