/*
 * Keeps the signed-in user and app-wide flags in two private SharedPreferences files, behind one
 * lazily created singleton. "som" holds per-account data and is wiped on logout, while "app" holds
 * device data such as GPS, city and guidance flags that survives logout. The current User is
 * loaded from JSON when the instance is built and kept in memory; each profile setter changes that
 * object and then rewrites the whole JSON. Missing string values read back as the sentinel "0",
 * and the login checks compare against it. notifyCacheChanged merges bursts of update signals into
 * one delayed message for MessageActionHandler.
 */
package com.dalvinix.groupchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserSetting;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.db.ContactDBOperator;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理SharedPerferences
 */
public class AppCache {
	static final String TAG = AppCache.class.getSimpleName();
	/**
	 * Built on the first instance() call and set back to null by logout, so the next instance()
	 * rereads both preference files.
	 */
	private static AppCache mAppCache;
	private Context mContext;
	/**
	 * Replaced by initCurUser in the constructor, and later by saveCurUser.
	 */
	private User mCurUser = new User();
	/**
	 * User-scoped reads and writes take isUser true and go to the "som" file; the rest go to
	 * "app".
	 */
	private SharedPreferences mUserSharedPreferences, mAppSharedPreferences;
	/**
	 * Each key is tied to one file by its accessors, so reading it with the other isUser value
	 * finds nothing and returns the default.
	 */
	private static final String CELLPHONE_KEY = "cellphone", GPS_KEY = "gps",
			USER_KEY = "user", CONTACT_KEY = "contact_key",
			PASSWORD_KEY = "password", RECEIE_KEY = "receive_key",
			HOT_WISH_KEY = "hot_wish_key", CITY_INFO = "city_info",
			CONFLICT_LOGIN = "conflict_login", CITYCODE_KEY = "cityCode",
			WISH_UPDATE_KEY = "wish_update_key",
			FIRST_LAUNCH_KEY="first_launch",
			APPLY_ALERT_ONCE_KEY="apply_alert_once",
			PUBLISH_ALERT_ONCE_KEY="publish_alert_once",
			VERSION_CODE = "version_code",
			LEFT_GUIDANCE_ONCE_KEY = "left_guidance_once",
			RIGHT_GUIDANCE_ONCE_KEY = "right_guidance_once",
			NO_CONTACT_ONCE_KEY = "no_contact_once",
			GUIDE_PRESS_ONCE_KEY = "guide_press_once",
			MODIFY_FEEL_COUNT_KEY = "modify_feel_count",
			MODIFY_FEEL_CANCEL_COUNT_KEY = "modify_cancel_feel_count",
			UPDATE_FRIENDSTER = "update_friendster",
			PUBLISH_FORUM_TIME = "publish_forum_time",
			PUBLISH_FORUM_ID = "publish_forum_id",
			MAIN_LAUNCH_MODE = "main_launch_mode",
			UPDATE_NEARBY_TIME_KEY = "update_nearby_time",
			UPGRADE_INFO = "upgrade_info",
			UPGRADE_MARK = "upgrade_mark",
			APPLICANT_GUIDE_KEY = "applicant_guide_key",
			SNATCH_RULE_KEY = "snatch_rule_key";
	/**
	 * Receives the WHAT_* codes posted by notifyCacheChanged.
	 */
	private Handler mUpdateHandler = new MessageActionHandler(this);
	/**
	 * In-memory copy of the GPS string, so getGps reads preferences only while it is null.
	 */
	private String mGpsString;
	
	/**
	 * Both files must be open before initCurUser, because it reads USER_KEY from the user file.
	 */
	private AppCache(Context applicaction) {
		mContext = applicaction;
		mUserSharedPreferences = mContext.getSharedPreferences(
				"som", Context.MODE_PRIVATE);
		mAppSharedPreferences = mContext.getSharedPreferences(
				"app", Context.MODE_PRIVATE);
		initCurUser();
	}

	/**
	 * Delay in milliseconds before a notifyCacheChanged message is delivered.
	 */
	public static final int HANDLER_DELAY_TIME = 500;
	public static final int WHAT_UPDATE_MESSAGE = 0,
			WHAT_UPDATE_CHAT_FORUM_RELATION = 1,
			WHAT_UPDATE_APPLY_FORUM_RELATION = 2,
			WHAT_NEW_APPLY_MESSAGE = 3, WHAT_UPDATE_APPLY_MESSAGE = 4,
			WHAT_UPDATE_INVITE_MESSAGE = 5, WHAT_UPDATE_BISEVENT_MESSAGE = 6,
			WHAT_RECEIVE_FORUM_RECEIPT_MESSAGE = 7, WHAT_DEL_BISEVENT_MESSAGE = 8;
	
