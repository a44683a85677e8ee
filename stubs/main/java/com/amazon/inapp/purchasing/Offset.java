package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's in-app purchasing SDK: where a purchase updates request starts.
 */
public class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mValue;

    private Offset(String value) {
        mValue = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.mValue.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return mValue;
    }
}
