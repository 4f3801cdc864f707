/*
 * Province with id, name and status; toString returns only the name.
 */
package cn.evritor.qiyu.entity;

public class Province {
    public String provinceId = "";
    public String provinceName = "";
    public int provinceStatus;

    @Override
    public String toString() {
        return provinceName;
    }
}
