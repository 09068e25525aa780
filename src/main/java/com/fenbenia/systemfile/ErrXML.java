/*
 * Error handler for the validating webconfig.xml parser: errors and fatal errors are thrown so
 * the start stops with their line and column; warnings are printed.
 */
package com.fenbenia.systemfile;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrXML implements ErrorHandler {

	public void warning(SAXParseException exception) {
		System.out.println("webconfig.xml (" + exception.getLineNumber() + ","
				+ exception.getColumnNumber() + "): " + exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
