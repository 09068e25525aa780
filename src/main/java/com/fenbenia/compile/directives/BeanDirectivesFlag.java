/*
 * Turns a bean directive into lines of Java source appended to dhtmlBody, returning an error
 * message instead when the directive is malformed. Each key must be id, scope or class, written
 * once with an "=" and a value on one line; id and class are required and scope defaults to page.
 * Application and session beans are read from or stored into that scope object inside a block
 * synchronized on it, while page beans are created anew each time the generated code runs.
 */
package com.fenbenia.compile.directives;

import com.fenbenia.region.VersionItface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * 处理BEAN指令。
 * 
 * 
 */
public class BeanDirectivesFlag {
	private static final String type = "bean ";
	/**
	 * Keys are compared after lower-casing, so Id or CLASS are accepted too; the set is made
	 * unmodifiable once it is filled.
	 */
	private static Set<String> allowBeanDirectivesFlag = new HashSet<String>();
	static {
		allowBeanDirectivesFlag.add("id");
		allowBeanDirectivesFlag.add("scope");
		allowBeanDirectivesFlag.add("class");
		allowBeanDirectivesFlag = Collections
				.unmodifiableSet(allowBeanDirectivesFlag);
	}

	/**
	 * 处理<BR>
	 * <%@bean<br>
	 * id=店员<BR>
	 * scope="session" class="com.example.店员involved" %><br>
	 * 之类指令，得到如下JAVA代码：<br>
	 * com.example.店员involved 店员involved = (com.example.店员involved)session
	 * .getAttribute("店员involved");<br>
	 * if(店员involved == null){<br>
	 * 店员involved = new com.example.店员involved();<br>
	 * session.setAttribute("店员involved", 店员involved);}
	 * 
	 * @param dhtmlBody
	 *            本处理的目的是得到一段JAVA代码，将其添加到FINAL.JAVA方法中的一个数组中
	 * @return 处理结果是错误信息或者NULL成功。
	 */
	public static String processBeanDirectivesFlag(Directive directive,
			String nowLine, ArrayList<String> dhtmlBody, VersionItface lg) {
		if (directive.getLast() != null) {
			// Text after the last quoted value is allowed only when it is whitespace.
			StringTokenizer lastTok = new StringTokenizer(directive.getLast());
			if (lastTok.hasMoreTokens()) {
				return type + lg.getE_C_CreateJava(1) + " --> "
						+ directive.getLast();
			}

		}

		String bean_id = null, bean_scope = null, bean_class = null;

		for (int i = 0; i < directive.getSize(); i++) {
			StringTokenizer keyTok = new StringTokenizer(directive.getKey(i),
					"=");

			// A key such as "id =" splits on "=" into exactly one token; a key with no "=", a key
			// that is only "=", or one like "a=b =" gives another count and is rejected.
			if (directive.getKey(i).indexOf("=") != -1
					&& keyTok.countTokens() == 1) {
				String key = keyTok.nextToken().trim().toLowerCase();

				if (!allowBeanDirectivesFlag.contains(key)) {
					return type + lg.getE_C_CreateJava(11) + " = \"" + key
							+ "\"";
				}

				String value = directive.getValue(i);
				if (value.indexOf("\r\n") != -1) {
					return type + lg.getE_C_CreateJava(1) + " --> " + value;
				}

				if (key.equals("id")) {
					// A repeated key is an error rather than an override.
					if (bean_id != null) {
						return type + lg.getE_C_CreateJava(1) + " --> " + key;
					} else {
						bean_id = value;
					}
				} else if (key.equals("scope")) {
					if (bean_scope != null) {
						return type + lg.getE_C_CreateJava(1) + " --> " + key;
					} else {
						bean_scope = value.toLowerCase();
					}
				} else if (key.equals("class")) {
					if (bean_class != null) {
						return type + lg.getE_C_CreateJava(1) + " --> " + key;
					} else {
						bean_class = value;
					}
				}
			} else {
				return type + lg.getE_C_CreateJava(1) + " --> "
						+ directive.getKey(i);
			}
		}

		if (bean_id == null || bean_class == null) {
			return type + lg.getE_C_CreateJava(15) + "id, class";
		}

		if (bean_scope == null) {
			bean_scope = "page";
		}

		// The marker comment records the page line so the generated code can be traced back to it.
		dhtmlBody.add("/*dhtmlLine=" + nowLine + "*/");

		if (bean_scope.equals("application") || bean_scope.equals("session")) {
			dhtmlBody.add(bean_class + " " + bean_id + " = null;");
			// Synchronizing on the shared scope object lets only one request at a time look up and
			// create the bean, so concurrent requests share one instance.
			dhtmlBody.add("synchronized (" + bean_scope + ") {");
			dhtmlBody.add("  " + bean_id + " = (" + bean_class + ")"
					+ bean_scope + ".getAttribute(\"" + bean_id + "\");");
			dhtmlBody.add("  if (" + bean_id + " == null) {");
			dhtmlBody.add("    " + bean_id + " = new " + bean_class + "();");
			dhtmlBody.add("    " + bean_scope + ".setAttribute(\"" + bean_id
					+ "\", " + bean_id + ");");
			dhtmlBody.add("  }");
			dhtmlBody.add("}");
		} else if (bean_scope.equals("page")) {
			dhtmlBody.add(bean_class + " " + bean_id + " = new " + bean_class
					+ "();");
		} else {
			return "bean scope" + lg.getE_C_CreateJava(2)
					+ "[application|session|page]";
		}

		return null;
	}
}
