package com.dalvinix.core.model.common;

/**
 * Reply envelope whose data list holds Forum records.
 */
public class ForumList extends JSONData<Forum> {
}
