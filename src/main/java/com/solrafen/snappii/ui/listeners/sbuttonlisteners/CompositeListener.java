/*
 * Abstract executor that collects titled executors in insertion order. add returns this so calls
 * can be chained.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompositeListener implements Executor {

	private List executors = new ArrayList();

	public CompositeListener add(TitledExecutor executor) {
		executors.add(executor);
		return this;
	}

	protected Collection getExecutors() {
		// Returns an immutable copy, so callers cannot change the list. Guava's copyOf throws if a
		// null executor was added.
		return ImmutableList.copyOf(executors);
	}

}
