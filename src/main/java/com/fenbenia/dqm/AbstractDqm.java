package com.fenbenia.dqm;

import com.fenbenia.denum.StateCompress;

/**
 * 动态页面抽像类
 */
public abstract class AbstractDqm implements DqmItface
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getContentType()
	 */
	/* ---------------------------- 子类可以重载的方法 ----------------------------- */
	public String getContentType()
	{
		return "text/html";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getBuffer()
	 */
	public boolean getBuffer()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getSession()
	 */
	public boolean getSession()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getCommand()
	 */
	public boolean getCommand()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getCompress()
	 */
	/**
	 * 是否支持压缩输出
	 * 
	 * @return defaultCompress 依据配置文件的默认设置<br />
	 *         enableCompress 可以压缩(注意：某些浏览器可能在某些情况下无法解压缩)<br />
	 *         disableCompress 不可以进行压缩
	 */
	public StateCompress getCompress()
	{
		return StateCompress.defaultCompress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#needReCompile()
	 */
	/**
	 * 在调试状态下对于重载的类是否每次都要重新编译
	 */
	public boolean needReCompile()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DqmItface#getStaticPageId(com.fenbenia.dqm.DRequestItface,
	 * com.fenbenia.dqm.DSessionItface,
	 * com.fenbenia.dqm.DApplicationItface)
	 */
	public String getStaticPageId(DRequestItface request, DSessionItface session, DApplicationItface application)
	{
		return null;
	}

}
