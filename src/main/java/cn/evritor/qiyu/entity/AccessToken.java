/*
 * Serializable pair of an id string and a Token object.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class AccessToken implements Serializable {
    private static final long serialVersionUID = -6738693152757656847L;
    public String id;
    public Token token;
}
