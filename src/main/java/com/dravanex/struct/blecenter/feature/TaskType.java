/*
 * Identifies a kind of task by name; match compares the two names and treats a null argument as no
 * match.
 */
package com.dravanex.struct.blecenter.feature;

public interface TaskType {
    /**
     * Task相当于一个的标识类型的名称
     */
    String getName();

    /**
     * 任务类型的唯一性
     * 对于有些任务，只需要存在一个就行，没必要发送两个
     */
    boolean unique();

    /**
     * 名称相同即为同一任务类型
     */
    default boolean match(TaskType anotherTaskType) {
        return null != anotherTaskType && anotherTaskType.getName().equals(this.getName());
    }
}
