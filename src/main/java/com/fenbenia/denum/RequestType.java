package com.fenbenia.denum;

public enum RequestType
{

	// 错误
	err_type,
	
	// 错误文件没找到
	err_file_not_found,

	// HEAD请求
	head_type,

	// GET请求
	get_type,

	// 类
	class_type,

	// POST请求
	post_type,

	// 文件列表
	list_type,

	// 不支持的请求
	method_not_allowed_type,

	// OPTIONS请求
	options_type,

	// TRACE请求
	trace_type,

	// WEB-INF请求
	webinf_type;

}