	/**
	 * Values stored under CONFLICT_LOGIN. login writes NORMAL, and getConflict returns 0 when
	 * nothing has been stored yet.
	 */
	public static final int CONFLICT = 1, NORMAL = 2;

	/** True while ContactNetworkManager reads the phone book. */
	public static volatile boolean CONTACT_INITIALIZING;

	/**
	 * Missing keys come back as "0", and isLogged, isCellphoneBind and initCurUser test for that
	 * sentinel.
	 */
	private String getString(boolean isUser, String key) {
		if (isUser) {
			return mUserSharedPreferences.getString(key, "0");
		} else {
			return mAppSharedPreferences.getString(key, "0");
		}

	}

	/**
	 * Returns the given fallback set when the key is absent.
	 */
	private Set<String> getStringSet(boolean isUser, String key,
			Set<String> values) {
		if (isUser) {
			return mUserSharedPreferences.getStringSet(key, values);
		} else {
			return mAppSharedPreferences.getStringSet(key, values);
		}
	}

	private void initCurUser() {
		Logger.logDebug(TAG, "initCurUser");
		String userJson = getString(true, USER_KEY);
		// "0" means no user was saved, for example after logout cleared the file, so an empty User
		// is used.
		if (!userJson.equals("0")) {
			mCurUser = Utils.parse(userJson, User.class);
		} else {
			mCurUser = new User();
		}
	}

	/**
	 * The object is built from the application context and kept until logout clears the field.
	 */
	public static AppCache instance() {
		if (mAppCache == null) {
			mAppCache = new AppCache(SysApplication.getInstance());
		}
		return mAppCache;
	}

	private void putString(boolean isUser, String key, String value) {
		SharedPreferences.Editor edit;
		if (isUser) {
			edit = mUserSharedPreferences.edit();
		} else {
			edit = mAppSharedPreferences.edit();
		}
		// A null value removes the key, so later reads return "0" again. commit() writes
		// synchronously.
		if (value == null) {
			edit.remove(key);
		} else {
			edit.putString(key, value);
		}
		edit.commit();
	}
	
	private void putStringSet(boolean isUser, String key,
			Set<String> values) {
		SharedPreferences.Editor edit;
		if (isUser) {
			edit = mUserSharedPreferences.edit();
		} else {
			edit = mAppSharedPreferences.edit();
		}
		// A null set removes the key. Otherwise the set is stored as given.
		if (values == null) {
			edit.remove(key);
		} else {
			edit.putStringSet(key, values);
		}
		edit.commit();
	}

	/** Stores whether the rank icon of the given forum type is shown. */
	public void changeTypeRankVisibility(int forumType, boolean visibility) {
		putBoolean(true, "type_rank_" + forumType, visibility);
	}

	/**
	 * Null-safe: false both for a missing wish list and for an empty one. isWishExist performs the
	 * same check.
	 */
	public boolean existWish() {
		return mCurUser.getWishList() != null
				&& mCurUser.getWishList().size() > 0;
	}

	public boolean getBoolean(boolean isUser, String key, boolean value) {
		if (isUser) {
			return mUserSharedPreferences.getBoolean(key, value);
		} else {
			return mAppSharedPreferences.getBoolean(key, value);
		}
	}

	public String getCellphone() {
		return getString(true, CELLPHONE_KEY);
	}

	public String getCityCode() {
		return getString(false, CITYCODE_KEY);
	}

	public CityInfo getCityInfo() {
		String cityInfoStr = getString(false, CITY_INFO);
		CityInfo cityInfo = Utils.parse(cityInfoStr, CityInfo.class);
		return cityInfo;
	}

	public int getConflict() {
		return getInt(true, CONFLICT_LOGIN);
	}

	public Set<String> getContactSet() {
		// Returns a copy so callers can change the set without touching the instance held by
		// SharedPreferences. The result is empty when nothing is stored.
		return new HashSet<String>(getStringSet(true, CONTACT_KEY,
				new HashSet<String>()));
	}
	
	public User getCurUser() {
		return mCurUser;
	}

	public int getFanCount() {
		return mCurUser.getFanCount();
	}

	public int getFollowCount() {
		return mCurUser.getFollowCount();
	}

	public Forum getForumById(String forumId) {
		return ForumDBOperator.getInstance().getForumById(forumId);
	}

	public String getGps() {
		// Reads the stored value once. If it was never set, "0" is cached and returned.
		if(mGpsString==null){
			mGpsString = getString(false, GPS_KEY);
		}
		return mGpsString;
	}

