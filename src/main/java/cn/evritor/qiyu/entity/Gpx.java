package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;

public class Gpx extends SerialzableBaseEntity {
    private static final long serialVersionUID = -3889010178729180726L;
    @Column(column = "url")
    public String url;
}
