/*
 * Declares, as a constant, the custom permission name ending in JPUSH_MESSAGE, scoped under this
 * app's package.
 */
package com.dm.xiaohongqi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dm.xiaohongqi.permission.JPUSH_MESSAGE";
  }
}
