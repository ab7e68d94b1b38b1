/*
 * Generic contract for objects with a readable and writable identifier of type T.
 */
package com.synoro.qwizard.android.core.entity;

public interface Entity<T> {

    T getEntityId();
    void setEntityId(T entityId);

}
