/*
 * Scale-side user profile built on BleCenterUser; it counts as valid only when gender is set and
 * age and height are both positive, and the private constructor keeps other classes from creating
 * it directly.
 */
package com.dravanex.struct.normalscale.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.base.BleCenterUser;

public class NormalScaleUser extends BleCenterUser {

    private NormalScaleUser() {
    }

    /**
     * true:有效值
     */
    @Override
    public boolean checkValid() {
        return (null != gender) && (age > 0) && (height > 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "{\"NormalScaleUser\": {" +
                "\"gender\": \"" + gender + '\"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                "}}";
    }
}
