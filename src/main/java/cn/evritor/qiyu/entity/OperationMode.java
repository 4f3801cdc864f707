/*
 * Plain pair of an int id and display text for an operation mode.
 */
package cn.evritor.qiyu.entity;

public class OperationMode {
    // textID
    public int id;
    // 操作模式名称
    public String text;
}
