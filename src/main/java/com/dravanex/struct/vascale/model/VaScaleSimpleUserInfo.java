/*
 * Describes a user profile as stored on the scale: gender, age, height, body-composition algorithm
 * and athlete mode. Two setters translate the scale's raw integers into the Gender and VaAlgorithm
 * enums, and the rest are plain accessors. It is Parcelable, with both enums written by ordinal
 * and -1 standing for null.
 */
package com.dravanex.struct.vascale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.vascale.constant.VaAlgorithm;

public class VaScaleSimpleUserInfo implements Parcelable {
    protected Gender gender;
    protected int age;
    protected double height;
    protected VaAlgorithm algorithm;
    protected boolean isAthlete;

    public void setGenderFromScaleData(int scaleGenderInt) {
        // Only 0 maps to MALE; any other value, such as 2 or -1, becomes FEMALE.
        if (scaleGenderInt == 0) {
            gender = Gender.MALE; // 0统一为男
        } else {
            gender = Gender.FEMALE; // 1统一为女
        }
    }

    public void setAlgorithmScaleData(int scaleAlgorithmInt) {
        // Athlete mode is set from the raw value before the switch, so it is updated even when no
        // case matches; codes 11 to 16 pick the same algorithm as 1 to 6. For example 12 gives
        // DOUBLE_FREQUENCY_V2 with isAthlete true, while 20 sets isAthlete true and leaves
        // algorithm at its previous value, or null on a new object.
        this.isAthlete = scaleAlgorithmInt > 10;
        switch (scaleAlgorithmInt) {
            case 1:
            case 11:
                algorithm = VaAlgorithm.DOUBLE_FREQUENCY_V1;
                break;
            case 2:
            case 12:
                algorithm = VaAlgorithm.DOUBLE_FREQUENCY_V2;
                break;
            case 3:
            case 13:
                algorithm = VaAlgorithm.SINGLE_FREQUENCY_V1;
                break;
            case 4:
            case 14:
                algorithm = VaAlgorithm.SINGLE_FREQUENCY_V2;
                break;
            case 5:
            case 15:
                algorithm = VaAlgorithm.SINGLE_FREQUENCY_V3;
                break;
            case 6:
            case 16:
                algorithm = VaAlgorithm.WEIGHT_ALGORITHM;
                break;
        }
    }

    @Override
    public String toString() {
        return "{" +
                "\"VaScaleSimpleUserInfo\": {" +
                "\"gender\": \"" + gender + '"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                ", \"algorithm\": \"" + algorithm + '"' +
                ", \"isAthlete\":" + isAthlete +
                "}" +
                '}';
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public VaAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(VaAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel and the Parcel constructor; enums are stored by ordinal,
        // so reordering Gender or VaAlgorithm constants changes how existing parcels decode.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeInt(this.age);
        dest.writeDouble(this.height);
        dest.writeInt(this.algorithm == null ? -1 : this.algorithm.ordinal());
        dest.writeByte(this.isAthlete ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        int tmpGender = source.readInt();
        // -1 restores null; any other value indexes the enum's values().
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = source.readInt();
        this.height = source.readDouble();
        int tmpAlgorithm = source.readInt();
        this.algorithm = tmpAlgorithm == -1 ? null : VaAlgorithm.values()[tmpAlgorithm];
        this.isAthlete = source.readByte() != 0;
    }

    public VaScaleSimpleUserInfo() {
    }

    /**
     * Used by CREATOR; reads fields in the same order as readFromParcel.
     */
    protected VaScaleSimpleUserInfo(Parcel in) {
        int tmpGender = in.readInt();
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = in.readInt();
        this.height = in.readDouble();
        int tmpAlgorithm = in.readInt();
        this.algorithm = tmpAlgorithm == -1 ? null : VaAlgorithm.values()[tmpAlgorithm];
        this.isAthlete = in.readByte() != 0;
    }

    public static final Creator<VaScaleSimpleUserInfo> CREATOR = new Creator<VaScaleSimpleUserInfo>() {
        @Override
        public VaScaleSimpleUserInfo createFromParcel(Parcel source) {
            return new VaScaleSimpleUserInfo(source);
        }

        @Override
        public VaScaleSimpleUserInfo[] newArray(int size) {
            return new VaScaleSimpleUserInfo[size];
        }
    };
}
