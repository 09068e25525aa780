/*
 * Declares an empty class with no members.
 */
package com.fenbenia.dqm;

public class LoadFile {
}
