/*
 * An empty support-library Fragment with only a no-argument constructor.
 */
package cn.evritor.qiyu.fragment;

import android.support.v4.app.Fragment;

public class MyCollectionFragment extends Fragment {

	public MyCollectionFragment() {
	}
}
