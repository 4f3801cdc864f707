/*
 * Gets a picture from the gallery or the camera, runs it through the system crop screen at the
 * requested size, then saves the cropped bitmap to a chosen path and notifies a listener. The
 * caller sets a listener, then calls startActivity, which stores the size and path and registers
 * this object as the host BaseActivity's result listener. Each result then moves one stage on: a
 * camera or gallery result opens the crop screen, and the crop result triggers the save.
 */
package cn.evritor.qiyu.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.FusionCode;

import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The three private request codes mark which stage a result belongs to; onActivityResult branches
 * on them.
 */
public class PhotoCaptureUtil implements PreferenceManager.OnActivityResultListener
{
	/** 返回码：相机返回 */
	private static final int REQUESTCODE_CAMERA = 1001;

	/** 返回码：本地相簿返回 */
	private static final int REQUESTCODE_CROP = 1002;

	/** 裁剪图片返回 */
	private static final int REQUESTCODE_RESULT = 1003;

	/** 标识当前请求是从相册发起的 */
	public static final int FROM_ALBUM = 0;

	/** 图片类型 */
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/** 标识当前请求是从相机发起的 */
	public static final int FROM_CAMERA = 1;

	/** 回调接口 */
	private OnPhotoCaptureListener mListener;

	/** 上下文 */
	private Context mContext;

	/** 绑定图片输出路径 */
	private String mPath;

	/** 绑定图片输出宽高 */
	private int mWidth, mHeight;

	/**
	 * The context must be a BaseActivity, because startActivity and startPhotoZoom cast it to one.
	 */
	public PhotoCaptureUtil(Context context)
	{
		mContext = context;
	}

	/**
	 * 启动相片获取窗体
	 * 
	 * @param from
	 *            请求发起人
	 * @param width
	 *            输出宽度
	 * @param height
	 *            输出高度
	 * @param path
	 *            输出路径
	 */
	public void startActivity(int from, int width, int height, String path)
	{
		// These are kept until the crop screen is opened and its result saved; a second call
		// before then overwrites them.
		mWidth = width;
		mHeight = height;
		mPath = path;

		// Only a null context reaches the error branch; a context of another type fails at the
		// cast.
		BaseActivity activity = (BaseActivity) mContext;
		if (activity == null)
		{
			System.err.println("PhotoCaptureUtil error");
		}
		else
		{
			// Registers before launching, so the host forwards the coming result here.
			activity.setOnActivityResultListener(this);
			// 从相册中获取照片
			if (from == FROM_ALBUM)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				activity.startActivityForResult(intent, REQUESTCODE_CROP);
			}
			// 通过相机获取照片
			else
			{
				try
				{
					Intent intent;
					intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full image to the shared temp file, so the camera
					// result branch rebuilds the same URI instead of reading the returned intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							getTempPictureURI());
					activity.startActivityForResult(intent, REQUESTCODE_CAMERA);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					UIHelper.makeToast(mContext, "未安装相机程序，无法启动");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					UIHelper.makeToast(mContext, "启动相机失败");
				}
			}
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Stays true for every camera result; becomes false for a missing intent or an unknown
		// request code.
		boolean flag = true;
		// 相机反馈
		if (requestCode == REQUESTCODE_CAMERA)
		{
			// 正常操作返回
			if (resultCode != 0)
				startPhotoZoom(getTempPictureURI());
		}
		// 其它反馈
		else
		{
			// 源数据为空，表示操作失败
			if (data == null)
				flag = false;
			// 数据可使用
			else
			{
				if (requestCode == REQUESTCODE_CROP)
				{
					// The gallery result carries the chosen image's URI.
					startPhotoZoom(data.getData());
				}
				else if (requestCode == REQUESTCODE_RESULT)
				{
					Bitmap bit = null;
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						// Because the crop request sets return-data, the cropped bitmap arrives in
						// the "data" extra.
						bit = (Bitmap) extras.getParcelable("data");

						// 保存图片
						File file = null;
						try
						{
							// Creates the parent directory first so the new file can be created.
							FileUtil.makeRootDirectory(FileUtil
									.getFileFilePath(mPath));
							file = new File(mPath);
							file.createNewFile();
						}
						catch (IOException e)
						{
							System.err.println("图像保存失败："
									+ e.getMessage());
						}

						BufferedOutputStream bos = null;
						try
						{
							bos = new BufferedOutputStream(
									new FileOutputStream(file));
							// Encoded as JPEG at quality 100, whatever extension mPath has.
							bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();

							// 调用回调接口
							if (mListener != null)
								mListener.onPhotoCaptured(mPath);

						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Closes again here so the stream is released when an exception skips
							// the earlier close.
							IOUtils.closeQuietly(bos);
						}
					}
				}
				else
					flag = false;
			}
		}
		return flag;
	}

	private void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", mWidth);
		intent.putExtra("aspectY", mHeight);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", mWidth);
		intent.putExtra("outputY", mHeight);
		intent.putExtra("return-data", true);

		((BaseActivity) mContext).startActivityForResult(intent,
				REQUESTCODE_RESULT);
	}

	/**
	 * 生成一段URI，用于保存TEMP图片
	 * 
	 * @return
	 */
	public static Uri getTempPictureURI()
	{
		// Points to the same file as getTempPicturePath, given as a file URI for intents.
		return Uri.fromFile(new File(FusionCode.USER_PIC_PATH, "head_temp"
				+ ".png"));
	}

	/**
	 * 获取图片缓存路径
	 * 
	 * @return path
	 */
	public static String getTempPicturePath()
	{
		return FusionCode.USER_PIC_PATH + File.separator + "head_temp" + ".png";
	}

	/**
	 * 获取头像图片路径
	 * @return
	 */
	public static String getPicturePaht()
	{
		// Same folder as the temp file, but named head.png instead of head_temp.png.
		return FusionCode.USER_PIC_PATH + File.separator + "head" + ".png";
	}

	/**
	 * 设置图像回调
	 * 
	 * @param listener
	 */
	public void setOnPhotoCaptureListener(OnPhotoCaptureListener listener)
	{
		mListener = listener;
	}

	/**
	 * 图像捕获成功后的回调
	 */
	public interface OnPhotoCaptureListener
	{
		/**
		 * 图像保存完毕，返回其保存路径
		 * 
		 * @param path
		 */
		abstract void onPhotoCaptured(String path);
	}

}
