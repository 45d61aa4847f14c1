/*
 * Base class for form menu entries: it holds a title, which toString returns, and an optional
 * listener that run notifies.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import java.io.Serializable;

public abstract class MenuAction implements Serializable {

	private static final long serialVersionUID = -558533715683850613L;

	private String title;
	/**
	 * Being transient, the listener is null after deserialization, so run does nothing until
	 * setListener is called again.
	 */
	private transient RunActionListener listener;

	public MenuAction(String title) {
		this.title = title;
	}

	public MenuAction(String title, RunActionListener listener) {
		this(title);
		this.listener = listener;
	}

	/**
	 * @return id of action icon
	 */
	public abstract int getIcon();

	public void run() {
		if (listener != null) {
			listener.onRun(this);
		}
	}

	public void setListener(RunActionListener listener) {
		this.listener = listener;
	}

	public interface RunActionListener {
		public void onRun(MenuAction action);
	}

	@Override
	public String toString() {
		return title;
	}
}
