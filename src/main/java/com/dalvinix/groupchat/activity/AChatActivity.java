/*
 * Base chat screen that loads a page of stored messages from the subclass's queryMessage and shows
 * them through ChatAdapter in mListView. It lets the user compose text, emoticon, voice, gallery,
 * camera and location messages; each is built by the subclass's createNewMessage and sent through
 * IMCore on a background task. Click and touch handlers switch between the soft keyboard, emoticon
 * view, plus bar and voice bar. Database changes reach mMessageListener and are forwarded to
 * mChatHandler, which appends to, updates or redraws mMessagePool, the shared list that
 * initMessage replaces and queryMoreMessage extends with older pages at the front. onCreate runs
 * initViews before initEvents because the listeners attach to the views initViews looks up.
 */
package com.dalvinix.groupchat.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalvinix.core.model.User;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.PlusAdapter;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.audio.VoiceRecorder;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.db.UserInfoDBOperator;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.im.manager.IMCore;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.crop.ImageCropper;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.WaitSlideViewLayout;
import com.dalvinix.groupchat.view.emoticons.EmoteInputView;
import com.dalvinix.groupchat.view.emoticons.EmoticonsEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Subclasses supply the chat-specific parts: which messages belong to this chat (isCurChat), how
 * history is paged (queryMessage) and how a new outgoing message is created. The activity is its
 * own TextWatcher for the editor and its own click listener for the input buttons.
 */
