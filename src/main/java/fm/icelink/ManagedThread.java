package fm.icelink;

/**
 * A thread that runs a loop action, and dispatches actions to other threads.
 */
public class ManagedThread extends Thread
{
    private final IAction1<ManagedThread> loop;

    /**
     * Create a thread that runs the loop action, given this thread, once started.
     */
    public ManagedThread(IAction1<ManagedThread> loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // run returns when the loop action returns, and the thread then ends.
        loop.invoke(this);
    }

    /**
     * Run an action on another thread.
     */
    public static void dispatch(final IAction0 action) {
        // Each call starts a fresh thread, so dispatched actions have no order between them.
        new Thread(new Runnable()
        {
            public void run() {
                action.invoke();
            }
        }).start();
    }
}
