package library.base.core.app.task;

/**
 * Work run off the main thread, then its result on the main thread. Callers implement load and
 * onLoaded; the task calls them as execute and onFinished.
 */
public abstract class FontLoadCallback {

    /** Runs off the main thread; returns whether it succeeded. */
    public abstract boolean load();

    /** Runs on the main thread with load's result. */
    public abstract void onLoaded(boolean success);

    public final boolean execute() {
        return load();
    }

    public final void onFinished(boolean success) {
        onLoaded(success);
    }
}
