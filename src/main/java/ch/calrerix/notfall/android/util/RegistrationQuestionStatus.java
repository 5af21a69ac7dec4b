package ch.calrerix.notfall.android.util;

/**
 * Whether the user is asked to register. Stored as its int value; a missing preference reads as
 * 0, which is NEVER_ASKED.
 */
public enum RegistrationQuestionStatus {
    NEVER_ASKED(0), ASK_LATER(1), DO_NOT_ASK_AGAIN(2);

    private final int intValue;

    RegistrationQuestionStatus(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Unknown values read as NEVER_ASKED.
     */
    public static RegistrationQuestionStatus fromInt(int intValue) {
        for (RegistrationQuestionStatus v : values()) {
            if (v.intValue == intValue) {
                return v;
            }
        }
        return NEVER_ASKED;
    }

    public int getIntValue() {
        return intValue;
    }
}