	public String getHotWishByShared() {
		return getString(false, HOT_WISH_KEY);
	}

	/**
	 * Returns 0 when the key is absent. getConflict and updateVersionCode both rely on this
	 * default.
	 */
	public int getInt(boolean isUser, String key) {
		if (isUser) {
			return mUserSharedPreferences.getInt(key, 0);
		} else {
			return mAppSharedPreferences.getInt(key, 0);
		}
	}

	/**
	 * Whether a forum may be published now: the stored publish time (ms) is not from today.
	 */
	public boolean getTodayPublish() {
		// With no stored time, "0" is parsed to 0L, which is then passed to DateUtils.isNotToday.
		return DateUtils.isNotToday(Long.parseLong(getPulbishForumTime()));
	}

	public boolean getLaunchMode(){
		return getBoolean(true, MAIN_LAUNCH_MODE, false);
	}
	
	/**
	 * Returns 0 when the key is absent, for example when the nearby or wish update time has never
	 * been set.
	 */
	public long getLong(boolean isUser, String key) {
		if (isUser) {
			return mUserSharedPreferences.getLong(key, 0);
		} else {
			return mAppSharedPreferences.getLong(key, 0);
		}
	}

	public int getModifyFeelCancelCount(){
		return getInt(false, MODIFY_FEEL_CANCEL_COUNT_KEY);
	}
	
	public int getModifyFeelCount(){
		return getInt(false, MODIFY_FEEL_COUNT_KEY);
	}
	
	public String getPassword() {
		return getString(true, PASSWORD_KEY);
	}

	public String getPublishForumId(){
		return getString(true, PUBLISH_FORUM_ID);
	}
	
	public String getPulbishForumTime(){
		return getString(true, PUBLISH_FORUM_TIME);
	}
	
	public long getUpdateNearbyTime(){
		return getLong(false, UPDATE_NEARBY_TIME_KEY);
	}
	public String getUpgradeInfo(){
		return getString(false, UPGRADE_INFO);
	}
	
	public Boolean getUpgradeMark(){
		return getBoolean(false, UPGRADE_MARK, false);
	}
	
	public User getUserById(String uid) {
		return UserDBOperator.getInstance().getUserById(uid);
	}

	public long getWishUpdateTime(){
		return getLong(false, WISH_UPDATE_KEY);
	}
	
	public boolean isApplyAlertOnce() {
		return getBoolean(false, APPLY_ALERT_ONCE_KEY, false);
	}

	public boolean isCellphoneBind() {
		// Bound when the stored third-party cellphone differs from the "0" sentinel. isSinaBind
		// and isTencentBind use the same test.
		boolean is = !mCurUser.getThirdparty().getCellphone().equals("0");
		return is;
	}

	public boolean isFirstLaunch() {
		return getBoolean(false, FIRST_LAUNCH_KEY, true);
	}
	
	public boolean isFirstReceive() {
		return getBoolean(true, RECEIE_KEY, true);
	}
	
	public boolean isGuidePressOnce(){
		return getBoolean(false, GUIDE_PRESS_ONCE_KEY, false);
	}
	
	/**
	 * True when the first wish id is exactly three characters long. For example, an id of "abc"
	 * gives true and "abcd" gives false.
	 */
	public boolean isInvalid() {
		return mCurUser.getWishList().size() > 0
				&& mCurUser.getWishList().get(0).getId().length() == 3;
	}
	
	public boolean isLeftGuidanceOnce() {
		return getBoolean(false, LEFT_GUIDANCE_ONCE_KEY, false);
	}
	
	/**
	 * Both must be set. For example, a stored password with uid "0" gives false, and so does a
	 * password of "0" with a real uid.
	 */
	public boolean isLogged() {
		boolean ret = !getPassword().equals("0");
		ret = ret && !mCurUser.getUid().equals("0");
		return ret;
	}
	
	public boolean isMe(String uid){
		return mCurUser.getUid().equals(uid);
	}
	
	public boolean isNoContactOnce(){
		return getBoolean(false, NO_CONTACT_ONCE_KEY, false);
	}
	
	public boolean isPublishAlertOnce() {
		return getBoolean(false, PUBLISH_ALERT_ONCE_KEY, false);
	}
	
	public boolean isRightGuidanceOnce(){
		return getBoolean(false, RIGHT_GUIDANCE_ONCE_KEY, false);
	}
	
	public boolean isShowApplicantGuideOnce() {
		return getBoolean(true, APPLICANT_GUIDE_KEY, true);
	}
	
	public boolean isShowSnatchRuleOnce(){
		return getBoolean(true, SNATCH_RULE_KEY, true);
	}
	
