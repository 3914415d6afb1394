/*
 * Loads the emotion table once, when the lazily created singleton is built, from two parallel
 * string-array resources: display names and drawable names. The names list keeps resource order,
 * and the LinkedHashMap links each name to its drawable resource id in that same order.
 */
package com.dalvinix.groupchat.manager;

import android.content.Context;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EmotionCache {
	private static EmotionCache instance;
	private Context context;
	private List<String> emotionNames;
	private Map<String, Integer> emotionIcons;
	private int count;

	private EmotionCache() {
		this.count = 0;
		this.emotionIcons = new LinkedHashMap<String, Integer>();
		this.emotionNames = new ArrayList<String>();
		this.context = SysApplication.getInstance();
		loadEmotions();
	}

	public static EmotionCache getInstance() {
		if (instance == null)
			instance = new EmotionCache();
		return instance;
	}

	/**
	 * Entry i pairs emotion_name[i] with the drawable named by emotion_hint[i]; getIdentifier
	 * yields 0 when no such drawable exists, and a repeated name appears twice in the list but
	 * keeps only the last id in the map.
	 */
	private void loadEmotions() {
		String[] emotionHints = this.context.getResources().getStringArray(
				R.array.emotion_hint);

		String[] emotionNames = this.context.getResources().getStringArray(
				R.array.emotion_name);

		this.count = emotionHints.length;

		for (int i = 0; i < emotionHints.length; i++) {
			this.emotionNames.add(emotionNames[i]);
			this.emotionIcons.put(
					emotionNames[i],
					Integer.valueOf(this.context.getResources().getIdentifier(
							emotionHints[i], "drawable",
							this.context.getPackageName())));
		}
	}

	public final Map<String, Integer> getEmotionIcons() {
		return this.emotionIcons;
	}

	public final List<String> getEmotionNames() {
		return this.emotionNames;
	}

	public final int getCount() {
		return this.count;
	}
}
