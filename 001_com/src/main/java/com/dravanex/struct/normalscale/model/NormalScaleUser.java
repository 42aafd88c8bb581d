package com.dravanex.struct.normalscale.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.base.BleCenterUser;

public class NormalScaleUser extends BleCenterUser {
    /**
     * true:有效值
     */
    public boolean checkValid() {
        if (gender == null || age <= 0 || height <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleUser\": " +
                "{\"gender\": \"" + gender + "\"" +
                ", \"age\":" + age +
                ", \"height\":" + height +
                "}}";
    }
}
