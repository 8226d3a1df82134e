package com.wm.monitor.db;

/**
 * Names shared by the classes that read the audit tables (see db/schema.sql).
 */
public interface TableConstants {
}
