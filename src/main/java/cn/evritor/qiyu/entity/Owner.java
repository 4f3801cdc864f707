/*
 * Owner reference with avatar and nickname strings, annotated for the avatar and nickname columns.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;

public class Owner extends BaseEntity2 {
    private static final long serialVersionUID = -6203252404108376713L;
    @Column(column = "avatar")
    public String avatar;
    @Column(column = "nickname")
    public String nickname;
}
