/*
 * Reply envelope whose data list holds MessageFile records.
 */
package com.dalvinix.core.model.common;

public class FileList extends JSONData<MessageFile> {
}
