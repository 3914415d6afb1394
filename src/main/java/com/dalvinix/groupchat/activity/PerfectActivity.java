/*
 * Runs a two-step profile setup. The avatar view starts an image pick, and the picked image is
 * cropped square into the image cache. The cropped file is uploaded at once, and success updates
 * AppCache and sets mHasAvatar. The done button requires mHasAvatar and a non-blank name before it
 * sends the name, then stores the current user in the local table and moves on. Both requests show
 * a progress dialog from onRequest until success or error.
 */
package com.dalvinix.groupchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.crop.ImageCropper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;

import java.io.File;

/**
 * After registering (or a login without name or avatar) the user sets an avatar and a name; the
 * avatar is uploaded once cropped (saveavatar), the name on "done" (saveuser), and then the home
 * screen opens.
 */
public class PerfectActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mAvatarView;
	private EditText mNameView;
	/** True once the user has an avatar on the server */
	private boolean mHasAvatar;

	@Override
	protected void initViews() {
		setContentView(R.layout.perfect_layout);
		mAvatarView = (ImageView) findViewById(R.id.perfect_avatar);
		mNameView = (EditText) findViewById(R.id.perfect_name);
	}

	@Override
	protected void initEvents() {
		mAvatarView.setOnClickListener(this);
		findViewById(R.id.perfect_done).setOnClickListener(this);
		// Fields are prefilled from AppCache, so a user who already has a name or an avatar is not
		// asked for them again; a cached avatar counts as already uploaded.
		User user = AppCache.instance().getCurUser();
		if (!ToolHelper.isZeroOrEmpty(user.getName())) {
			mNameView.setText(user.getName());
		}
		mHasAvatar = !ToolHelper.isZeroOrEmpty(user.getAvatar());
		if (mHasAvatar) {
			// Shows the server copy, addressed by uid and avatar time, rather than a local file.
			ImageHelper.displayDefaultAvatar(mAvatarView, ToolHelper.getSmallAvatarUrl(user.getUid(), user.getAvatartime()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first: initEvents uses mAvatarView and mNameView, which stay null
		// until initViews has looked them up.
		initViews();
		initEvents();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.perfect_avatar) {
			ImageCropper.pickImage(this);
		} else if (v.getId() == R.id.perfect_done) {
			saveName();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First leg: the picked image goes to the cropper, which writes a square, scaled copy to
		// perfect_avatar.jpg; every crop overwrites that same file.
		if (requestCode == ImageCropper.REQUEST_PICK && resultCode == RESULT_OK) {
			File dir = new File(StoragePaths.imageCacheDir);
			// Makes sure the cache folder exists before the cropper writes into it; the result is
			// ignored because an existing folder also returns false.
			dir.mkdirs();
			new ImageCropper(data.getData()).setOutput(Uri.fromFile(new File(dir, "perfect_avatar.jpg")))
					.setSquare().setScale().start(this);
		} else if (requestCode == ImageCropper.REQUEST_CROP && resultCode == RESULT_OK) {
			// Second leg: the cropped file is uploaded straight away, before any name is saved.
			uploadAvatar(ImageCropper.getOutput(data));
		} else if (requestCode == ImageCropper.REQUEST_CROP && resultCode == ImageCropper.RESULT_ERROR) {
			ToastUtils.showToast(ImageCropper.getError(data).getMessage());
		}
	}

	private void uploadAvatar(final Uri uri) {
		UserApi.saveAvatar(uri.getPath(), "0", new RequestListener() {
			@Override
			public void onRequest() {
				LoadingDialog.showProgress(mContext, "正在上传头像...");
			}

			@Override
			public void onSuccess(Object object, String url, int actionId, Class<?> clazz) {
				LoadingDialog.dismissProgress();
				UserList model = (UserList) object;
				if (model.getCode().intValue() == 0) {
					// Keeps AppCache's current user in step with the server's avatar and avatar
					// time.
					AppCache.instance().setAvatar(model.first().getAvatar());
					AppCache.instance().setAvatartime(model.first().getAvatartime());
					mHasAvatar = true;
					// Shows the local cropped file rather than downloading the one just uploaded.
					ImageHelper.displayDefaultAvatar(mAvatarView, uri.toString());
				} else {
					ToastUtils.showToast(model.getMessage());
				}
			}

			@Override
			public void onError(String message, String url, int responseCode) {
				LoadingDialog.dismissProgress();
				ToastUtils.showToast("头像上传失败");
			}
		});
	}

	private void saveName() {
		// Trimmed, so a name of only spaces counts as empty.
		final String name = mNameView.getText().toString().trim();
		// The avatar is checked before the name, so a user with neither is asked for the avatar
		// first.
		if (!mHasAvatar) {
			ToastUtils.showToast("请设置头像");
			return;
		}
		if (name.length() == 0) {
			ToastUtils.showToast("请输入昵称");
			return;
		}
		RequestMap params = new RequestMap();
		params.put("name", name);
		UserApi.saveUser(params, new RequestListener() {
			@Override
			public void onRequest() {
				LoadingDialog.showProgress(mContext, "正在保存...");
			}

			@Override
			public void onSuccess(Object object, String url, int actionId, Class<?> clazz) {
				LoadingDialog.dismissProgress();
				UserList model = (UserList) object;
				if (model.getCode().intValue() == 0) {
					AppCache.instance().setName(name);
					// The new user is kept in the local user table, as a login keeps it.
					UserDBOperator.getInstance().updateUserToDB(AppCache.instance().getCurUser());
					// Reached only on code 0; any other code keeps the user on this screen with
					// the server's message.
					SysApplication.startActivity(mContext, MainActivity.class, true);
				} else {
					ToastUtils.showToast(model.getMessage());
				}
			}

			@Override
			public void onError(String message, String url, int responseCode) {
				LoadingDialog.dismissProgress();
				ToastUtils.showToast(message);
			}
		});
	}
}
