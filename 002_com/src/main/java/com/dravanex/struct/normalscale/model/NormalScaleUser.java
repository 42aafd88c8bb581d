package com.dravanex.struct.normalscale.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.base.BleCenterUser;

import qnod.StringBuilderUtils;

public class NormalScaleUser extends BleCenterUser {

    public boolean checkValid() {
        boolean baseValid = super.gender != null && super.age > 0 && super.height > 0;
        if (!baseValid) {
            return false;
        }
        return true;
    }

    @Override
    public @NonNull String toString() {
        return StringBuilderUtils.newBuilder("{\"NormalScaleUser\": {\"gender\": \"").append(gender).append('"')
                .append(", \"age\":").append(age)
                .append(", \"height\":").append(height)
                .append("}}").toString();
    }

}
