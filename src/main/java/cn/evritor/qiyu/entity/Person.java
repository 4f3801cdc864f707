/*
 * Person row in the xUtils table person, holding avatar, nbid, nickname, sex, relation, total
 * distance, location fields and creation time. Sex, relation and total distance are ints; the rest
 * are strings.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "person")
public class Person extends BaseEntity2 {
    private static final long serialVersionUID = 4164775558642243214L;
    @Column(column = "nickname")
    public final static String COLUMN_ALIF = "alif";
    /**
     * COLUMN_NICKNAME and COLUMN_RELATION repeat the names of the nickname and relation columns
     * for use as query strings.
     */
    public final static String COLUMN_NICKNAME = "nickname";
    public final static String COLUMN_RELATION = "relation";
    @Column(column = "avatar")
    public String avatar;
    @Column(column = "nbid")
    public String nbid;
    public String alif;
    @Column(column = "nickname")
    public String nickname;
    @Column(column = "sex")
    public int sex;
    @Column(column = "relation")
    public int relation;
    @Column(column = "total_distance")
    public int total_distance;
    @Column(column = "province")
    public String province;
    @Column(column = "city")
    public String city;
    @Column(column = "country")
    public String country;
    @Column(column = "create_time")
    public String create_time;
}
