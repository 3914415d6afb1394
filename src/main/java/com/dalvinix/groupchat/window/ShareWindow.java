/*
 * Alert dialog with a title and two share buttons, each passing a web link to the WeChatShare
 * helper and then closing. Without a forum the link points to the general page. With one, the
 * forum id follows a '#' in the link and the forum is passed along too.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvinix.alert.BaseAlertDialog;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.tool.WeChatShare;

public final class ShareWindow extends BaseAlertDialog implements View.OnClickListener {
	private LayoutInflater inflater;	
	private TextView titleView;
	private View share1Button;
	private View share2Button;
	private WeChatShare shareHelper;
	private Forum forum;
	private Context context;	
	
	
	/**
	 * Chains to the two-argument constructor, so forum is still null while the view is built and
	 * is set only afterwards.
	 */
	public ShareWindow(Context context, Forum forum, String title) {
		this(context, title);
		this.forum = forum;
	}
	
	public ShareWindow(Context context, String title) {		
		super(context);
		this.context = context;		
		// Both the back key and a tap outside the dialog close it.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_window_layout, null);
		setContentLayout(view);
		titleView = (TextView)view.findViewById(R.id.title);
		share1Button = view.findViewById(R.id.share1);
		share2Button = view.findViewById(R.id.share2);
		share1Button.setOnClickListener(this);
		share2Button.setOnClickListener(this);
		titleView.setText(title);
		shareHelper = WeChatShare.getInstance(this.context);
	}


	@Override
	public final void onClick(View view) {
		// The first button passes 1 and the second passes 2 as the helper's first argument; any
		// click, even on neither button, dismisses the dialog.
		if (view == share1Button) {
			if (forum == null) {
				shareHelper.shareUrl(1, "api.example/web/groupChat.html");
			} else {
				shareHelper.shareForum(1, forum, "api.example/web/groupChatForum.html#" + forum.getId());
			}
		} else if(view == share2Button) {		
			if (forum == null) {
				shareHelper.shareUrl(2, "api.example/web/groupChat.html");
			} else {
				shareHelper.shareForum(2, forum, "api.example/web/groupChatForum.html#" + forum.getId());
			}			
		}
		dismiss();
	}
}
