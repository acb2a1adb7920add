package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * A request whose work is done by execute; call runs it, tells the listener given, if any,
 * and returns the result or throws the error.
 */
public abstract class BaseTask<T> implements Callable<T>, Serializable {

	private static final long serialVersionUID = 1L;

	protected TaskParameters request;

	protected TaskListener<T> listener;

	protected BaseTask(TaskParameters request) {
		this(request, null);
	}

	protected BaseTask(TaskParameters request, TaskListener<T> listener) {
		this.request = request;
		this.listener = listener;
	}

	protected abstract Object execute() throws Exception;

	/**
	 * The cast is unchecked, so a wrong type from execute fails only where the caller uses the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public T call() throws Exception {
		T result;
		try {
			result = (T) execute();
		} catch (Exception e) {
			// The listener hears the error, and the caller still gets it rethrown.
			if (listener != null)
				listener.onError(e);
			throw e;
		}
		// Reached only when execute returned. An exception thrown by the listener's onCompletion
		// goes to the caller.
		if (listener != null)
			listener.onCompletion(result);
		return result;
	}
}
