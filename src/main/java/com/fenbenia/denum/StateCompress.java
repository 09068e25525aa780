/*
 * Three compression choices a page reports: configured default, enabled, or disabled.
 */
package com.fenbenia.denum;

public enum StateCompress
{
	defaultCompress, enableCompress, disableCompress
}
