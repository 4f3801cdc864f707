/*
 * Defines a tabbed indicator page with two tabs, in order: id 0 titled 我的路书 showing
 * MyRouteFragment, and id 1 titled 我的收藏 showing MyCollectionFragment.
 */
package cn.evritor.qiyu.ui.usercenter;

import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.fragment.MyCollectionFragment;
import cn.evritor.qiyu.fragment.MyRouteFragment;

import java.util.List;

public class RouteTabActivity extends IndicatorFragmentActivity {
    public static final int FRAGMENT_MY_ROUTE = 0;//我的路书
    public static final int FRAGMENT_MY_COLLECTION = 1;//我的收藏
    public static final int FRAGMENT_NATIVE_ROUTE = 2;

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_MY_ROUTE, "我的路书", MyRouteFragment.class));
        tabs.add(new TabInfo(FRAGMENT_MY_COLLECTION, "我的收藏", MyCollectionFragment.class));
        // Returns 0, the same value as FRAGMENT_MY_ROUTE, the id of the first tab added above.
        return 0;
    }
}
