/*
 * Stand-in for the Mintegral network SDK's background task: a() is the work run off the main
 * thread; b is told the task's final state, a_2.e once a() has finished.
 */
package com.mintegral.msdk.base.common.e;

public abstract class a {
    public abstract void a();

    public abstract void b();

    public interface b {
        void a(int state);
    }

    public static class a_2 {
        /** The finished state. */
        public static final int e = 5;
    }
}
