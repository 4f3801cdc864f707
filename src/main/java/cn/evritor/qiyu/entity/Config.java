/*
 * Serializable holder of connection settings as strings: a REST URL and port, an app id, an API
 * version and a version.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class Config implements Serializable {
    private static final long serialVersionUID = -9175644376007454353L;
    public String Rest_URL;
    public String Rest_PORT;
    public String APP_ID;
    public String YTX_API_VERSION;
    public String version;
}
