/*
 * Shows the legal agreement text in a list under a custom action bar with a title and a back
 * button. onCreate sets the layout and finds the list, builds the action bar, then requests the
 * text through UserApi. The request callback fills the list with the sections of the first
 * returned entry.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.LegalList;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.LegalAdapter;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.ToastUtils;

public class LegalReadActivity extends BaseActivity{

    LegalAdapter legalAdapter;
    ListView listView;

    /**
     * A progress dialog is shown when the request starts and dismissed on error or on success.
     */
    private void getLegalContent(){
        UserApi.getLegalList(new RequestListener() {
            @Override
            public void onError(String message, String url, int requestCode) {
                LoadingDialog.dismissProgress();
                ToastUtils.showShortToast(message);
            }

            @Override
            public void onRequest() {
                LoadingDialog.showProgress(mContext, getString(R.string.operate_pending_describe));
            }

            @Override
            public void onSuccess(Object results, String url, int requestCode, Class clazz) {
                LegalList legalList = (LegalList) results;
                // A non-zero code means the server reported a failure; its message is shown and
                // the list is left unfilled.
                if (legalList.getCode() != 0){
                    ToastUtils.showToast(legalList.getMessage());
                } else {
                    // Only the first entry's sections are shown.
                    legalAdapter = new LegalAdapter(mContext,legalList.getData().get(0).getSection());

                    listView.setAdapter(legalAdapter);
                }
                LoadingDialog.dismissProgress();
            }
        });
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The mask covers DISPLAY_SHOW_HOME, DISPLAY_SHOW_TITLE and DISPLAY_SHOW_CUSTOM. Only the
        // custom view is turned on, so the default home and title are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionView = LayoutInflater.from(mContext).inflate(
                R.layout.actionbar_home_layout, null);
        actionBar.setCustomView(actionView);

        // The title and home views are looked up by platform ids inside the custom layout, not in
        // the built-in action bar items that were hidden above.
        TextView titleText = (TextView) actionView.findViewById(android.R.id.title);
        titleText.setText("用户协议");

        View homeBtn = actionView.findViewById(android.R.id.home);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        getLegalContent();
    }

    @Override
    protected void initViews() {
        // setContentView happens here rather than in onCreate, so initViews must run before
        // initActionBar and initEvents.
        setContentView(R.layout.legal_read_layout);
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        // initEvents runs last because the success callback sets the adapter on listView, which
        // initViews assigns.
        initEvents();
    }
}
