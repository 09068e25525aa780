/*
 * Output compression methods: none, gzip or deflate.
 */
package com.fenbenia.denum;

public enum SupportCompress
{
	no, gzip, deflate
}
