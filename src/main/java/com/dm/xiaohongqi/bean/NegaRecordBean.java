package com.dm.xiaohongqi.bean;

/**
 * 负面记录 (Index 1012 type 1): the same record as a credit history entry.
 */
public class NegaRecordBean extends PointHistoryBean {
}
