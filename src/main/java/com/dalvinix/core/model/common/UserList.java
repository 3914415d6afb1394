package com.dalvinix.core.model.common;

/**
 * Reply envelope whose data list holds common User records.
 */
public class UserList extends JSONData<User> {
}
