package fm.icelink;

/**
 * A future that its producer resolves or rejects.
 */
public class Promise<T> extends Future<T>
{
    /**
     * Resolve the promise with a result.
     */
    public void resolve(T result) {
        // Once completed, a later resolve or reject is ignored and the first outcome stays.
        complete(result);
    }

    /**
     * Reject the promise with an exception.
     */
    public void reject(Exception exception) {
        completeExceptionally(exception);
    }
}
