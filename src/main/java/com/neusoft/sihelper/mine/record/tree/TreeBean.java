/*
 * Holds one tree node and marks its id, parent id and label fields with runtime annotations so
 * reflection can find them. The constructor sets only those three.
 */
package com.neusoft.sihelper.mine.record.tree;

/**
 * 树的字节点
 *
 */
public class TreeBean {
    @TreeNodeId
    private long _id;
    @TreeNodePid
    private long parentId;
    @TreeNodeLabel
    private String name;
    private long length;
    private String desc;

    public TreeBean(long _id, long parentId, String name) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
    }
}