public abstract class AChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    protected LinearLayout mChatInputLayout;
    protected ListView mListView;
    protected RelativeLayout mLayoutMessagePlusBar;
    protected LinearLayout mLayoutCancelRecoder;
    protected LinearLayout mLayoutProceedRecoder;
    protected Chronometer mRecorderTime;
    protected LinearLayout mLayoutRecorderPopup;
    protected TextView mTextDitorRecorderAudio;
    protected ImageView mChangeAudioMode;
    protected ImageView mIVAddPlusDitor;
    protected ImageView mIbTextDitorKeyBoardLeft;
    protected ImageView mIbTextDitorKeyBoardRight;
    protected ImageView mIbTextDitorEmote;
    protected Button mBtnTextDitorSend;
    protected EmoticonsEditText mEetTextDitorEditer;
    protected RelativeLayout mLayoutRecorderLoading;
    protected RelativeLayout mJoinForumLayout;
    protected Button mTextJoinForum;
    protected WaitSlideViewLayout mSlideViewRelativeLayout;
    protected AChatActivity.ChatAdapter mAdapter;
    protected InputMethodManager mInputMethodManager = null;
    protected EmoteInputView mInputView;
    protected GridView mPlusGridView = null;
    protected PlusAdapter mPlusGridViewrAdapter = null;
    protected boolean mScrollBottom = true;
    /**
     * Recorder state read by onTouchEvent; it starts at 1 so the first ACTION_DOWN on the
     * hold-to-talk view can begin recording.
     */
    protected int mRecorderFlag = 1;
    /**
     * Created in initEvents, so startRecorder, stopRecorder and onTouchEvent need initEvents to
     * have run.
     */
    protected VoiceRecorder mSoundMeter;
    /**
     * File name of the current recording, built from the start time plus ".amr"; for example, a
     * start time of 123456 gives "123456.amr" inside StoragePaths.voiceCacheDir.
     */
    protected String mVoiceName;
    /**
     * Start and end times in milliseconds from System.currentTimeMillis, compared in onTouchEvent
     * to reject recordings under 1500 ms.
     */
    protected long startVoiceT;
    protected long endVoiceT;
    /**
     * Set in onTouchEvent when a down arrives while the recorder popup is already open, and
     * cleared in stopRecorder; it gates the cancel/proceed hint switch at the end of onTouchEvent.
     */
    protected boolean mRecorderStatus = false;
    /**
     * what codes posted by mMessageListener to mChatHandler: refresh the whole list, append one
     * message, or replace one in place.
     */
    private static final int REFRESH_MESSAGE_WHAT = 101;
    private static final int ADD_MESSAGE_WHAT = 102;
    private static final int UPDATE_MESSAGE_WHAT = 103;
    /**
     * Page size of the history loads in queryMoreMessage, onCreate and onNewIntent.
     */
    protected static final int mPageSize = 10;
    protected static final int mRefreshData = 2;
    protected static final int mLoaderComplete = 1;
    protected List<Message> mMessages = new ArrayList();
    /**
     * Backing list for the adapter; initMessage replaces it, queryMoreMessage inserts older pages
     * at index 0, and mChatHandler and addNewMessage append or update entries.
     */
    protected List<XMessage> mMessagePool = new ArrayList();
    /**
     * Output URI of the pending camera capture, set by handlePlusEvent, read by onActivityResult
     * and consumed (set to null) by processPhoto.
     */
    Uri mCameraOutUri;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns the input area to its plain state: no keyboard, plus bar or emoticon view, with the
     * emote button shown in place of the left keyboard button.
     */
    final void closeEmoteAndPlus() {
        hideKeyBoard();
        hidePlusBar();
        mInputView.setVisibility(View.GONE);
        leftKeyBoardChangeMode(false);
    }

    /**
     * Unlike hideKeyBoard, this uses the token of whatever view currently has focus.
     */
    protected void closeInput() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && getCurrentFocus() != null) {
            // Nothing happens when no view has focus.
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Callers cast the result to the class matching contentType (ChatTextMessage,
     * ChatVoiceMessage, ChatImageMessage, ChatMapMessage), so an implementation must return that
     * class or the cast throws ClassCastException.
     */
    protected abstract ChatMessage createNewMessage(MessageContentType contentType);

    protected abstract Context getContext();

    protected abstract String getForumId();

    /**
     * Returns the live pool, so changes by the caller show up in the adapter on its next refresh.
     */
    protected List<XMessage> getMessages() {
        return this.mMessagePool;
    }

    /**
     * key is the title of the tapped plus-bar item and is matched against the string resources; a
     * title matching none of the three does nothing. The location chooser is started with request
     * code 4, which onActivityResult handles.
     */
    final void handlePlusEvent(String key) {
        if (key.equals(this.getString(R.string.plus_picture))) {
            ImageCropper.pickImage(this);

            this.hidePlusBar();
        } else if (key.equals(this.getString(R.string.plus_camera))) {
            // Kept because onActivityResult and processPhoto read the captured image from this URI
            // rather than from the result intent.
            this.mCameraOutUri = ToolHelper.startCameraCapture(this);
            this.hidePlusBar();
        } else if (key.equals(this.getString(R.string.plus_location))) {
            Intent intent = new Intent(this.mContext, LocationChooseActivity.class);
            this.startActivityForResult(intent, 4);
            this.hidePlusBar();
        }

    }

    @Override
    protected void initEvents() {
        this.mIVAddPlusDitor.setOnClickListener(this);
        this.mIbTextDitorEmote.setOnClickListener(this);
        this.mIbTextDitorKeyBoardLeft.setOnClickListener(this);
        this.mIbTextDitorKeyBoardRight.setOnClickListener(this);
        this.mBtnTextDitorSend.setOnClickListener(this);
        this.mChangeAudioMode.setOnClickListener(this);
        this.mEetTextDitorEditer.addTextChangedListener(this);
        // Touching the chat list closes every input panel; returning false lets the list still
        // scroll.
        this.mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInput();
                closeEmoteAndPlus();
                return false;
            }
        });
        // Tapping the editor closes the emoticon view and plus bar and shows the left keyboard
        // button; returning false lets the editor take focus as usual.
        this.mEetTextDitorEditer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (AChatActivity.this.mInputView.getVisibility() != View.GONE) {
                    AChatActivity.this.mInputView.setVisibility(View.GONE);
                }

                if (AChatActivity.this.mLayoutMessagePlusBar.isShown()) {
                    AChatActivity.this.hidePlusBar();
                }

                leftKeyBoardChangeMode(true);
                return false;
            }
        });
        this.mTextDitorRecorderAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The actual recording is handled in onTouchEvent.
                if (action == MotionEvent.ACTION_DOWN) {
                    AChatActivity.this.mTextDitorRecorderAudio.setBackgroundResource(R.drawable.edittext_audio_pressed);
                    AChatActivity.this.showVoiceBar();
                    AChatActivity.this.hideKeyBoard();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (AChatActivity.this.mLayoutRecorderPopup.isShown()) {
                        AChatActivity.this.mLayoutRecorderLoading.setVisibility(View.GONE);
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    AChatActivity.this.mTextDitorRecorderAudio.setEnabled(true);
                }

                return false;
            }
        });
        // The recorder is created and the database listener registered here; onDestroy removes the
        // same listener.
        this.mSoundMeter = new VoiceRecorder(this.mContext);
        this.mInputView.setEditText(this.mEetTextDitorEditer);
        MessageDBOperator.getInstance().addMessageListener(this.mMessageListener);
        // Both list listeners are attached only on API 11 and later, so older devices get neither
        // the auto-scroll on resize nor the paging of older messages on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // Posting defers the scroll until the layout pass finishes, so a resize such
                    // as the keyboard opening keeps the last message in view. Only a resize: the
                    // scroll lays the list out again, which would call this once more.
                    if (bottom == oldBottom) {
                        return;
                    }
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (AChatActivity.this.mListView.getCount() > 0) {
                                AChatActivity.this.mListView.setSelection(AChatActivity.this.mListView.getCount() - 1);
                            }

                        }
                    });
                }
            });
            this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // A fling closes the keyboard. Coming to rest at the top loads the next older
                        // page above. Other scroll states do nothing.
                        case SCROLL_STATE_FLING:
                            AChatActivity.this.closeInput();
                            break;
                        case SCROLL_STATE_IDLE:
                            // Only the top row being visible triggers a load; for example, with 10
                            // messages in the pool this asks queryMessage(10, 10), and a return of
                            // 0 means no older messages, so the list is not rebound.
                            if (view.getFirstVisiblePosition() == 0 && AChatActivity.this.queryMoreMessage() > 0) {
                                AChatActivity.this.mAdapter.refreshList(AChatActivity.this.mMessagePool);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * Must run before initEvents, which attaches listeners to the views found here.
     */
    @Override
    protected void initViews() {
        this.mListView = (ListView) this.findViewById(R.id.chat_list);
        this.mListView.setCacheColorHint(Color.TRANSPARENT);
        this.mAdapter = new ChatAdapter(this, this.mContext);
        this.mListView.setAdapter(this.mAdapter);
        this.mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mSlideViewRelativeLayout = (WaitSlideViewLayout) this.findViewById(R.id.wait_slide_viewLayout);
        this.mPlusGridView = (GridView) this.findViewById(R.id.gridView);
        this.mJoinForumLayout = (RelativeLayout) this.findViewById(R.id.chat_state_forum_layout);
        this.mTextJoinForum = (Button) this.findViewById(R.id.join_forum_text);
        this.mChatInputLayout = (LinearLayout) this.findViewById(R.id.chat_layout_editor);
        this.mInputView = (EmoteInputView) this.findViewById(R.id.chat_eiv_inputview);
        this.mTextDitorRecorderAudio = (TextView) this.findViewById(R.id.chat_textditor_recorder_audio);
        this.mChangeAudioMode = (ImageView) this.findViewById(R.id.chat_textditor_iv_audio);
        this.mIVAddPlusDitor = (ImageView) this.findViewById(R.id.chat_textditor_ib_plus);
        this.mIbTextDitorKeyBoardLeft = (ImageView) this.findViewById(R.id.chat_textditor_ib_keyboard_left);
        this.mIbTextDitorKeyBoardRight = (ImageView) this.findViewById(R.id.chat_textditor_ib_keyboard_right);
        this.mIbTextDitorEmote = (ImageView) this.findViewById(R.id.chat_textditor_ib_emote);
        this.mBtnTextDitorSend = (Button) this.findViewById(R.id.chat_textditor_btn_send);
        this.mEetTextDitorEditer = (EmoticonsEditText) this.findViewById(R.id.chat_textditor_eet_editer);
        this.mLayoutMessagePlusBar = (RelativeLayout) this.findViewById(R.id.message_plus_layout_bar);
        this.mLayoutProceedRecoder = (LinearLayout) this.findViewById(R.id.layout_recorder_proceed);
        this.mLayoutCancelRecoder = (LinearLayout) this.findViewById(R.id.layout_cancel_recorder);
        this.mLayoutRecorderPopup = (LinearLayout) this.findViewById(R.id.chat_recorder_popup);
        this.mLayoutRecorderLoading = (RelativeLayout) this.findViewById(R.id.voice_recorder_short_hint);
        this.mRecorderTime = (Chronometer) this.findViewById(R.id.recorder_chronometer);
    }

    protected abstract boolean isCurChat(ChatMessage message);

    /**
     * The offset is the number of messages already loaded, so each call fetches the next page;
     * with 23 loaded it asks queryMessage(23, 10) and inserts whatever comes back ahead of the
     * existing entries. Returns how many were added, 0 when history is exhausted.
     */
    final int queryMoreMessage() {
        List<XMessage> list = this.queryMessage(this.mMessagePool == null ? 0 : this.mMessagePool.size(), mPageSize);
        this.mMessagePool.addAll(0, list);
        return list.size();
    }

    /**
     * Implementations return up to length messages starting at offset; callers put the result in
     * front of messages already loaded and show the list in that order.
     */
    protected abstract List<XMessage> queryMessage(int offset, int length);

    /**
     * Rebinds the whole pool and jumps to the last row; with an empty pool the selection index is
     * -1.
     */
    protected void refreshMessage() {
        Logger.logDebug(TAG, "refreshMessage");
        this.mAdapter.refreshList(this.mMessagePool);
        this.mListView.setSelection(this.mMessagePool.size() - 1);
    }

    /**
     * The send runs in doInBackground through putAsyncTask; an exception is only printed, and the
     * true/false result is not used by onPostExecute, so the user gets no feedback on failure
     * here.
     */
    protected void sendMessage(final ChatMessage message) {
        this.putAsyncTask(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    IMCore.getInstance().sendMessage(message);
                    return true;
                } catch (Exception error) {
                    error.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        });
    }

    /**
     * The emoticon view is hidden first so it and the keyboard are not open together; the editor
     * is focused because showSoftInput acts on the focused view.
     */
    protected void showKeyBoard() {
        if (this.mInputView.isShown()) {
            this.mInputView.setVisibility(View.GONE);
        }
        this.mEetTextDitorEditer.requestFocus();
        this.mInputMethodManager.showSoftInput(this.mEetTextDitorEditer, 0);
    }

    /**
     * The adapter is created on the first call and only refreshed afterwards; the item listener is
     * set again on every call and maps a tap to handlePlusEvent by the item's title.
     */
    private void showPlusBar() {
        if (this.mPlusGridViewrAdapter == null) {
            this.mPlusGridViewrAdapter = new PlusAdapter(this.getContext());
            this.mPlusGridView.setAdapter(this.mPlusGridViewrAdapter);
        } else {
            this.mPlusGridViewrAdapter.notifyDataSetChanged();
        }
        this.mPlusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AChatActivity.this.handlePlusEvent(AChatActivity.this.mPlusGridViewrAdapter.getPlusItem(position).getTitle());
            }
        });
        this.mLayoutMessagePlusBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides only the plus button; leftPlugChangeMode below does the same.
     */
    private void audioKeyBoardChangeMode(boolean isShow) {
        if (isShow) {
            this.mIVAddPlusDitor.setVisibility(View.VISIBLE);

        } else {
            this.mIVAddPlusDitor.setVisibility(View.GONE);

        }
    }

    /**
     * Swaps the left keyboard button and the emote button so exactly one of them is visible.
     */
    private void leftKeyBoardChangeMode(boolean isShow) {
        if (isShow) {
            this.mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
            this.mIbTextDitorEmote.setVisibility(View.GONE);
        } else {
            this.mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
            this.mIbTextDitorEmote.setVisibility(View.VISIBLE);
        }
    }

    private void leftPlugChangeMode(boolean isShow) {
        if (isShow) {
            this.mIVAddPlusDitor.setVisibility(View.VISIBLE);

        } else {
            this.mIVAddPlusDitor.setVisibility(View.GONE);
        }
    }

    private void hidePlusBar() {
        this.mLayoutMessagePlusBar.setVisibility(View.GONE);
    }

    /**
     * Switches the bottom bar to hold-to-talk mode, hiding the editor, send button, audio-mode
     * button and emoticon view.
     */
    private void showVoiceBar() {
        this.mIbTextDitorKeyBoardRight.setVisibility(View.VISIBLE);
        this.mTextDitorRecorderAudio.setVisibility(View.VISIBLE);
        this.mBtnTextDitorSend.setVisibility(View.GONE);
        this.mInputView.setVisibility(View.GONE);
        this.mChangeAudioMode.setVisibility(View.GONE);
        this.mEetTextDitorEditer.setVisibility(View.GONE);
    }

    /**
     * Restores text mode; the send button or the audio-mode button is chosen by whether the editor
     * holds text, the same rule onTextChanged applies.
     */
    private void hideVoiceBar() {
        this.mIbTextDitorKeyBoardRight.setVisibility(View.GONE);
        this.mEetTextDitorEditer.setVisibility(View.VISIBLE);
        this.mTextDitorRecorderAudio.setVisibility(View.GONE);

        if (this.mEetTextDitorEditer.length() > 0) {
            this.mBtnTextDitorSend.setVisibility(View.VISIBLE);
            this.mChangeAudioMode.setVisibility(View.GONE);
        } else {
            this.mChangeAudioMode.setVisibility(View.VISIBLE);
            this.mBtnTextDitorSend.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the send button's window token, which refers to the activity window whether or not the
     * button is visible.
     */
    private void hideKeyBoard() {
        this.mInputMethodManager.hideSoftInputFromWindow(this.mBtnTextDitorSend.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The chronometer base is set one second in the past, so it shows one second as soon as
     * recording starts.
     */
    protected void startRecorder(String path) {
        mSoundMeter.startRecording(path);
        mRecorderTime.setBase(SystemClock.elapsedRealtime() - 1000L);
        mRecorderTime.start();

    }

    /**
     * Called only for recordings that were not cancelled and were long enough. The duration is one
     * plus the value from stopRecording divided by 1000 with integer division; for example, 2500
     * gives 1 + 2 = 3. No message is sent if the recorder is missing or no file was written at
     * path.
     */
    protected void stopRecorder(String path) {
        Logger.logInfo("TAG", "stopRecorder " + path);
        this.mRecorderStatus = false;
        if (this.mSoundMeter.getRecorder() != null) {
            long duration = 1L + this.mSoundMeter.stopRecording() / 1000L;
            if ((new File(path)).isFile()) {
                ChatVoiceMessage message = (ChatVoiceMessage) this.createNewMessage(MessageContentType.VOICE);
                message.setLocalPath(path);
                message.setDuration(duration);
                message.setContent(this.getResources().getString(R.string.message_type_voice));
                SoundEffectPlayer.getInstance(this.mContext).play(this.mContext, R.raw.ref_success);
                this.sendMessage(message);
            }

        }
    }

    /**
     * Replaces the pool outright, so every page loaded earlier is dropped, and scrolls to the last
     * row.
     */
    private void initMessage(int offset, int length) {
        this.mMessagePool = this.queryMessage(offset, length);
        this.mAdapter.refreshList(this.mMessagePool);
        this.mListView.setSelection(this.mMessagePool.size() - 1);
    }

    /**
     * Runs off the main thread: downsamples the picked or captured image, writes it as a JPEG and
     * sends it as an image message; nothing is sent when there is no image or it cannot be
     * written. resultType 7 means camera and 6 means picked image.
     */
    private void processPhoto(final Intent data, final int resultType) {
        // Creates an image message and decodes the image off the main thread, then sends it from
        // onPostExecute; nothing is sent when there is no image or it cannot be written.
        AChatActivity.this.putAsyncTask(new AsyncTask() {
            private ChatImageMessage message;

            @Override
            protected Object doInBackground(Object... params) {
                Uri uri = null;
                // The camera URI is consumed here so a later result cannot reuse the same capture.
                if (resultType == 7) {
                    uri = AChatActivity.this.mCameraOutUri;
                    AChatActivity.this.mCameraOutUri = null;
                } else if (resultType == 6 && data != null) {
                    uri = data.getData();
                }
                message = (ChatImageMessage) AChatActivity.this.createNewMessage(MessageContentType
                    .IMAGE);
                if (uri != null) {
                    // A path URI is rebuilt as a file URI, so the content resolver below reads it
                    // as a local file; a gallery's content URI is read through its provider.
                    if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        uri = Uri.fromFile(new File(uri.getPath()));
                    }
                    // First pass with inJustDecodeBounds reads only the image size, so the sample
                    // size can be chosen before the full decode.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.decodeStream(AChatActivity.this.mContext.getContentResolver()
                            .openInputStream(uri), null, options);

                        // 根据宽高真实分辨率计算出该图片的瘦略比例
                        options.inSampleSize = ToolHelper.calculateInSampleSize(options, 320, 320);

                        // Second pass decodes the downsampled bitmap, which is written to a new
                        // file in the image cache named with "_pic_" and the current time, as JPEG
                        // at quality 75.
                        options.inJustDecodeBounds = false;
                        bitmap = ToolHelper.getBitmap(AChatActivity.this.mContext.getContentResolver(), options, uri);
                        File photoFile = new File(StoragePaths.imageCacheDir + "_pic_" + System.currentTimeMillis() + ".jpg");

                        photoFile.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(new File(photoFile.getPath()));

                        try {
                            bitmap.compress(CompressFormat.JPEG, 75, outputStream);

                        } finally {
                            outputStream.close();
                        }
                        // The message points at the re-encoded copy, not the original; the bitmap
                        // is recycled once written, and a reduced copy is saved only if ToolHelper
                        // does not already have one for this path.
                        message.setLocalPath(Uri.fromFile(photoFile).getPath());
                        bitmap.recycle();
                        if (!ToolHelper.getReductionImage(photoFile.getPath()).exists()) {
                            ToolHelper.saveReductionImage(photoFile.getPath());
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                        return false;
                    }
                }
                // A failed decode or write returns false above, and with no URI this is false too,
                // so onPostExecute sends only on success.
                return uri != null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // result is the Boolean from doInBackground, so equals(true) is the success check.
                if (result.equals(true)) {
                    AChatActivity.this.sendMessage(message);
                }

            }


        });
    }

    /**
     * Request 7 is the camera, ImageCropper.REQUEST_PICK a picked image and 4 the location chooser
     * started from handlePlusEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 7 is the camera, ImageCropper.REQUEST_PICK a picked image and 4 the location
        // chooser started from handlePlusEvent.
        super.onActivityResult(requestCode, resultCode, data);
        // The output file created for the camera is deleted so no empty file is left behind.
        if (requestCode == 7 && resultCode == RESULT_CANCELED) {
            try {
                (new File(this.mCameraOutUri.getPath())).delete();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        // A picked image is processed only on RESULT_OK.
        if (requestCode == ImageCropper.REQUEST_PICK && resultCode == RESULT_OK) {
            this.processPhoto(data, 6);
        } else if (requestCode == 7) {
            try {
                File cameraFile = new File(this.mCameraOutUri.getPath());
                InputStream stream = new FileInputStream(cameraFile);
                if (stream.available() > 0) {
                    this.processPhoto(data, 7);
                }

                stream.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        } else if (requestCode == 4 && data != null) {
            // The chooser returns the point as a "LatLng" string extra, parsed by Utils.parse, and
            // the address as a plain string; both go into a map message.
            LatLng location = Utils.parse(data.getStringExtra("LatLng"), LatLng.class);
            String address = data.getStringExtra("address");
            ChatMapMessage message = (ChatMapMessage) this.createNewMessage(MessageContentType.MAP);
            message.setLatitude(location.latitude);
            message.setLongitude(location.longitude);
            message.setAddress(address);

            try {
                this.sendMessage(message);
            } catch (Exception error) {
                ToastUtils.showToast("信息发送失败");
                error.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // onResume sets the soft input mode to ALWAYS_HIDDEN, so the keyboard branch here runs
        // only if the mode has since been changed to STATE_VISIBLE.
        if (!this.mLayoutMessagePlusBar.isShown() && !this.mInputView.isShown()) {
            // Back first closes open panels, then the keyboard, and only then finishes.
            if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                this.mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
                this.mIbTextDitorEmote.setVisibility(View.GONE);
                this.hideKeyBoard();
            } else {
                this.finish();
            }
        } else {
            this.closeEmoteAndPlus();
        }

    }

    /**
     * Every click first closes the recorder popup, then one branch per button switches panels or
     * sends text.
     */
    @Override
    public void onClick(View v) {
        this.mLayoutRecorderPopup.setVisibility(View.GONE);
        if (v.getId() == R.id.chat_textditor_ib_keyboard_left) {
            this.hidePlusBar();
            this.hideVoiceBar();
            this.mEetTextDitorEditer.setVisibility(View.VISIBLE);
            this.mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
            this.mIbTextDitorEmote.setVisibility(View.VISIBLE);
            this.showKeyBoard();


        } else if (v.getId() == R.id.chat_textditor_ib_emote) {

            this.hideKeyBoard();
            this.hidePlusBar();
            this.hideVoiceBar();
            this.mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
            this.mIbTextDitorEmote.setVisibility(View.GONE);
            if (!this.mInputView.isShown()) {
                this.mInputView.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == R.id.chat_textditor_ib_plus) {
            this.mInputView.setVisibility(View.GONE);
            this.mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
            this.mIbTextDitorEmote.setVisibility(View.VISIBLE);
            if (!this.mLayoutMessagePlusBar.isShown()) {
                this.showPlusBar();
            } else {
                this.hidePlusBar();
            }

            this.hideVoiceBar();
            this.hideKeyBoard();
        } else if (v.getId() == R.id.chat_textditor_btn_send) {
            // The button is disabled while the message is built. Whitespace-only text sends
            // nothing and stays in the editor; otherwise clearing the editor fires onTextChanged,
            // which swaps the send button back to the audio-mode button.
            this.mBtnTextDitorSend.setEnabled(false);
            String content = this.mEetTextDitorEditer.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                this.mEetTextDitorEditer.setText(null);
                ChatTextMessage message = (ChatTextMessage) this.createNewMessage(MessageContentType.TEXT);
                message.setContent(content);
                this.sendMessage(message);
            }

            this.mBtnTextDitorSend.setEnabled(true);
        } else if (v.getId() == R.id.chat_textditor_ib_keyboard_right) {
            this.hidePlusBar();
            this.hideVoiceBar();
            this.showKeyBoard();
        } else if (v.getId() == R.id.chat_textditor_iv_audio) {
            this.showVoiceBar();
            this.hidePlusBar();
            this.hideKeyBoard();
        }

    }

    /**
     * The order matters: the layout must be set before initViews looks up views, and initViews
     * must precede initEvents and the first page load, which uses the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.im_chat_main_layout);
        this.initViews();
        this.initEvents();
        this.initMessage(0, mPageSize);
    }

    /**
     * Detaches the database listener registered in initEvents and stops any voice playback before
     * the activity is torn down.
     */
    @Override
    public void onDestroy() {
        MessageDBOperator.getInstance().removeMessageListener(this.mMessageListener);
        AudioPlayer.getInstance().stopPlayback();
        super.onDestroy();
    }

    /**
     * super.onKeyDown is never called, so the default Activity handling of keys is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false after this check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        }

        return false;
    }

    /**
     * A new intent reloads the first page from scratch, discarding older pages already loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.initMessage(0, mPageSize);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stopPlayback();
    }

    /**
     * Each resume starts IMCoreService and clears all chat notifications.
     */
    @Override
    protected void onResume() {
        // Set before super so the keyboard stays closed when the screen comes back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.hideKeyBoard();
        this.startService(new Intent(this.mContext, IMCoreService.class));
        super.onResume();
        ChatNotificationManager.getInstance().cancelAll();
    }

    /**
     * Empty text shows the audio-mode button, any text shows the send button; hideVoiceBar applies
     * the same rule.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            this.mChangeAudioMode.setVisibility(View.VISIBLE);
            this.mBtnTextDitorSend.setVisibility(View.GONE);

        } else {
            this.mChangeAudioMode.setVisibility(View.GONE);
            this.mBtnTextDitorSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives voice recording from raw touches while the hold-to-talk view is showing, comparing
     * the touch point with the view's position in the window. A down below the view's top edge and
     * right of its left edge starts recording. An up above the top edge cancels and deletes the
     * file; otherwise a recording under 1500 ms is discarded with a one-second hint, and a longer
     * one goes to stopRecorder and is sent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mTextDitorRecorderAudio.isShown()) {
            int[] voice = new int[2];
            this.mTextDitorRecorderAudio.getLocationInWindow(voice);
            int position_h = voice[1];
            int position_w = voice[0];
            int[] cancelLocation = new int[2];
            this.mLayoutCancelRecoder.getLocationInWindow(cancelLocation);
            // mRecorderFlag 1 means idle and 2 means recording, so a second down while recording
            // does not start another file.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.mRecorderFlag == 1) {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    ToastUtils.showToast("No SDCard");
                    return false;
                }
                if (this.mLayoutRecorderPopup.isShown()) {
                    this.mRecorderStatus = true;
                    return false;
                }
                this.mTextDitorRecorderAudio.setBackgroundResource(R.drawable.edittext_audio_pressed);
                if (event.getY() > position_h && event.getX() > position_w) {
                    this.mLayoutRecorderPopup.setVisibility(View.VISIBLE);
                    this.mLayoutProceedRecoder.setVisibility(View.VISIBLE);
                    this.mLayoutRecorderLoading.setVisibility(View.GONE);
                    this.mLayoutCancelRecoder.setVisibility(View.GONE);
                    this.startVoiceT = System.currentTimeMillis();
                    this.mVoiceName = this.startVoiceT + ".amr";
                    this.startRecorder(StoragePaths.voiceCacheDir + this.mVoiceName);
                    this.mRecorderFlag = 2;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && this.mRecorderFlag == 2) {

                this.mTextDitorRecorderAudio.setBackgroundResource(R.drawable.edittext_audio_normal);
                // Releasing above the top edge of the hold-to-talk view is the cancel gesture: the
                // recording is stopped and its file removed.
                if (position_h > event.getY()) {
                    this.mLayoutRecorderPopup.setVisibility(View.GONE);
                    this.mLayoutCancelRecoder.setVisibility(View.GONE);
                    this.mRecorderFlag = 1;
                    this.mSoundMeter.stopRecording();
                    this.mTextDitorRecorderAudio.setEnabled(true);
                    File voiceFile = new File(StoragePaths.voiceCacheDir + this.mVoiceName);

                    if (voiceFile.exists()) {
                        voiceFile.delete();
                    }
                } else {
                    this.mLayoutRecorderLoading.setVisibility(View.GONE);
                    this.endVoiceT = System.currentTimeMillis();
                    this.mRecorderFlag = 1;
                    // For example, a start at 1000 and a release at 2200 give 1200 ms, under the
                    // 1500 ms minimum, so the recording is discarded.
                    int recordTime = (int) (this.endVoiceT - this.startVoiceT);
                    if (recordTime < 1500) {
                        // The too-short recording is stopped and its file deleted, as a cancel does.
                        this.mSoundMeter.stopRecording();
                        this.mRecorderTime.stop();
                        new File(StoragePaths.voiceCacheDir + this.mVoiceName).delete();
                        this.mLayoutProceedRecoder.setVisibility(View.GONE);
                        this.mLayoutCancelRecoder.setVisibility(View.GONE);
                        this.mLayoutRecorderLoading.setVisibility(View.VISIBLE);
                        // The short-recording hint stays up for one second before the popup closes
                        // and the view is enabled again.
                        this.mChatHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AChatActivity.this.mLayoutRecorderPopup.setVisibility(View.GONE);
                                AChatActivity.this.mLayoutCancelRecoder.setVisibility(View.GONE);
                                AChatActivity.this.mLayoutRecorderLoading.setVisibility(View.GONE);
                                AChatActivity.this.mTextDitorRecorderAudio.setEnabled(true);
                            }
                        }, 1000L);
                        return false;
                    }

                    this.stopRecorder(StoragePaths.voiceCacheDir + this.mVoiceName);
                    this.mLayoutRecorderPopup.setVisibility(View.GONE);

                }
            }

            // On every event while the view shows, a finger above its top edge shows the cancel
            // hint and anywhere else shows the proceed hint.
            if (!this.mLayoutRecorderPopup.isShown() || !this.mRecorderStatus) {
                if (event.getY() < position_h) {
                    this.mLayoutCancelRecoder.setVisibility(View.VISIBLE);
                    this.mLayoutProceedRecoder.setVisibility(View.GONE);
                } else {
                    this.mLayoutCancelRecoder.setVisibility(View.GONE);
                    this.mLayoutProceedRecoder.setVisibility(View.VISIBLE);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adapter used by mListView; it supplies each row's time text and sender avatar to
     * BaseChatAdapter.
     */
    public class ChatAdapter extends BaseChatAdapter {
        public ChatAdapter(AChatActivity chatActivity, Context context) {
            super(context);
        }

        protected String getTime(ChatMessage message) {
            return ChatViewHelper.getContentTimeDisplayString(message);
        }

        /**
         * The sender is looked up by JID in the local user table; an unknown sender gives a null
         * URL.
         */
        protected String getAvatarUrl(ChatMessage message) {
            User user = UserInfoDBOperator.getInstance().getUserByJID(message.getFromJid());
            return user != null ? user.getThumbAvaterUrl() : null;
        }
    }

    /**
     * Appends the message, re-sorts the whole pool by XMessage's natural order, and scrolls to the
     * end; a null message changes nothing and returns false.
     */
    public Boolean addNewMessage(XMessage message) {
        Boolean added = false;

        if (message != null) {
            this.mMessagePool.add(message);
            Collections.sort(this.mMessagePool);
            this.mAdapter.notifyDataSetChanged();
            this.mListView.setSelection(this.mMessagePool.size());
            added = true;
        }

        return added;
    }

    /**
     * Event 1 for this chat becomes an append, events 2 and 3 become an in-place update, and any
     * other event for this chat is ignored. A null message or one for another chat triggers a full
     * refresh.
     */
    private MessageDBOperator.MessageListener mMessageListener = new MessageDBOperator.MessageListener() {
        @Override
        public void onMessageChanged(XMessage changedMessage, int event) {
            if (changedMessage != null && AChatActivity.this.isCurChat((ChatMessage) changedMessage)) {
                switch (event) {
                    case 1:

                        AChatActivity.this.mChatHandler.sendMessage(AChatActivity.this.mChatHandler.obtainMessage
                            (ADD_MESSAGE_WHAT, changedMessage));
                        break;
                    case 2:
                    case 3:
                        AChatActivity.this.mChatHandler.sendMessage(AChatActivity.this.mChatHandler.obtainMessage
                            (UPDATE_MESSAGE_WHAT, changedMessage));
                }
            } else {
                AChatActivity.this.mChatHandler.sendMessage(AChatActivity.this.mChatHandler.obtainMessage(REFRESH_MESSAGE_WHAT));
            }

        }
    };

    /**
     * Created during field initialisation, so it is bound to the main thread's looper and all pool
     * changes from the listener happen there.
     */
    protected Handler mChatHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_MESSAGE_WHAT: {

                    AChatActivity.this.mMessagePool.add((XMessage) msg.obj);
                    AChatActivity.this.refreshMessage();

                    break;
                }
                case REFRESH_MESSAGE_WHAT: {
                    AChatActivity.this.refreshMessage();

                    break;
                }
                case UPDATE_MESSAGE_WHAT: {

                    // indexOf relies on XMessage.equals to find the stored copy; a message not in
                    // the pool is ignored rather than added.
                    int index = AChatActivity.this.mMessagePool.indexOf(msg.obj);

                    if (index >= 0) {
                        AChatActivity.this.mMessagePool.set(index, (XMessage) msg.obj);
                        AChatActivity.this.refreshMessage();
                    }

                    break;
                }

                default:
                    break;
            }

        }
    };

}
