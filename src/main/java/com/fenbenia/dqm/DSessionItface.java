package com.fenbenia.dqm;

/**
 * 服务器SESSION信息接口
 */
public interface DSessionItface {

    /**
     * 设置Session信息
     * @param name session信息的键
     * @param value session信息的值
     */
    void setAttribute(String name, Object value);

    /**
     * 得到Session信息
     * @param name session信息的键
     * @return session信息的值，若无此name则返回null值
     */
    Object getAttribute(String name);

    /**
     * 移除Session信息
     * @param name session信息的键
     */
    void removeAttribute(String name);

    /**
     * 得到创建Session的时间
     * @return 创建Session的时间
     */
    long getCreationTime();

    /**
     * 得到最近访问过Session的时间
     * @return 最近访问过Session的时间
     */
    long getLastAccessedTime();

    /**
     * 设置此Session的失效秒数
     * @param interval 设置失效秒数
     */
    void setMaxInactiveInterval(int interval);

    /**
     * 得到此Session的失效秒数
     * @return 此Session的失效秒数
     */
    int getMaxInactiveInterval();

    /**
     * 是否是新的Session
     * @return 是否是新的Session
     */
    boolean isNew();

    /**
     * 得到Session的ID串
     * @return Session的ID串
     */
    String getId();

    /**
     * 删除此Session中所有信息
     */
    void invalidate();
}
