/*
 * Fixed storage paths under the external storage root, computed once when the class initializes.
 * Every directory string ends with a separator, so a file name can be appended directly.
 * databaseDir is built from rootDir but shares appDir's prefix. presetUserIds holds five fixed id
 * strings.
 */
package com.dalvinix.groupchat.util;

import android.os.Environment;

import java.io.File;

public final class StoragePaths
{
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator;

    public static final String appDir = rootDir + "chuanshuo/";

    public static final String avatarCacheDir = appDir + ".cache/avatar/";

    public static final String imageCacheDir = appDir + ".cache/image/";

    public static final String voiceCacheDir = appDir + ".cache/voice/";

    public static final String crashCacheDir = appDir + ".cache/crash/";

    public static final String databaseDir = rootDir + "chuanshuo/database/";

    public static final String[] presetUserIds = new String[] { "1000001", "1000002", "1000003", "1000006", "1000195" };

}
