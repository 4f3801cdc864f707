package cn.evritor.qiyu.entity;

/**
 * joined_at is kept as the raw string received.
 */
public class Entrant extends BaseEntity2 {
    private static final long serialVersionUID = 9095882000340849360L;
    public Owner entrant;
    public String joined_at;
}
