/*
 * Serializable batch of comments: a total count and a list named top of Comment entries.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;
import java.util.List;

public class Comments implements Serializable {
    private static final long serialVersionUID = 1194266709887138110L;
    public int total;
    public List<Comment> top;
}
