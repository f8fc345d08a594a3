package fm.icelink;

import java.util.concurrent.CompletableFuture;

/**
 * The result of an asynchronous operation, which a caller can wait for with get() or join().
 */
public class Future<T> extends CompletableFuture<T>
{
}
