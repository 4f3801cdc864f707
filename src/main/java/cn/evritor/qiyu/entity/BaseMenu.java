/*
 * Serializable menu item made of four strings: an id, a title, extra info and a parent id, each
 * read and written through a getter and setter pair. Subclasses may override getMenuTitle to take
 * the title from their own fields instead of mMenuTitle, as CityArea does.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class BaseMenu implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String mMenuId;
    protected String mMenuExtraInfo;
    protected String mMenuTitle;
    protected String mParentMenuId;

    public String getMenuId() {
        return mMenuId;
    }

    public String getExtraInfo() {
        return mMenuExtraInfo;
    }

    public String getMenuTitle() {
        return mMenuTitle;
    }

    public void setMenuId(String id) {
        mMenuId = id;
    }

    public void setExtraInfo(String mMenuExtraId) {
        this.mMenuExtraInfo = mMenuExtraId;
    }

    public void setMenuTitle(String mMenuName) {
        this.mMenuTitle = mMenuName;
    }

    public String getParentMenuId() {
        return mParentMenuId;
    }

    public void setParentMenuId(String id) {
        mParentMenuId = id;
    }
}
