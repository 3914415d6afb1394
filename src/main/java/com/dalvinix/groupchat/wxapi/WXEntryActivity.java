/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent both pass the incoming intent
 * to the API held by WeChatShare, which calls back onReq or onResp on this activity. A request
 * closes the activity at once; a response shows a toast for the send result and then closes it.
 */
package com.dalvinix.groupchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalvinix.groupchat.tool.WeChatShare;
import com.dalvinix.groupchat.util.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChatShare.getInstance(this).getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent rather than the one that first
		// launched the activity.
		setIntent(intent);
		WeChatShare.getInstance(this).getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";

		// Any error code other than these three falls to the generic message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			break;
		default:
			result = "发送返回";
			break;
		}

		ToastUtils.showShortToast(result);
		
		finish();
	}

}
