/*
 * Offers a share-target chooser for a captured screen image and sends the image through the
 * WeChat, QQ and Tencent Weibo SDKs. showShareDialog runs ScreenShot.shootLepao on a background
 * thread behind a progress dialog. It then opens a list dialog whose rows 0, 1 and 2 send the
 * saved path to a WeChat chat, the WeChat timeline or QQ. showShareDialogPS opens the same chooser
 * for a path the caller already holds. shareToWeibo posts with a stored access token when one
 * exists; otherwise it starts an authorization flow that persists the token for a later call.
 */
package com.belrevex.magic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.view.home.ShareListItemAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

public class ShareUtil {

	private static final String TAG = "ShareUtil";

	/**
	 * Keeps a second capture from starting while one is in flight. It is set in onPreExecute and
	 * cleared in onPostExecute, which AsyncTask runs on the main thread.
	 */
	static volatile boolean isRun = false;
	
	public static void showShareDialog(final Activity activity) {
		// A request made while a capture is in progress is dropped without any feedback.
		if(!isRun) {
			new AsyncTask<Void, Void, String>(){
				@Override
				protected void onPreExecute() {
					isRun = true;
					ProgressDialogUtil.showProgress("正在准备图片...", activity);
				}
				@Override
				protected String doInBackground(Void... params) {
					// Returns the saved composite's path, or null when the PNG write fails.
					return ScreenShot.shootLepao(activity);
				}
				@Override
				protected void onPostExecute(final String imgPath) {
					super.onPostExecute(imgPath);
					// The flag is cleared before the null check, so a failed save still allows
					// another attempt. On null no chooser appears and no message is shown.
					ProgressDialogUtil.dismissProgress();
					isRun = false;
					if(imgPath!=null){
						new AlertDialog.Builder(activity).setTitle("选择分享").setAdapter(
								new ShareListItemAdapter(activity),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the clicked row of ShareListItemAdapter, so
										// that adapter's row order must match these cases. Any
										// other row does nothing.
										switch (which) {
										case 0:
											shareToWX(activity, imgPath);
											break;
										case 1:
											shareToWXFriend(activity, imgPath);
											break;
										case 2: // qq空间
											shareToQZone(activity, imgPath);
											break;
										default:
											break;
										}
									}
								}).create().show();
					}
				}
			}.execute();
		}
	}

	/**
	 * Skips the capture and the isRun guard. imgPath must already name a readable image file,
	 * because the WeChat methods decode it for the thumbnail.
	 */
	public static void showShareDialogPS(final Activity activity,
			final String imgPath) {
		new AlertDialog.Builder(activity).setTitle("选择分享").setAdapter(
				new ShareListItemAdapter(activity),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							shareToWX(activity, imgPath);
							break;
						case 1:
							shareToWXFriend(activity, imgPath);
							break;
						case 2: // qq空间
							 shareToQZone(activity,imgPath);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}

	public static void shareToWeibo(final Activity activity) {
		String accessToken = Util.getSharePersistent(activity,
				"ACCESS_TOKEN");
		// When the stored token is the empty string, only authorization runs and nothing is
		// posted; the user has to share again afterwards.
		if ("".equals(accessToken)) {
			auth(activity);
		} else {
			// With a token present, a fresh composite is captured, saved and decoded on the
			// calling thread, then posted. The result callback discards the response.
			AccountModel account = new AccountModel(accessToken);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			weiboAPI.addPic(activity, "乐跑", "json", 0.0, 0.0,
					BitmapFactory.decodeFile(ScreenShot
							.shootLepao(activity)), 1, 0, new HttpCallback() {
						@Override
						public void onResult(Object object) {

						}
					}, null, 4);
		}
	}

	private static void auth(final Activity activity) {
		
		// Key and secret come from the SDK's config properties. parseLong throws
		// NumberFormatException if APP_KEY is absent or not numeric.
		long appKey = Long
				.parseLong(Util.getConfig().getProperty("APP_KEY"));
		String secret = Util.getConfig().getProperty("APP_KEY_SEC");
		AuthHelper.register(activity, appKey, secret, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				// When the client app is missing or its version does not match, login falls back
				// to the SDK's Authorize activity with request code 0.
				Intent i = new Intent(activity,
						Authorize.class);
				activity.startActivityForResult(i, 0);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(activity,
						Authorize.class);
				activity.startActivityForResult(i, 0);
			}

			@Override
			public void onAuthFail(int result, String err) {
				ToastUtil.showShortToast("result : " + result, activity);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				
				// Persists the token fields under the keys shareToWeibo reads, with the
				// authorization time stored in whole seconds.
				Util.saveSharePersistent(activity, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(activity, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(activity, "OPEN_ID",
						token.openID);
				Util.saveSharePersistent(activity, "REFRESH_TOKEN",
						"");
				Util.saveSharePersistent(activity, "CLIENT_ID",
						Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(activity, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
			}
		});
		// Starts the flow once the listener above is registered; the outcome arrives only through
		// that listener.
		AuthHelper.auth(activity, "");
	}

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Sends the image file to a WeChat chat, or only shows a toast when the client is not
	 * installed. The full image travels by file path, while a thumbnail decoded from the same file
	 * travels as bytes.
	 */
	static void shareToWX(Activity activity,String IMGPATH){
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortToast("您还没有微信 请先安装微信客户端",activity);
        } else {
			
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(IMGPATH);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap bmp = BitmapFactory.decodeFile(IMGPATH);
			Logger2.logError(TAG, "IMGPATH-------->"+IMGPATH);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Chat scene; shareToWXFriend builds the same request but targets WXSceneTimeline and
			// recycles the decoded bitmap.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
            
        }
	}
	
	/**
	 * The thumbnail is forced to 150 wide by 200 tall whatever the source's aspect ratio, because
	 * width is passed first to createScaledBitmap.
	 */
	private static final int THUMB_SIZE_HEIGHT = 200;
	private static final int THUMB_SIZE_WIDTH = 150;
	static void shareToWXFriend(Activity activity,String IMGPATH){
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortToast("您还没有微信 请先安装微信客户端",activity);
        } else {
			
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(IMGPATH);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap bmp = BitmapFactory.decodeFile(IMGPATH);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
			// The full-size decode is released once the thumbnail exists, since only thumbBmp is
			// used afterwards.
			bmp.recycle();
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
        }
	}
	
	/**
	 * A null type yields the bare millisecond timestamp; otherwise the type is prefixed, so "img"
	 * at 1234 ms gives "img1234".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}  
	
	/**
	 * Passes the local image path as imageUrl, together with a fixed title, summary, app name and
	 * target link. The outcome is only logged by BaseUiListener.
	 */
	static void shareToQZone(Activity activity,String IMGPATH){
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		final Bundle params = new Bundle();
		params.putString("targetUrl", "http://www.sportapp.example/");
		params.putString("title" , "乐跑");//标题
		params.putString("imageUrl" , IMGPATH);//分享的图片
		params.putString("summary" , "运动趋势线");//摘要
		params.putString("appName" , "乐跑");//应用名
		params.putString("site" , "乐跑YOUR_QQ_APP_ID");
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}
	
	/**
	 * Writes cancel, completion and error callbacks from the QQ share to the log and tells the
	 * user nothing.
	 */
	private static class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Logger2.logInfo(TAG, "onCancel");
		}

		@Override
		public void onComplete(JSONObject response) {
			Logger2.logInfo(TAG, "onComplete");
			Logger2.logInfo(TAG, "response = " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			Logger2.logInfo(TAG, "onError:code:" + e.errorCode
					+ "+msg:" + e.errorMessage + "+ detail:" + e.errorDetail);
		}
	}
}
