/*
 * Callback pair that receives a session binding event when a value is bound to a session or
 * unbound from it.
 */
package com.fenbenia.dqm.event;

import java.util.EventListener;

public interface DSessionBindingListener extends EventListener{

	public void valueBound(final DSessionBindingEvent bindingEvent) ;
	public void valueUnbound(final DSessionBindingEvent bindingEvent) ;
	
}
