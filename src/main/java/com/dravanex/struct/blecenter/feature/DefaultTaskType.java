/*
 * A TaskType identified only by its name and never unique, so matching depends on equal names
 * alone.
 */
package com.dravanex.struct.blecenter.feature;

import androidx.annotation.NonNull;

public class DefaultTaskType implements TaskType {
    private String taskName;

    public DefaultTaskType(@NonNull String taskName) {
        this.taskName = taskName;
    }

    @Override
    public String getName() {
        return taskName;
    }

    @Override
    public boolean unique() {
        return false;
    }

    @Override
    public String toString() {
        // Renders the name wrapped as {"DefaultTaskType": {"taskName": name}}.
        return "{" +
                "\"DefaultTaskType\": " +
                "{" +
                "\"taskName\": \"" + taskName + '\"'+
                '}' +
                "}";
    }
}
