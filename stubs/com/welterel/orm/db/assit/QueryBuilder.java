/*
 * Stand-in for LiteOrm's query builder (see com.welterel.orm.LiteOrm): a class to query and a
 * LIMIT clause, the only members the SDK calls.
 */
package com.welterel.orm.db.assit;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private String limit;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> limit(int start, int length) {
        limit = start + "," + length;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getLimit() {
        return limit;
    }
}
