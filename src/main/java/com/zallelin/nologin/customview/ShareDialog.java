/*
 * Presents a full-screen share sheet and passes a file at a previously set path to the system
 * chooser. Only the Email and WhatsApp buttons share. They build an ACTION_SEND intent typed
 * image/png or, in CSV mode, with a MIME type read from the file itself. The other buttons just
 * dismiss the dialog. After any click, the listener from the constructor is told of success or
 * cancel.
 */
package com.zallelin.nologin.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Must be set through setShotPath before Email or WhatsApp is pressed, since both build a File
	 * from it.
	 */
	private String shotPath;

	private shareFinishListener shFinishListener;

	/**
	 * When true, the two sharing buttons use shareCSV instead of shareFile.
	 */
	boolean  isCsvShare =false;
	public ShareDialog(Context context, int theme, shareFinishListener m) {
		super(context, theme);
		this.context = context;

		initView(context);
		shFinishListener = m;
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
		view.findViewById(R.id.button_share_cancel).setOnClickListener(this);
		view.findViewById(R.id.button_share_qq).setOnClickListener(this);
		view.findViewById(R.id.button_share_weibo).setOnClickListener(this);
		view.findViewById(R.id.button_share_wechat).setOnClickListener(this);
		view.findViewById(R.id.button_share_wechatcicle).setOnClickListener(this);
		view.findViewById(R.id.button_share_facebook).setOnClickListener(this);
		view.findViewById(R.id.button_share_twitter).setOnClickListener(this);
		view.findViewById(R.id.button_share_whatsApp).setOnClickListener(this);
		view.findViewById(R.id.button_share_Email).setOnClickListener(this);

		// Touches outside the dialog do not close it; only a button does.
		setCanceledOnTouchOutside(false);
		setContentView(view);

		// The screen width and height are written into the layout params object returned by
		// getAttributes.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = ScreenUtils.getScreenWidth(context);
		p.height = ScreenUtils.getScreenHeight(context);
	}

	public void setShotPath(String shotPath) {
		this.shotPath = shotPath;
	}

	public void shareFile(File file) {
		// 调用一个分享的功能
	
		Uri imageUri = Uri.fromFile(file);

		Log.d("share", "uri:" + imageUri);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("image/png");

		context.startActivity(Intent.createChooser(shareIntent, "分享到"));
	}
	
	public void shareCSV(File file) {
		// 调用一个分享的功能
	
		Uri imageUri = Uri.fromFile(file);

		Log.d("share", "uri:" + imageUri);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// The type comes from the file's metadata, not a fixed image type.
		shareIntent.setType(getMimeType(file.getAbsolutePath()));

		context.startActivity(Intent.createChooser(shareIntent, "分享到"));
	}
	
	public   static String getMimeType(String filePath){
		String mime ="*/*";
		MediaMetadataRetriever mmr =new MediaMetadataRetriever();
		if(filePath !=null){
		try{
			mmr.setDataSource(filePath);
			// On success, the retriever's string replaces the default as returned, so a missing
			// key yields null.
			mime =mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		}catch(IllegalStateException e){
			return mime;
		}catch(IllegalArgumentException e){
			return mime;
		}catch(RuntimeException e){
			return mime;
		}finally{
			// release() runs after any attempt to set the source, and its declared IOException is
			// ignored.
			try {
				mmr.release();
			} catch (IOException e) {
			}
		}
		}
		return mime;
		}
	public void setCsvShare(boolean isCsvShare) {
		this.isCsvShare = isCsvShare;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_share_Email:
			// 邮件
			File file2 = new File(shotPath);
			// Email and WhatsApp leave the dialog open after passing the file to the chooser.
			if(isCsvShare){
				shareCSV(file2); 
			}else
				shareFile(file2);
			
			
			break;
		// This button and the ones below, up to cancel, only dismiss the dialog; no share intent
		// is sent.
		case R.id.button_share_qq:
			// QQ
			dismiss();
			break;

		case R.id.button_share_weibo:
			dismiss();
			break;
		case R.id.button_share_wechatcicle:
			dismiss();
			break;
		case R.id.button_share_wechat:
			dismiss();
			break;

		case R.id.button_share_twitter:
			dismiss();
			break;

		case R.id.button_share_facebook:
			dismiss();
			break;

		case R.id.button_share_whatsApp:

			File file = new File(shotPath);
			
			if(isCsvShare){
				shareCSV(file); 
			}else
				shareFile(file);
			break;

		case R.id.button_share_cancel:
			dismiss();
			break;
		}
		// Email and WhatsApp share; cancel and the dismiss-only buttons cancel. The listener
		// passed to the constructor must not be null.
		if (v.getId() == R.id.button_share_Email || v.getId() == R.id.button_share_whatsApp) {
			shFinishListener.shareSuccess();
		} else {
			shFinishListener.shareCancel();
		}
	}

	/**
	 * Posts the toast to the UI thread, so the context must be an Activity.
	 */
	public void ShareSuccess(String username, String sign) {
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {

				Toast.makeText(context, "share successful", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Only writes a log entry.
	 */
	public void ShareFailed() {
		Log.e("ShareFailed", "abc");
	}

	public interface shareFinishListener {
		void shareCancel();

		void shareSuccess();
	}
}
