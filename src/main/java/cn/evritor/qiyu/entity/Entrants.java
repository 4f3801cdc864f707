package cn.evritor.qiyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * total is a String here, unlike the int in Comments.
 */
public class Entrants implements Serializable {
    private static final long serialVersionUID = -8270886511016261499L;
    public List<Entrant> top;
    public String total;
}
