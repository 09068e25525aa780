package com.fenbenia.workfile;
import com.fenbenia.dqm.*;
import java.io.*;
public final class hello_dqm extends AbstractDqm {
public String getContentType() {return "text/html;charset=UTF-8";}
public long getCompileTime() {return 1798099017220l;}
public void runit(final AbstractMyOut out, final DRequestItface request, final DResponseItface response, final DSessionItface session, final DApplicationItface application, final DCommand command) throws IOException {
out.print("\r\n");
/*dhtmlLine=2*/
out.print("\r\n");
/*dhtmlLine=3*/

/*dhtmlLine=4*/
  String name = request.getParameter("name");
/*dhtmlLine=5*/
  if (name == null) name = "visitor";
/*dhtmlLine=6*/
  int visits = count((Integer) session.getAttribute("visits"));
/*dhtmlLine=7*/
  session.setAttribute("visits", visits);
/*dhtmlLine=8*/

out.print("\r\n");
out.print("<html>\r\n");
out.print("<head><title>Hello</title></head>\r\n");
out.print("<body>\r\n");
out.print("<h1>Hello, ");
/*dhtmlLine=12*/
out.print( DServer.HTMLEncode(name) );
out.print("!</h1>\r\n");
out.print("<p>You have opened this page ");
/*dhtmlLine=13*/
out.print( visits );
out.print(" time(s) in this session.</p>\r\n");
out.print("<p>The server time is ");
/*dhtmlLine=14*/
out.print( new java.util.Date() );
out.print(".</p>\r\n");
out.print("</body>\r\n");
out.print("</html>\r\n");

}
/*dhtmlLine=2*/
 private int count(Integer visits) { return visits == null ? 1 : visits + 1; } 

}
