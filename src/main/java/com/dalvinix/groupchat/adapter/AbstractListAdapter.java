/*
 * Abstract BaseAdapter subclass that declares no members, so subclasses implement every adapter
 * method themselves.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.BaseAdapter;

abstract public class AbstractListAdapter extends BaseAdapter {
}
