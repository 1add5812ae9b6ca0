package org.zenterel.framework.core.hs;

/**
 * One APM event: what the realtime event tabs show and what a row of zenterel_apm holds.
 */
public class LogBean
{
    public String apm_key = "";
    public String apm_type = "";
    public String apm_time = "";
    public String apm_server = "";
    public String apm_url = "";
    public String apm_program = "";
    public String apm_domethod = "";
    public long apm_elapsed = 0;
    public String apm_use_ip = "";
    public String apm_query_key = "";
    public String apm_query_name = "";
    public String apm_query_params = "";
    public String apm_query = "";
    public String apm_msg = "";
    public String apm_class = "";
    public String apm_file = "";
    public String apm_content = "";
    public String apm_map = "{}";
}
