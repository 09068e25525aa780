/*
 * Event sent to a DSessionBindingListener when it is bound to a session or unbound from it,
 * carrying the attribute name and, where known, the value.
 */
package com.fenbenia.dqm.event;

import com.fenbenia.dqm.DSessionItface;

public class DSessionBindingEvent extends DSessionEvent {

	static final long serialVersionUID = 1L;

	private final String name;
	private final Object value;

	public DSessionBindingEvent(final DSessionItface session, final String name) {
		this(session, name, null);
	}

	public DSessionBindingEvent(final DSessionItface session, final String name, final Object value) {
		super(session);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public Object getValue() {
		return this.value;
	}
}