	public boolean isSinaBind() {
		boolean is = !mCurUser.getThirdparty().getSina().equals("0");
		return is;
	}

	public boolean isTencentBind() {
		boolean is = !mCurUser.getThirdparty().getTencent().equals("0");
		return is;
	}
	
	public boolean isUpdateFriendster(){
		return getBoolean(true, UPDATE_FRIENDSTER, false);
	}

	public boolean isWishExist() {
		return mCurUser.getWishList() != null
				&& mCurUser.getWishList().size() > 0;
	}
	
	/**
	 * Order: password, then the user JSON, then first-launch cleared and conflict reset to NORMAL,
	 * so a later isLogged sees both values.
	 */
	public void login(String password, User user) {
		setPassword(password);
		saveCurUser(user);
		setFirstLaunch(false);
		setConflict(NORMAL);
	}

	public void login(String cellphone, String password, User user) {
		// Stores the cellphone before delegating to the two-argument login.
		setCellphone(cellphone);
		login(password, user);
	}

	/**
	 * Only the user file is cleared; GPS, city, version and guidance flags in the app file remain.
	 * Code still holding this object keeps its in-memory mCurUser, while instance() builds a fresh
	 * one.
	 */
	public void logout() {
		ContactDBOperator.destoryInstance();
		SharedPreferences.Editor edit = mUserSharedPreferences.edit();
		edit.clear();
		edit.commit();
		mAppCache = null;
	}

	public void notifyCacheChanged(int what) {
		// Removing a pending message with the same code first merges bursts: three calls 200 ms
		// apart deliver one message 500 ms after the last call.
		mUpdateHandler.removeMessages(what);
		mUpdateHandler.sendEmptyMessageDelayed(what, HANDLER_DELAY_TIME);
	}

	/**
	 * commit() blocks until the write finishes, so a value is stored before the method returns.
	 */
	public void putBoolean(boolean isUser, String key, boolean value) {
		SharedPreferences.Editor edit;
		if (isUser) {
			edit = mUserSharedPreferences.edit();
		} else {
			edit = mAppSharedPreferences.edit();
		}
		edit.putBoolean(key, value);
		edit.commit();
	}

	public void putInt(boolean isUser, String key, int value) {
		SharedPreferences.Editor edit;
		if (isUser) {
			edit = mUserSharedPreferences.edit();
		} else {
			edit = mAppSharedPreferences.edit();
		}
		edit.putInt(key, value);
		edit.commit();
	}

	public void putLaunchMode(boolean value){
		putBoolean(true, MAIN_LAUNCH_MODE, value);
	}
	
	public void putLong(boolean isUser, String key, long value) {
		SharedPreferences.Editor edit;
		if (isUser) {
			edit = mUserSharedPreferences.edit();
		} else {
			edit = mAppSharedPreferences.edit();
		}
		edit.putLong(key, value);
		edit.commit();
	}

	public void putPublishForumId(String forumId){
		putString(true, PUBLISH_FORUM_ID, forumId);
	}
	
	public void putPulbishForumTime(String forumTime){
		putString(true, PUBLISH_FORUM_TIME, forumTime);
	}
	
	/**
	 * The user and its wish list must be non-null, because the log line calls size() before the
	 * JSON is written.
	 */
	public void saveCurUser(User user) {
		mCurUser = user;
		System.out.println(hashCode() + "  wishLog-update  " + user.getWishList().size());
		putString(true, USER_KEY, Utils.json(mCurUser));
	}
	
	public void setApplyAlertOnce(boolean value) {
		putBoolean(false, APPLY_ALERT_ONCE_KEY, value);
	}

