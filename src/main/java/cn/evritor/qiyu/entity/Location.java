/*
 * Serializable start and end pair, each a named CollectionPosition.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class Location implements Serializable {
    private static final long serialVersionUID = 6117462907925201599L;
    public CollectionPosition start;
    public CollectionPosition end;
}
