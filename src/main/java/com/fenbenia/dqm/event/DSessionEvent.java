/*
 * Event whose source is the session it concerns; getSession casts that source back, and the cast
 * holds because the constructor accepts a DSessionItface.
 */
package com.fenbenia.dqm.event;

import com.fenbenia.dqm.DSessionItface;

import java.util.EventObject;

public class DSessionEvent extends EventObject {

	static final long serialVersionUID = -2980512087482572013L;

	public DSessionEvent(final DSessionItface source) {
		super(source) ;
	}

	public DSessionItface getSession(){
		return (DSessionItface) super.getSource();
	}
	
	
}
