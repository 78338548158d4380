package com.dm.xiaohongqi.bean;

/**
 * 搜索历史表中的一行 (_id, name, address): a history item as read back for de-duplication.
 */
public class DbBean extends ListItem {
}
