/*
 * A Parcelable with no fields: the parcel constructor reads nothing and writeToParcel writes
 * nothing, so passing an instance through a Parcel yields a new, empty instance.
 */
package com.synero.fjfxt_v2.service;

import android.os.Parcel;
import android.os.Parcelable;

public class test implements Parcelable {

    public static final Creator<test> CREATOR = new Creator<test>() {
        @Override
        public test createFromParcel(Parcel in) {
            return new test(in);

        }

        @Override
        public test[] newArray(int size) {
            return new test[size];
        }
    };

    protected test(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
