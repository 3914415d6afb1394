/*
 * Builds an emoticon keyboard: two seven-column grids in a ViewPager with a circle page indicator,
 * each filled by an EmoteGridAdapter given its page number. A tap either inserts the emoticon name
 * from EmotionCache at the cursor of the attached EmoticonsEditText, or, on the delete cell,
 * removes one character or a whole bracketed name before the cursor. The page listener keeps
 * currentPage current, so the tap can compute a global index. Taps change nothing until
 * setEditText has been called.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.EmoteGridAdapter;
import com.dalvinix.groupchat.adapter.ViewPagerAdapter;
import com.dalvinix.groupchat.manager.EmotionCache;
import com.dalvinix.groupchat.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入表情图标的Layout视图
 */
public class EmoteInputView extends LinearLayout implements
		OnItemClickListener {
	/**
	 * The page shown by the pager. It is package-private so that EmoteInputPageListener can write
	 * it.
	 */
	int currentPage = 0;
	private EmoticonsEditText editText;
	private Context context;
	private ViewPager pager;

	public EmoteInputView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Dimensions are floats, and the cast truncates them to whole pixels, so 7.5 becomes 7.
	 */
	private int getDimensionPixels(int resId) {
		return (int) getResources().getDimension(resId);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With this layout as the root, inflate attaches the XML children to it and returns the
		// root, so faceView is this view.
		View faceView = inflater.inflate(R.layout.im_common_emotionbar, this);

		pager = (ViewPager) faceView.findViewById(R.id.face_pager);
		List<View> viewList = new ArrayList<View>();

		// Exactly two pages are built. The page number i is passed to each page's
		// EmoteGridAdapter.
		for (int i = 0; i < 2; i++) {
			GridView view = new GridView(context);
			view.setNumColumns(7);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(
					getDimensionPixels(R.dimen.emotion_gridview_padding_left),
					getDimensionPixels(R.dimen.emotion_gridview_padding_top),
					getDimensionPixels(R.dimen.emotion_gridview_padding_left),
					0);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setAdapter(new EmoteGridAdapter(context, i));
			// Every grid shares this view as its click listener, so onItemClick relies on
			// currentPage rather than on which grid was tapped.
			view.setOnTouchListener(new EmoteInputTouchListener(this));
			view.setOnItemClickListener(this);
			viewList.add(view);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);

		pager.setAdapter(adapter);
		// currentPage is still 0 here, so the pager opens on the first page.
		pager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) this
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new EmoteInputPageListener(this));
	}

	/**
	 * 设置表情输入
	 * 
	 * @param editView
	 *            输入框
	 */
	public final void setEditText(EmoticonsEditText editView) {
		editText = editView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The index is page * 20 + grid position, so page 1 position 3 gives 23. Position 20, the
		// last cell of each page, acts as the delete key.
		int index = currentPage * 20 + position;

		if (position == 20) {
			if (editText != null) {
				// Deletion works at the selection start, so with a range selected, only text
				// before the start of the range is touched.
				int end = editText.getSelectionStart();

				String content = editText.getText().toString();
				// 光标在开头时无可删除内容
				if (!TextUtils.isEmpty(content) && end > 0
						&& end <= content.length()) {
					String contentBefore = content.substring(0, end);
					String contentAfter = content.substring(end,
							content.length());
					String lastChar = content.substring(end - 1, end);
					int startIndex = contentBefore.lastIndexOf("[");
					// The search for ']' leaves out the final character, so it finds the ']' that
					// closes any earlier name.
					int endIndex = contentBefore.substring(0,
							contentBefore.length() - 1).lastIndexOf("]");

					// This removes a whole name. Example: with "hi[ab]" and the cursor at 6,
					// startIndex is 2 and endIndex is -1, so "[ab]" goes and the cursor moves to
					// 2.
					if ("]".equals(lastChar) && startIndex > endIndex
							&& startIndex != -1) {
						editText.setText(contentBefore.substring(0, startIndex)
								+ contentAfter);
						// setText re-runs EmoticonsEditText's span replacement and leaves the
						// cursor at the start, so the cursor is put back where the removed name
						// began.
						Editable editable = editText.getText();
						if (editable instanceof Spannable) {
							Selection.setSelection((Spannable) editable,
									startIndex);
						}
					} else {
						// Otherwise one character is removed. Example: with "a]b" and the cursor
						// at 2, there is no '[', so only the ']' goes and the cursor moves to 1.
						editText.setText(contentBefore.substring(0, end - 1)
								+ contentAfter);
						Editable editable = editText.getText();
						if (editable instanceof Spannable) {
							Selection.setSelection((Spannable) editable,
									end - 1);
						}
					}
				}

			}
		} else {
			// Page 0 maps to names 0 to 19 and page 1 to names 20 to 39 in EmotionCache's list.
			String emote = EmotionCache.getInstance()
					.getEmotionNames().get(index);

			if (editText != null && !TextUtils.isEmpty(emote)) {
				int start = editText.getSelectionStart();
				Editable editable = editText.getText();
				editable.insert(start, emote);

				// Passing the Editable back through setText makes EmoticonsEditText rebuild the
				// image spans, so the new name shows as an image. The cursor is then restored: a
				// 4-character name inserted at cursor 3 leaves the cursor at 7.
				editText.setText(editable);
				editable = editText.getText();
				if (editable instanceof Spannable) {
					Selection.setSelection((Spannable) editable, start
							+ emote.length());
				}
			}
		}
	}
}
