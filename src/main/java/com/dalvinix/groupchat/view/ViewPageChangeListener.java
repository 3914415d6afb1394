/*
 * Gives ViewPager page-change callbacks a type of this package and adds no methods.
 */
package com.dalvinix.groupchat.view;

import android.support.v4.view.ViewPager;

public interface ViewPageChangeListener extends ViewPager.OnPageChangeListener {

}
