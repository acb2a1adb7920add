package com.esri.core.internal.tasks;

/**
 * A task against a service: subclasses override compute, or fetchResults when they read
 * their request as parameters.
 */
public abstract class ServiceTask<V> extends BaseTask<V> {

	private static final long serialVersionUID = 1L;

	protected TaskParameters parameters;

	protected ServiceTask(TaskParameters request, TaskListener<V> listener) {
		super(request, listener);
		// parameters and request start as the same object, and setParameters keeps them so.
		this.parameters = request;
	}

	public void setParameters(TaskParameters parameters) {
		this.parameters = parameters;
		this.request = parameters;
	}

	/**
	 * Final, so subclasses supply their work through compute or fetchResults.
	 */
	@Override
	protected final Object execute() throws Exception {
		return compute();
	}

	protected V compute() throws Exception {
		return fetchResults();
	}

	/**
	 * Reached only when a subclass overrides neither compute nor fetchResults.
	 */
	public V fetchResults() throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + " has no request to send");
	}
}
