/*
 * Two-way result of a prompt: the positive button calls confirmBack, and the negative button or a
 * cancel calls cancelBack.
 */
package com.dalvinix.groupchat.util;

public interface ConfirmCallback
{
    public void confirmBack();

    public void cancelBack();
}
