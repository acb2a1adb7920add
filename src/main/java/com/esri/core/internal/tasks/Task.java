/*
 * Base for tasks that keep their parameters and an optional listener for subclasses. Only the
 * two-argument constructor sets a listener; the other leaves it null.
 */
package com.esri.core.internal.tasks;

import java.io.Serializable;

/**
 * A request run on the calling thread by execute.
 */
public abstract class Task<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected TaskParameters parameters;

	protected TaskListener<T> listener;

	protected Task(TaskParameters parameters) {
		this(parameters, null);
	}

	protected Task(TaskParameters parameters, TaskListener<T> listener) {
		this.parameters = parameters;
		this.listener = listener;
	}

	/**
	 * Subclasses do the request here and return its result or throw.
	 */
	public abstract T execute() throws Exception;
}
