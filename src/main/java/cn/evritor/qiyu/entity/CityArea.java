/*
 * Area inside a city that also serves as a BaseMenu item; the menu title and toString both come
 * from cityAreaName, not from the inherited mMenuTitle.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class CityArea extends BaseMenu implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cityAreaId = "";
    public String cityAreaName = "";
    public String cityId;
    public int orderBy;
    public int status;
    public int version;
    public String cityAreaNameEn;

    /**
     * The override ignores mMenuTitle, so setMenuTitle has no visible effect here.
     */
    @Override
    public String getMenuTitle() {
        return cityAreaName;
    }

    @Override
    public String toString() {
        return cityAreaName;
    }

}
