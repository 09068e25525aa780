/*
 * Contract for a compiled dynamic page: runit produces the output from the request, response,
 * session, application and command objects, while the getters report its content type, buffering,
 * session, command and compression settings and recompile state.
 */
package com.fenbenia.dqm;

import com.fenbenia.denum.StateCompress;

public interface DqmItface{
    void runit(AbstractMyOut out, DRequestItface dRequest, DResponseItface response, DSessionItface session, DApplicationItface application, DCommand command) throws Exception;

    String getContentType();

    boolean getBuffer();

    boolean getSession();

    boolean getCommand();

    StateCompress getCompress();

    /**
     * 是否需要重新编译的文件
     */
    boolean needReCompile ();

    /**
     * 动态页面的编译时间
     */
    long getCompileTime ();

    String getStaticPageId(DRequestItface request, DSessionItface session, DApplicationItface application);
}
