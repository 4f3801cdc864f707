package cn.evritor.qiyu.view.wheel;

/**
 * WheelView的Adapter
 */
@Deprecated
public interface WheelAdapter {
    /** 获取每项的固定长度 */
    int getMaximumLength();

    /** 显示的行数 */
    int getItemsCount();

    /** 获取内容串 */
    String getItem(int index);
}
