/*
 * Serializable named position whose coordinate array holds its numeric coordinates.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class CollectionPosition implements Serializable {
    private static final long serialVersionUID = 4534666478021399981L;
    public String name;
    public double[] coordinate;
}
