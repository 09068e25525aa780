package com.fenbenia.dqm;

// 服务器中所有页面都可以访问的共享值
public interface DApplicationItface
{

	// 返回名字为 name 的属性中的数据，如果不存在返回null
	public abstract Object getAttribute(String name);

	// 把名字为name的属性参数设置为value
	// Application 属处于多线程访问的对象，对他的访问请放在synchronized (application) {} 内
	// 如 value 为 null，则删除 name 属性
	public abstract void setAttribute(String name, Object value);

	// 删除名字为 name 的属性中的数据
	public abstract void removeAttribute(String name);

}
