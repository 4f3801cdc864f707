/*
 * Extends BaseEntity2 with an owner, title, Route4Json route, location, entrants, dist, contact
 * and phone, date_s/date_e strings, comments, city and country, wx_group and desc.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.entity.BaseEntity2;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.entity.Entrants;
import cn.evritor.qiyu.entity.Location;
import cn.evritor.qiyu.entity.Owner;
import cn.evritor.qiyu.entity.WxGroup;

public class Funciton extends BaseEntity2 {

   public Owner owner;

   /**
    * is_entrant is held as a string, not a boolean.
    */
   public String is_entrant;

   public String title;

   public Route4Json route;

   public Location location;

   public Entrants entrants;

   public TravelDistance dist;

   public String contact;

   public String date_e;

   public Comments comments;

   public String city;

   public String date_s;

   public String country;

   public WxGroup wx_group;

   public String phone;

   public String desc;

}