	/**
	 * Like the other profile setters, this changes mCurUser in place and rewrites the whole user
	 * JSON, so the stored copy matches memory.
	 */
	public void setAvatar(String pic) {
		mCurUser.setAvatar(pic);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setAvatartime(String time) {
		mCurUser.setAvatartime(time);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}
	
	public void setBirthday(String birthday) {
		mCurUser.setBirthday(birthday);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setCellphone(String cellphone) {
		putString(true, CELLPHONE_KEY, cellphone);
	}

	public void setCityCode(String cityCode) {
		putString(false, CITYCODE_KEY, cityCode);
	}

	public void setCityInfo(CityInfo cityInfo) {
		String cityInfoStr = Utils.json(cityInfo);
		putString(false, CITY_INFO, cityInfoStr);
	}

	public void setConflict(int conflictFlag){
		putInt(true, CONFLICT_LOGIN, conflictFlag);
	}
	
	public void setContactSet(Set<String> set) {
		putStringSet(true, CONTACT_KEY, set);
	}

	/**
	 * Sets the flag both on the user and on its setting object, so both copies in the stored JSON
	 * agree.
	 */
	public void setFaceCovered(boolean isCovered) {
		mCurUser.setFaceCovered(isCovered);
		mCurUser.getSetting().setFaceCovered(isCovered);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setFanCount(int fanCount) {
		mCurUser.setFanCount(fanCount);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setFirstLaunch(boolean value){
		putBoolean(false, FIRST_LAUNCH_KEY, value);
	}
	
	public void setFirstReceive(boolean value) {
		putBoolean(true, RECEIE_KEY, value);
	}

	public void setFollowCount(int followCount) {
		mCurUser.setFollowCount(followCount);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}
	
	public void setGender(String gender) {
		mCurUser.setGender(gender);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setGps(String gpsStr) {
		// The cache and the file change together. A null value removes the key, and the next
		// getGps reads "0".
		mGpsString = gpsStr;
		putString(false, GPS_KEY, gpsStr);
	}

	public void setGuidePressOnce(boolean value){
		putBoolean(false, GUIDE_PRESS_ONCE_KEY, value);
	}
	
	public void setHotWish(String pic) {
		putString(false, HOT_WISH_KEY, pic);
	}

	public void setLeftGuidanceOnce(boolean value) {
		putBoolean(false, LEFT_GUIDANCE_ONCE_KEY, value);
	}

	public void setModifyFeelCancelCount(int count){
		putInt(false, MODIFY_FEEL_CANCEL_COUNT_KEY, count);
	}
	
	public void setModifyFeelCount(int count){
		putInt(false, MODIFY_FEEL_COUNT_KEY, count);
	}
	
	public void setName(String name) {
		mCurUser.setName(name);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setNoContactOnce(boolean value){
		putBoolean(false, NO_CONTACT_ONCE_KEY, value);
	}
	
	public void setPassword(String pass) {
		putString(true, PASSWORD_KEY, pass);
	}

	public void setPhotos(List<String> photos) {
			mCurUser.setPhotos(photos);
			putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setPublishAlertOnce(boolean value) {
		putBoolean(false, PUBLISH_ALERT_ONCE_KEY, value);
	}

	public void setRightGuidanceOnce(boolean value){
		putBoolean(false, RIGHT_GUIDANCE_ONCE_KEY, value);
	}
	
	public void setSchool(String school) {
		mCurUser.setSchool(school);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setSetting(UserSetting setting) {
		mCurUser.setSetting(setting);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}

	public void setShowApplicantGuideOnce(boolean value) {
		putBoolean(true, APPLICANT_GUIDE_KEY, value);
	}

	public void setShowSnatchRuleOnce(boolean value) {
		putBoolean(true, SNATCH_RULE_KEY, value);
	}
	
	public void setSign(String sign) {
		mCurUser.setSign(sign);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}
	
	public void setUid(String uid) {
		mCurUser.setUid(uid);
		putString(true, USER_KEY, Utils.json(mCurUser));
	}
	
	public void setUpdateFriendster(boolean updateFriendster){
		putBoolean(true, UPDATE_FRIENDSTER, updateFriendster);
	}
	
	public void setUpdateNearbyTime(long time){
		putLong(false, UPDATE_NEARBY_TIME_KEY, time);
	}
	
	public void setUpgradeInfo(String upgradeInfo){
		putString(false, UPGRADE_INFO, upgradeInfo);
	}
	public void setUpgradeMark(boolean upgradeMark){
		putBoolean(false, UPGRADE_MARK, upgradeMark);
	}
	
	public void setWishList(List<Wish> wishList) {
		// The list is stored before the log line reads its size, so a null list is saved and then
		// throws.
		mCurUser.setWishList(wishList);
		putString(true, USER_KEY, Utils.json(mCurUser));
		System.out.println(hashCode() + "  wishLog-set  " + wishList.size());
	}
	
	public void setWishUpdateTime(long time){
		putLong(false, WISH_UPDATE_KEY, time);
	}
	
	public void updateVersionCode(int versionCode){
		// The stored version is 0 when none exists, so the first run after install also counts as
		// a change.
		int verCode = getInt(false, VERSION_CODE);
		// The new version is written before the comparison, so the reset happens only once per
		// version. For example, stored 5 and current 6 resets the flags, and the next call with 6
		// does nothing.
		putInt(false, VERSION_CODE, versionCode);
		if(verCode != versionCode){
			setFirstLaunch(true);
			setLeftGuidanceOnce(false);
			setRightGuidanceOnce(false);
		}
	}
}
