/*
 * Comment entry: the commenter as an Owner, the text, and the commented_at time string.
 */
package cn.evritor.qiyu.entity;

public class Comment extends BaseEntity2 {
    private static final long serialVersionUID = -3887823200689668712L;
    public Owner commenter;
    public String comment;
    public String commented_at;
}
