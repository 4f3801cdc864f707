/*
 * Shows a comment thread in which, after setList, row 0 is a compose row with the current user's
 * avatar and each later row is one Comment with the commenter's name, text, time and avatar.
 * setList inserts an empty placeholder Comment at index 0 to reserve the compose row, so each
 * adapter position is one higher than the index in the list passed in. The mode given to the
 * constructor picks the row layout. Delete clicks are forwarded with their position to the
 * OnItemViewClickListener, which must be set before any click.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**动态浏览*/
	public static final int FUNCTION_DETAIL=1;
	/**动态-评论*/
	public static final int FUNCTION_COMMENT=2;

    private final String TAG="CommentAdapter"; 
	private List<Comment> list = new ArrayList<Comment>();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context mContext;
	private String userPortrait;
	private Users mUser ;
	protected DisplayImageOptions mOptions;
	private OnItemViewClickListener onItemViewClickListener;
	private int mode;//模式

	public CommentAdapter(Context c,int mode) {
		this.mContext = c;
		this.mode=mode;
		inflater = LayoutInflater.from(c);
		
		mOptions = 
		new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defualt_head_picture)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnLoading(R.drawable.defualt_head_picture)
		.showImageOnFail(R.drawable.defualt_head_picture)	
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(200))
		.build();
		// The user is fetched once here, and the compose row reads its profile avatar on every
		// bind.
		mUser = QiyuApp.getInstance().getUser_2();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		Comment entity = list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only at inflation, and mode is fixed per adapter, so recycled
			// rows always match it. FUNCTION_COMMENT selects item_comments_view_2 and any other
			// value selects item_comments_view.
			if(mode==FUNCTION_COMMENT){
			convertView = inflater.inflate(R.layout.item_comments_view_2, null);
		}else{
			convertView = inflater.inflate(R.layout.item_comments_view, null);
		}
			
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img= (ImageView) convertView.findViewById(R.id.img_photo);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
			holder.l_comment_content = (LinearLayout) convertView.findViewById(R.id.l_comment_content);
			holder.l_comment_send_view = (LinearLayout) convertView.findViewById(R.id.l_comment_send_view);
			holder.v_divider=convertView.findViewById(R.id.v_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder itemHolder=holder;
		// A new listener is attached on every bind so that a recycled button reports its current
		// position. A comment at index k of the setList input reports position k+1.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 删除操作
				onItemViewClickListener.OnClick(itemHolder.btn_del, position);
			}
		});
		
		// Every position other than 0 holds a real comment: the compose area is hidden, the
		// comment area is shown and the divider is visible.
		if(position!=0){
			holder.l_comment_send_view.setVisibility(View.GONE);
			holder.l_comment_content.setVisibility(View.VISIBLE);
			
			holder.name.setText(entity.commenter.nickname);
			holder.content.setText(entity.comment);
			// On a ParseException the stack trace is printed and the time text is cleared.
			try {
				holder.time.setText(DateUtil.format(ISO8601.toCalendar(entity.commented_at).getTime(), "yyyy-MM-dd HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.time.setText("");
			}
			if(entity!=null&&entity.commenter!=null&&!StringUtil.isEmpty(entity.commenter.avatar)){

        	  		// Avatars on the host named in this check are loaded through
        	  		// displayEncrypImage with a URL from QiniuUploadUitls.getUrlByDownloadToken,
        	  		// and others are loaded directly.
        	  		if(entity.commenter.avatar.contains("photo.cdn-host.example")){
            	  		mImageLoader.displayEncrypImage(entity.commenter.avatar, QiniuUploadUitls.getUrlByDownloadToken(entity.commenter.avatar), holder.img, mOptions);
        	  		}else{
            	mImageLoader.displayImage(entity.commenter.avatar, holder.img,mOptions);
        	  		}

				
			}else{
			mImageLoader.displayImage(null, holder.img,mOptions);
      		}
			holder.v_divider.setVisibility(View.VISIBLE);
		}else{
			holder.l_comment_send_view.setVisibility(View.VISIBLE);
			holder.l_comment_content.setVisibility(View.GONE);
			
			// For the compose row, a bitmap cached on QiyuApp is shown without the loader.
			// Otherwise the avatar is loaded, rounded with radius 200 and stored through
			// setUserBitmap, so later binds take the cached path.
			if(mUser!=null&&mUser.profile!=null&&!StringUtil.isEmpty(mUser.profile.avatar)){

				if(QiyuApp.getInstance().getUserBitmap()!=null){
					holder.img.setImageBitmap(QiyuApp.getInstance().getUserBitmap());
				
			}else{
				String photoUri;
				if(mUser.profile.avatar.contains("photo.cdn-host.example")){
					photoUri=QiniuUploadUitls.getUrlByDownloadToken(mUser.profile.avatar);
        	  		}else{
        	  		photoUri=mUser.profile.avatar;
        	  		}

				mImageLoader.displayImage(photoUri, holder.img, mOptions, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						 if (loadedImage != null) {
							 Bitmap photoBitmap=ImageUtils.roundedCornerBitmap(loadedImage,200);
							QiyuApp.getInstance().setUserBitmap(photoBitmap);
						 }
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}});
				
			}
			
	     }else{
		mImageLoader.displayImage(null, holder.img,mOptions);
		}
			
			holder.v_divider.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView content;
		public Button btn_del;
		public TextView name;
		public TextView time;
		public ImageView img;
		public LinearLayout l_comment_send_view;
		public LinearLayout l_comment_content;
		public View v_divider;
	}

	/**
	 * Returns the live list, including the placeholder at index 0.
	 */
	public List<Comment> getList() {
		return list;
	}

	public void setList(List<Comment> list) {
		this.list.clear();
		this.list.addAll(list);
		// The placeholder has no commenter. getView reads no fields at position 0, so the
		// placeholder must stay at that index.
		this.list.add(0, new Comment());
		notifyDataSetChanged();
	}

	public OnItemViewClickListener getOnItemViewClickListener() {
		return onItemViewClickListener;
	}

	public void setOnItemViewClickListener(
			OnItemViewClickListener onItemViewClickListener) {
		this.onItemViewClickListener = onItemViewClickListener;
	}
}
