/*
 * Entity that adds a QR code URL and a Funciton parent to the inherited id and user_id.
 */
package cn.evritor.qiyu.entity;

import cn.evritor.qiyu.gson.entity.Funciton;

public class WxGroup  extends SerialzableBaseEntity{
  public String qrcode_url;
  public Funciton parent;
}
