/*
 * Adds the user's index and key on the scale; both default to zero, and the inherited checkValid
 * ignores them.
 */
package com.dravanex.struct.blecenter.base;

/**
 * 存储在设备中的用户：在秤上的用户序号与密钥
 */
public abstract class BleDeviceUser extends BleCenterUser {

    /**
     * 用户在秤上的序号
     */
    protected int index;

    /**
     * 用户在秤上的密钥
     */
    protected int key;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
