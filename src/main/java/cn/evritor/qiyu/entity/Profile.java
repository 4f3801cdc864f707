/*
 * Serializable user profile with nickname, avatar, contact, place, body weight and stature as
 * floats, birth date, and the invited_by string.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class Profile implements Serializable {
    private static final long serialVersionUID = -3525813707174325523L;
    public String nickname;
    public String avatar;
    public String alif;
    public int sex;
    public String tel;
    public String nbid;
    public String city;
    public String province;
    public String country;
    public float weight;
    public float stature;
    public String birth_date;
    public String invited_by;

}
