package com.dalsanex.quicklygrab.database.sqlite;

/**
 * Which entities DbHelper.findAll returns, and in which order.
 */
public class Selector {
    private final Class<?> entityType;
    private String orderBy;
    private boolean desc;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Orders by the column; desc true puts the largest (for a time, the newest) first. */
    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public boolean isDesc() {
        return desc;
    }
}
