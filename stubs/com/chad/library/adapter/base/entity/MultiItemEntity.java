/*
 * Stand-in for BRVAH (BaseRecyclerViewAdapterHelper, com.chad.library), a RecyclerView adapter
 * library that no registry here serves: only the members this project calls.
 */
package com.chad.library.adapter.base.entity;

/** A row of a BaseMultiItemQuickAdapter: its type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
