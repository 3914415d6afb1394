/*
 * Reads the phone's contacts through the contacts provider, keeps entries that have a name and an
 * 11-digit number starting with 1, and compares their numbers with the set saved in AppCache to
 * build comma-separated strings of added and removed numbers. One lazily created instance holds
 * all results. The contact getters call initContacts(false), which queries again only on first
 * use, when forced, or after a day. saveNumbers writes the loaded numbers to AppCache, so the next
 * diff is taken against them. Each reload ends by posting a LabeledCount event on the EventBus.
 */
package com.dalvinix.groupchat.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.model.StringPair;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDBOperator {
    private static final String TAG = "ContactsDBOperator";

    /**
     * Single shared instance; destoryInstance clears it, so the next getInstance starts with empty
     * state and loads again.
     */
    private static ContactDBOperator mContactDBOperator;
    private StringBuffer mAddNumberString;
    private StringBuffer mDelNumberString;
    private Map<String, List<StringPair>> mContactMap;

    /**
     * Number set of the last load. Null means no load has happened yet, which makes initContacts
     * query; saveNumbers persists this set.
     */
    private Set<String> mNewNumbers;
    private Set<StringPair> mContactSet;
    private Context mContext;
    private boolean mSyncComplete;
    private long mLastSyncTime;
    /**
     * Null until the first load, false when the query gave no cursor, and true after a load that
     * read the provider.
     */
    private Boolean mLoadResult;

    private ContactDBOperator(Context context) {
        mContext = context;
    }

    public static synchronized void destoryInstance() {
        mContactDBOperator = null;
    }

    public static synchronized ContactDBOperator getInstance() {
        if (null == mContactDBOperator) {
            mContactDBOperator = new ContactDBOperator(SysApplication.getInstance());
        }
        return mContactDBOperator;
    }

    /**
     * Numbers that are new since the saved set, each followed by a comma; this is only set once
     * initContacts has run.
     */
    public String getAddNumberString() {
        return mAddNumberString.toString();
    }

    /**
     * A copy of the set, so changing the returned list leaves the cached contacts as they are.
     */
    public List<StringPair> getAllContacts() {
        initContacts(false);
        return new ArrayList<StringPair>(mContactSet);
    }

    public List<StringPair> getContactByNumber(String number) {
        initContacts(false);
        // An unknown number gives a new empty list rather than null; a known number returns the
        // cached list itself.
        return mContactMap.containsKey(number) ? mContactMap.get(number) : new ArrayList<StringPair>();
    }

    public int getContactsCount() {
        initContacts(false);
        return mContactSet.size();
    }

    public String getDelNumberString() {
        return mDelNumberString.toString();
    }

    public Boolean getLoadResult() {
        return mLoadResult;
    }

    public synchronized void initContacts(boolean force) {
        // Reloads when forced, on first use, or when more than 86,400,000 ms (24 hours) of
        // elapsedRealtime, which keeps counting through sleep, have passed since the last load.
        // Otherwise the cached results stand.
        if (force || mNewNumbers == null || SystemClock.elapsedRealtime() - mLastSyncTime > 24 * 60 * 60 * 1000) {
            Logger.logInfo(TAG, "initContacts");
            mLastSyncTime = SystemClock.elapsedRealtime();
            mAddNumberString = new StringBuffer();
            mDelNumberString = new StringBuffer();
            Set<String> numberSet = new HashSet<String>();
            mContactSet = new HashSet<StringPair>();
            mContactMap = new HashMap<String, List<StringPair>>();
            String[] projection = new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = null;
            try {
                // Results are sorted by display name; an exception here leaves cursor null, and
                // the load counts as failed.
                cursor = resolver.query(Phone.CONTENT_URI, projection, null, null, Phone.DISPLAY_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Strips every "+86", "-", "+", "," and space, so "+86 138-0013-8000" becomes
                    // "13800138000". The literal column names are those behind Phone.NUMBER and
                    // Phone.DISPLAY_NAME.
                    String number = cursor.getString(cursor.getColumnIndex("data1")).replace("+86", "").replace("-", "")
                            .replace("+", "").replace(",", "").replace(" ", "");
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    // "13800138000" passes this filter, while "010-1234567" is dropped because it
                    // leaves 10 digits after cleaning.
                    if (name != null && name.length() > 0 && number.length() == 11 && number.startsWith("1")) {
                        numberSet.add(number);
                        mContactSet.add(new StringPair(number, name));
                    }
                }
                cursor.close();
            } else {
                mLoadResult = false;
            }
            // One number can belong to several names, so the map groups every pair that shares a
            // number. Added and removed numbers are worked out whenever the contacts were read,
            // even when none remain.
            if (cursor != null) {
                for (StringPair p : mContactSet) {
                    String number = p.getFirst();
                    if (mContactMap.containsKey(number)) {
                        mContactMap.get(number).add(p);
                    } else {
                        List<StringPair> contacts = new ArrayList<StringPair>();
                        contacts.add(p);
                        mContactMap.put(number, contacts);
                    }
                }
                // These are set differences against the saved numbers: saved {A, B} and loaded {B,
                // C} give add "C," and delete "A,".
                Set<String> oldNumbers = AppCache.instance().getContactSet();
                Set<String> addNumbers = new HashSet<String>(numberSet);
                addNumbers.removeAll(oldNumbers);
                Set<String> delNumbers = new HashSet<String>(oldNumbers);
                delNumbers.removeAll(numberSet);
                for (String number : addNumbers) {
                    mAddNumberString.append(number + ",");
                }
                for (String number : delNumbers) {
                    mDelNumberString.append(number + ",");
                }
            }

            // Assigned even after a failed query (then as an empty set), so no retry happens until
            // forced or until a day passes.
            mNewNumbers = numberSet;
            // keep the failure result when the contacts could not be queried
            if (cursor != null) {
                mLoadResult = true;
            }

            // Posted after every reload, failed or not; listeners can tell the two cases apart
            // through getLoadResult.
            EventBus.getDefault().post(new LabeledCount("android.intent.action.CONTACT_LOAD_COMPLETE_ACTION"));
        }
    }

    public boolean isSyncComplete() {
        return mSyncComplete;
    }

    /**
     * Makes the current load the baseline for the next diff. Call it after a load, since
     * mNewNumbers is null before one.
     */
    public synchronized void saveNumbers() {
        mSyncComplete = true;
        AppCache.instance().setContactSet(mNewNumbers);
    }
}
