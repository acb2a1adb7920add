package com.esri.core.internal.tasks;

/**
 * Told the result of a task, or the error that ended it.
 */
public interface TaskListener<T> {

	void onCompletion(T result);

	/**
	 * Receives the exception that execute threw, before call rethrows it.
	 */
	void onError(Throwable e);
}
