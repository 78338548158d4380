package com.dm.xiaohongqi.util;

import android.support.v4.content.FileProvider;

/**
 * 空白的FileProvider
 */
public class APKFileprovider extends FileProvider {
}
