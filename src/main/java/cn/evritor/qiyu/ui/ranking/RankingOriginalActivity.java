/*
 * Native ranking screen with week, month and all-time tabs and a header card showing the user's
 * avatar, nickname, rank number and distance. onCreate registers this activity with TravelMananer
 * as a QiyuListener. It then either requests the weekly rank, when getAPNType is not -1, or fills
 * the card from the locally held user. Rank requests are also sent when a tab page is selected or
 * a title is picked from the popup. Every reply arrives in handleEvent, which parses a RankJson
 * and refreshes the card. The public static type field picks the data category for every request
 * sent here; the popup sets it and sends the rank_data_change broadcast.
 */
package cn.evritor.qiyu.ui.ranking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.fragment.AllRankFragment;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.fragment.MonthRankFragment;
import cn.evritor.qiyu.fragment.WeekRankFragment;
import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class RankingOriginalActivity extends IndicatorFragmentActivity implements QiyuListener {

  @ViewInject(R.id.im_user)
  private ImageView im_user;

  @ViewInject(R.id.tv_user)
  private TextView tv_user;
  
  @ViewInject(R.id.tv_distance)
  private TextView tv_distance;
  
  @ViewInject(R.id.tv_rank)
  private TextView tv_rank;

  @ViewInject(R.id.up_down_pop)
  private LinearLayout up_down_pop;

  @ViewInject(R.id.title1)
  private LinearLayout title1;

  @ViewInject(R.id.title2)
  private LinearLayout title2;

  @ViewInject(R.id.title)
  private TextView title;

  /**
   * An empty string goes with the 游记数据排行 title and "speedometer" with the 鸟蛋数据排行 title; being
   * static, the value persists across instances of this activity.
   */
  public static String type = "";

  public static final String TYPE_WEEK = "week";
  public static final String TYPE_MONTH = "month";
  public static final String TYPE_ALL = "all";

  /**
   * These ids are passed to TabInfo; in onPageSelected, positions 0, 1 and 2 match WEEK, MONTH and
   * ALL in the order supplyTabs adds them.
   */
  public static final int WEEK = 1;
  public static final int MONTH = 2;
  public static final int ALL = 3;
  
  private Users mUser;
  
  private RankJson mRankJson;
  
  private TravelMananer mTravelManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    
    mUser = QiyuApp.getInstance().getUser_2();
    
    mTravelManager = TravelMananer.getInstance(this);
    // The same class name is passed to every rank_new call below; onDestroy unregisters this
    // listener.
    mTravelManager.registerCallback(this, RankingOriginalActivity.class.getName());
    // Avatars show the default head picture while loading, on an empty URI and on failure. They
    // are cached in memory and on disk and drawn with rounded corners of radius 200.
    mOptions = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.defualt_head_picture)
    .showImageOnLoading(R.drawable.defualt_head_picture)
    .showImageOnFail(R.drawable.defualt_head_picture)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .displayer(new RoundedBitmapDisplayer(200)).build();
    
    // When getAPNType returns -1, no request is made and only the stored user's name and avatar
    // are shown; rank and distance keep their layout values.
    if (QiyuUtil.getAPNType(mContext) != -1) {
      mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_WEEK), RankingOriginalActivity.class.getName());
    } else {
      init(mUser);
    }
  }
  
  private void init(Users user) {
    if (user != null) {
      // 主页头像图片
      String photoUri;
      // Avatars whose URL contains the configured host substring are turned into a download URL by
      // QiniuUploadUitls; other URLs are used as they are.
      if (user.profile.avatar.contains("photo.cdn-host.example")) {
        photoUri = QiniuUploadUitls.getUrlByDownloadToken(user.profile.avatar);
      } else {
        photoUri = user.profile.avatar;
      }
      
      mImageLoader.displayImage(photoUri, im_user, mOptions);
      tv_user.setText(user.profile.nickname);
    } else {
      // With no user, the default image options and a "--" placeholder stand in for the avatar and
      // the name.
      mImageLoader.displayImage("", im_user, mOptions);
      tv_user.setText("--");
    }
  }
  
  private void init(RankJson rankJson) {
    if (rankJson != null) {
      // 主页头像图片
      String photoUri;
      if (rankJson.profile.avatar.contains("photo.cdn-host.example")) {
        photoUri = QiniuUploadUitls.getUrlByDownloadToken(rankJson.profile.avatar);
      } else {
        photoUri = rankJson.profile.avatar;
      }
      
      mImageLoader.displayImage(photoUri, im_user, mOptions);
      tv_user.setText(rankJson.profile.nickname);
      
      tv_rank.setText(rankJson.rank_num + "");
      // The distance is divided by 1000.0 with a scale of 1, so 12345 is shown as about 12.3.
      tv_distance.setText(Arith.div(rankJson.riding_data.distance, 1000.0, 1) + "");
      
    } else {
      // Reached when parsing fails before any reply has succeeded. After a success, a later parse
      // failure leaves mRankJson at the previous result, which is shown again.
      mImageLoader.displayImage("", im_user, mOptions);
      tv_user.setText("--");
      tv_rank.setText("--");
      tv_distance.setText("--");
    }
  }

  @OnClick({ 2131361805 })
  private void switchContent(View v) {
    // Toggles the title-choice popup; isShown also requires every ancestor view to be visible.
    if (up_down_pop.isShown()) {
      up_down_pop.setVisibility(View.GONE);
    } else {
      up_down_pop.setVisibility(View.VISIBLE);
    }
  }

  @OnClick({ R.id.title1 })
  private void setTitle1(View v) {
    title.setText("游记数据排行");
    up_down_pop.setVisibility(View.GONE);
    // Switching title resets type, notifies listeners through rank_data_change, and refetches the
    // header's weekly rank whichever tab is selected.
    type = "";
    sendBroadCast("rank_data_change");
    if (QiyuUtil.getAPNType(mContext) != -1) {
      mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_WEEK), RankingOriginalActivity.class.getName());
    }
  }

  @OnClick({ R.id.title2 })
  private void setTitle2(View v) {
    title.setText("鸟蛋数据排行");
    up_down_pop.setVisibility(View.GONE);
    type = "speedometer";
    sendBroadCast("rank_data_change");
    if (QiyuUtil.getAPNType(mContext) != -1) {
      mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_WEEK), RankingOriginalActivity.class.getName());
    }
  }

  @Override
  protected int supplyTabs(List<TabInfo> tabs) {

    // TabInfo(int id, String name, Class<?> clss)
    tabs.add(new TabInfo(WEEK, "周榜", WeekRankFragment.class));
    tabs.add(new TabInfo(MONTH, "月榜", MonthRankFragment.class));
    tabs.add(new TabInfo(ALL, "总榜", AllRankFragment.class));
    return 0;
  }
  
  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    // Unlike onCreate and the title handlers, these requests are sent without the getAPNType
    // check.
    switch (position) {
      case 0:
        mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_WEEK), RankingOriginalActivity.class.getName());
        break;
      case 1:
        mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_MONTH), RankingOriginalActivity.class.getName());
        break;
      case 2:
        mTravelManager.rank_new(mTravelManager.getRankParameter("", "0", type, TYPE_ALL), RankingOriginalActivity.class.getName());
        break;
      default:
        break;
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // Back with the popup open only closes the popup and consumes the key; repeats of a held key
    // (count above 0) fall through to super.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (up_down_pop.isShown()) {
        ret = true;
        up_down_pop.setVisibility(View.GONE);
      }
    }
    return ret || super.onKeyDown(keyCode, event);
  }

  @Override
  public void handleEvent(int resultCode, QiyuResponse response) {
    // The progress bar is dismissed for every reply, before the result code is checked.
    dismissProgressBar();
    if (analyzeAsyncResultCodeNoShow(resultCode, response)) {
      final JsonResponse jr = response.getResponseContent();
      String responseCode = jr.getResultCode();
      // This local type holds the response event and hides the static type field inside this
      // method.
      int type = response.getResponseEvent();
      
      LogUtils.i("  --" + "JsonResponse " + jr);
      LogUtils.i("  --" + "responseCode " + responseCode);
      LogUtils.i("  --" + "type " + type);
      
      if (response instanceof TravelResponse) {
        switch (type) {
          case TravelResponse.RANK_NEW:
            // An empty result code means success; any other code shows a failure toast and leaves
            // the card unchanged.
            if (responseCode.equals("")) {
              try {
                // The whole response content is parsed as one RankJson; exceptions are printed and
                // swallowed, so init still runs.
                mRankJson = new Gson().fromJson(response.getResponseContent().toString(), new TypeToken<RankJson>() {
                }.getType());
              } catch (Exception e) {
                e.printStackTrace();
              }
              init(mRankJson);
            } else {
              UIHelper.makeToast(mContext, "获取排名信息失败!");
            }
            break;
          default:
            break;
        }
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters after super.onDestroy, so TravelMananer stops delivering replies to this
    // finished activity.
    mTravelManager.unregisterCallback(this);
  }
}
