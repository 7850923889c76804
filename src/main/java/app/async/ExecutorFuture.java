/*
 * A Future that can also run a listener on an executor it is given.
 */
package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutorFuture extends Future {

	void execute(Runnable listener, Executor executor);
}
