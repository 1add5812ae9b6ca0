package org.zenterel.console.are;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.ValidCheck;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.RequestShield;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class AreAction extends SystemChannel
{
    /**
     * Request shield settings page
     * @throws Exception the Exception
     */
    @Link("/jstarkconsole/are/are_shield.do")
    public void doAreShield() throws Exception
    {
        String serverip = ApplicationMaster.getIp();

        if(ro.getBoolean("init"))
        {
            //요청보호 초기화 설정
            RequestShield.rsinit = false;
            RequestShield.init();
        }
        else if(ro.getBoolean("good_ip_on"))
        {
            //요청보호 GOOD IP 보호기능 ON
            RequestShield.setGoodIpCheck(true, ro.getIp());
        }
        else if(ro.getBoolean("good_ip_off"))
        {
            //요청보호 GOOD IP 보호기능 OFF
            RequestShield.setGoodIpCheck(false, ro.getIp());
        }
        else if(ro.getBoolean("bad_ip_on"))
        {
            //요청보호 BAD IP 보호기능 ON
            RequestShield.setBadIpCheck(true);
        }
        else if(ro.getBoolean("bad_ip_off"))
        {
            //요청보호 BAD IP 보호기능 OFF
            RequestShield.setBadIpCheck(false);
        }
        else if(ro.getBoolean("bad_agent_on"))
        {
            //요청보호 BAD AGENT 보호기능 ON
            RequestShield.setBadAgentCheck(true);
        }
        else if(ro.getBoolean("bad_agent_off"))
        {
            //요청보호 BAD AGENT 보호기능 OFF
            RequestShield.setBadAgentCheck(false);
        }

        String errcode = "";
        if( ! ro.nullString("add_good_ip"))
        {
            //요청보호 GOOD IP 추가
            errcode = getCheckIp(ro.getString("add_good_ip").trim());

            if("".equals(errcode))
            {
                RequestShield.setGoodIpAdd(ro.getString("add_good_ip").trim());
            }
        }
        else if( ! ro.nullString("delete_good_ip"))
        {
            //요청보호 GOOD IP 삭제
            if(ro.equals("delete_good_ip", ro.getIp()) && RequestShield.goodipcheck)
            {
                //접속 현재 IP 는 삭제 금지
            }
            else
            {
                RequestShield.setGoodIpDelete(ro.getString("delete_good_ip").trim());
            }
        }
        else if( ! ro.nullString("add_bad_ip"))
        {
            //요청보호 BAD IP 추가
            if(ro.equals("add_bad_ip", ro.getIp()))
            {
                //접속 현재 IP 는 추가 금지
            }
            else
            {
                errcode = getCheckIp(ro.getString("add_bad_ip").trim());

                if("".equals(errcode))
                {
                    RequestShield.setBadIpAdd(ro.getString("add_bad_ip").trim());
                }
            }
        }
        else if( ! ro.nullString("delete_bad_ip"))
        {
            //요청보호 BAD IP 삭제
            RequestShield.setBadIpDelete(ro.getString("delete_bad_ip").trim());
        }
        else if( ! ro.nullString("add_bad_agent"))
        {
            //요청보호 BAD AGENT 추가
            String agent = CoreUtils.toHtmlMore(ro.getRequest().getHeader("User-Agent"));
            if(agent.indexOf(ro.getString("add_bad_agent")) != -1)
            {
                //접속 현재 AGENT 는 추가 금지
            }
            else
            {
                RequestShield.setBadAgentAdd(CoreUtils.reHtml(ro.getString("add_bad_agent").trim().toLowerCase()).replaceAll("'",""));
            }
        }
        else if( ! ro.nullString("delete_bad_agent"))
        {
            //요청보호 BAD AGENT 삭제
            RequestShield.setBadAgentDelete(ro.getString("delete_bad_agent").trim().toLowerCase());
        }


        Txt txt = new Txt();
        txt.a(    "<!DOCTYPE html>"                                                                                                                             );
        txt.a(    "<html lang=\"ko\">"                                                                                                                          );
        txt.a(    "<head>"                                                                                                                                      );
        txt.a(        CommonUtils.getHeader(ro)                                                                                                                 );
        txt.a(        "<script type=\"text/javascript\">"                                                                                                       );
        txt.a(        "    window.onload = function()"                                                                                                          );
        txt.a(        "    {"                                                                                                                                   );
        txt.a(        "        try{parent.jskfn_offloading();}catch(e){}"                                                                                       );
        if(ro.getBoolean("good_ip_on"))
        {
            txt.a("        parent.jskfn_alert(\"Good IP ON\");");
        }
        else if(ro.getBoolean("good_ip_off"))
        {
            txt.a("        parent.jskfn_alert(\"Good IP OFF\");");
        }
        else if(ro.getBoolean("bad_ip_on"))
        {
            txt.a("        parent.jskfn_alert(\"Bad IP ON\");");
        }
        else if(ro.getBoolean("bad_ip_off"))
        {
            txt.a("        parent.jskfn_alert(\"Bad IP OFF\");");
        }
        else if(ro.getBoolean("bad_agent_on"))
        {
            txt.a("        parent.jskfn_alert(\"Bad Agent ON\");");
        }
        else if(ro.getBoolean("bad_agent_off"))
        {
            txt.a("        parent.jskfn_alert(\"Bad Agent OFF\");");
        }
        if( ! ro.nullString("add_good_ip"))
        {
            if(!"".equals(errcode))
            {
                txt.a("        parent.jskfn_alert_red(\"" + errcode + "\");");
            }
            else
            {
                txt.a("        parent.jskfn_alert(\"Saved\");");
            }
        }
        else if( ! ro.nullString("delete_good_ip"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        else if( ! ro.nullString("add_bad_ip"))
        {
            if(!"".equals(errcode))
            {
                txt.a("        parent.jskfn_alert_red(\"" + errcode + "\");");
            }
            else
            {
                txt.a("        parent.jskfn_alert(\"Saved\");");
            }
        }
        else if( ! ro.nullString("delete_bad_ip"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        else if( ! ro.nullString("add_bad_agent"))
        {
            txt.a("        parent.jskfn_alert(\"Saved\");");
        }
        else if( ! ro.nullString("delete_bad_agent"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    window.onerror = function(msg,url,line)"                                                                                                 );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        try{jskfn_error(msg,url,line);}catch(e){}"                                                                                           );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_tab(j_tab)"                                                                                                                  );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        if(j_tab==\"A\")"                                                                                                                    );
        txt.a(    "        {"                                                                                                                                   );
        txt.a(    "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\");"                                                       );
        txt.a(    "        }"                                                                                                                                   );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_good_ip_on()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?good_ip_on=true\";"                                   );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_good_ip_off()"                                                                                                               );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?good_ip_off=true\";"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_ip_on()"                                                                                                                 );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_ip_on=true\";"                                     );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_ip_off()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_ip_off=true\";"                                    );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_agent_on()"                                                                                                              );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_agent_on=true\";"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_agent_off()"                                                                                                             );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_agent_off=true\";"                                 );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_init()"                                                                                                                      );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?init=true\";"                                            );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_good_ip()"                                                                                                               );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_good_ip=\"+jskfn.getId(\"g_ip\").value;"              );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_good_ip(gip)"                                                                                                         );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_good_ip=\"+gip;"                                );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_bad_ip()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_bad_ip=\"+jskfn.getId(\"b_ip\").value;"              );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_bad_ip(bip)"                                                                                                          );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_bad_ip=\"+bip;"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_bad_agent()"                                                                                                             );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_bad_agent=\"+jskfn.getId(\"b_agent\").value;"        );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_bad_agent(bagent)"                                                                                                    );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_bad_agent=\"+bagent;"                          );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(        getScript()                                                                                                                               );
        txt.a(        "</script>"                                                                                                                               );
        txt.a(    "</head>"                                                                                                                                     );
        txt.a(    "<body>"                                                                                                                                      );
        txt.a(    "<form name=\"jskform\" method=\"post\" action=\"\">"                                                                                         );
        txt.a(    "<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />"                                                       );
        txt.a(    "<div class=\"jskui_header\">"                                                                                                                );
        ro.set("j_cate", "H");
        txt.a(    getCate()                                                                                                                                     );
        txt.a(    "</div>"                                                                                                                                      );
        txt.a(    "<div class=\"jskui_main\">"                                                                                                                  );
        ro.set("j_tab", "A");
        DList tablist = new DList();
        tablist.add(new String[]{"Shield","A"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        txt.a(    "    <div class=\"jskui_button_bar\">"                                                                                                        );
        txt.a(    "    <button type=\"button\" onclick=\"fn_init(); return false;\">Reload</button>"                                                             );
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "    <div class=\"jskui_group\">"                                                                                                             );
        txt.a(    "    <table class=\"jskui_table jskui_nostripe_y\">"                                                                                          );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th width=\"120\" class=\"jskui_left\">Client IP</th>"                                                                                   );
        txt.a(    "    <td class=\"jskui_left\">" + ro.getIp() + "</td>"                                                                                        );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th class=\"jskui_left\">Server IP</th>"                                                                                                 );
        txt.a(    "    <td class=\"jskui_left\">" + serverip + "</td>"                                                                                             );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "    <div class=\"jskui_group\">"                                                                                                             );
        txt.a(    "    <table class=\"jskui_table jskui_nostripe_x\">"                                                                                          );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th width=\"33%\">Good IP</th>"                                                                                                          );
        txt.a(    "    <th width=\"33%\">Bad IP</th>"                                                                                                           );
        txt.a(    "    <th width=\"33%\">Bad Agent</th>"                                                                                                        );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr height=\"40\">"                                                                                                                      );
        txt.a(    "    <td>"                                                                                                                                    );
        if(RequestShield.goodipcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_good_ip_on(); return false;\">On</button>"                   );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_good_ip_on(); return false;\">On</button>"                                                      );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_good_ip_off(); return false;\">Off</button>"                                                          );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td>"                                                                                                                                    );
        if(RequestShield.badipcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_bad_ip_on(); return false;\">On</button>"                     );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_bad_ip_on(); return false;\">On</button>"                                                        );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_bad_ip_off(); return false;\">Off</button>"                                                            );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td>"                                                                                                                                    );
        if(RequestShield.badagentcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_bad_agent_on(); return false;\">On</button>"                 );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_bad_agent_on(); return false;\">On</button>"                                                    );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_bad_agent_off(); return false;\">Off</button>"                                                         );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"g_ip\" id=\"g_ip\" value=\"\" style=\"width:100%\" /></td>"                                               );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_good_ip(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        List list = new ArrayList();
        String ip = "";
        Set set = RequestShield.good_ip.keySet();
        for(Iterator keys = set.iterator(); keys != null && keys.hasNext();)
        {
            ip = (String)keys.next();
            list.add(ip);
        }
        Collections.sort(list);
        int j = list.size();
        for(int i=0;i< j;i++)
        {
            ip = list.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_left\">"+ip+"</td>"                                                                                                );
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_good_ip('"+ip+"'); return false;\">Delete</button></td>"       );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        List list2 = new ArrayList();
        String ip2 = "";
        Set set2 = RequestShield.good_ip_map.keySet();
        for(Iterator keys = set2.iterator(); keys != null && keys.hasNext();)
        {
            ip2 = (String)keys.next();
            list2.add(ip2);
        }
        Collections.sort(list2);
        int j2 = list2.size();
        for(int i=0;i< j2;i++)
        {
            ip2 = list2.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_center\" colspan=\"2\">"+ip2+"</td>"                                                                               );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"b_ip\" id=\"b_ip\" value=\"\" style=\"width:100%\" /></td>"                                               );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_bad_ip(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        List list3 = new ArrayList();
        String ip3 = "";
        Set set3 = RequestShield.bad_ip.keySet();
        for(Iterator keys = set3.iterator(); keys != null && keys.hasNext();)
        {
            ip3 = (String)keys.next();
            list3.add(ip3);
        }
        Collections.sort(list3);
        int j3 = list3.size();
        for(int i=0; i < j3; i++)
        {
            ip3 = list3.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_left\">"+ip3+"</td>"                                                                                                );
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_bad_ip('"+ip3+"'); return false;\">Delete</button></td>"          );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        List list4 = new ArrayList();
        String ip4 = "";
        Set set4 = RequestShield.bad_ip_map.keySet();
        for(Iterator keys = set4.iterator(); keys != null && keys.hasNext();)
        {
            ip4 = (String)keys.next();
            list4.add(ip4);
        }
        Collections.sort(list4);
        int j4 = list4.size();
        for(int i=0;i<j4;i++)
        {
            ip4 = list4.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_center\" colspan=\"2\">"+ip4+"</td>"                                                                               );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"b_agent\" id=\"b_agent\" value=\"\" style=\"width:100%\" /></td>"                                         );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_bad_agent(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        List list5 = (List)RequestShield.bad_agent.clone();
        Collections.sort(list5);
        int j5 = list5.size();
        for(int i=0;i<j5;i++)
        {
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_left\">"+CoreUtils.toHtmlMore(String.valueOf(list5.get(i)))+"</td>"                                                                                      );
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_bad_agent('"+toJsString(list5.get(i))+"'); return false;\">Delete</button></td>");
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    <br /> IP Example) <br />123.123.123.123 <br />123.123.123.* <br />123.123.123.1-123");
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "</div>"                                                                                                                                      );
        txt.a(    "</form>"                                                                                                                                     );
        txt.a(    "</body>"                                                                                                                                     );
        txt.a(    "</html>"                                                                                                                                     );

        toPrint(txt);
    }

    private String toJsString(Object value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for(int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            if(Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_')
            {
                sb.append(c);
            }
            else
            {
                sb.append(String.format("\\u%04x", (int)c));
            }
        }
        return sb.toString();
    }

    private String getCheckIp(String ip)
    {
        String errcode = "";
        if(ip.indexOf("*") > -1 && ip.indexOf("-") > -1)
        {
            errcode = "Please enter only one */-";
        }
        else if(ip.indexOf("*")!=ip.lastIndexOf("*"))
        {
            errcode = "Please enter only one *";
        }
        else if(ip.indexOf("-")!=ip.lastIndexOf("-"))
        {
            errcode = "Please enter only one -";
        }
        else if(ip.indexOf("-.") > -1 || ip.indexOf(".-") > -1)
        {
            errcode = "Input format incorrect.";
        }
        else
        {
            String ips = ip.replaceAll("[*]", "");
            ips = ips.replaceAll("[-]", "");
            ips = ips.replaceAll("[.]", "");
            if(!ValidCheck.isNumber(ips))
            {
                errcode = "Please enter numbers only";
            }
            else
            {
                String[] ipa = ip.split("[.]");
                if(ipa == null || ipa.length != 4)
                {
                    errcode = "Input format incorrect.";
                }
                else
                {
                    for(int i=0;i<ipa.length;i++)
                    {
                        if(ipa[i].indexOf("*") > -1 && ! "*".equals(ipa[i]))
                        {
                            errcode = "Input format incorrect.";
                        }
                        else if(ipa[i].indexOf("-") > -1)
                        {
                            String[] ipb = ipa[i].split("-");
                            if(ipb == null || ipb.length != 2)
                            {
                                errcode = "Input format incorrect.";
                            }
                            else
                            {
                                if(! ValidCheck.isNumber(ipb[0]) || ! ValidCheck.isNumber(ipb[1]) || CoreUtils.toInt(ipb[0]) >= CoreUtils.toInt(ipb[1]))
                                {
                                    errcode = "Input format incorrect.";
                                }
                                else
                                {
                                    if(CoreUtils.toInt(ipb[0]) < 0 || CoreUtils.toInt(ipb[0]) > 255 || CoreUtils.toInt(ipb[1]) < 0 || CoreUtils.toInt(ipb[1]) > 255)
                                    {
                                        errcode = "Input format incorrect.";
                                    }
                                }
                            }
                        }
                        else
                        {
                            if("*".equals(ipa[i]))
                            {
                                // a single wildcard octet is accepted as is
                            }
                            else
                            {
                                if(CoreUtils.toInt(ipa[i]) < 0 || CoreUtils.toInt(ipa[i]) > 255)
                                {
                                    errcode = "Input format incorrect.";
                                }
                            }
                        }
                    }
                }
            }
        }
        return errcode;
    }

}
