/*
 * Receives the outcome of asynchronous work: either a result value or the throwable of a failure.
 */
package app.async;

public interface Callback {

	void onSuccess(Object result);

	void onFailure(Throwable error);
}
