/*
 * Chat-style message entry with a photo id, a sender name, the message text and a time string.
 */
package cn.evritor.qiyu.entity;

public class MessagePeople extends BaseEntity2 {
    private static final long serialVersionUID = -3665777345884568464L;
    public int photoId;
    public String name;
    public String message;
    public String time;

    /**
     * Fills all four fields in a single step; the argument order puts photoId first, although it
     * is stored last.
     */
    public MessagePeople(int photoId, String name, String message, String time) {
        super();
        this.name = name;
        this.message = message;
        this.time = time;
        this.photoId = photoId;
    }
}
