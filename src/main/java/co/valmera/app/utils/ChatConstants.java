/*
 * Fixed codes as enums, each holding an int or a string that getValue returns, plus analytics
 * helpers that only write Timber info lines. Callers should send or compare getValue rather than
 * the ordinal, because the two differ for every int-valued enum here.
 */
package co.valmera.app.utils;

import android.content.Context;

import timber.log.Timber;

public class ChatConstants {

    public enum YesNoFlag {
        /**
         * INVALID takes -1, so NO and YES keep 0 and 1. NO's ordinal is 1 but its value is 0.
         */
        INVALID(-1), NO(0), YES(1);

        private final int value;

        YesNoFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * AttestationHelper posts one of these values through its LiveData, and EMULATOR (2) is what
     * brings up the failed-check dialog.
     */
    public enum VerificationStatus {
        VERIFIED(1), EMULATOR(2);

        private final int value;

        VerificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ParticipantRole {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        ParticipantRole(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SortField {
        CREATED_AT("created_at"), NAME("name");

        private final String value;

        SortField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum HelpVideoPosition {
        NOTIFICATION_BOTTOM(1);

        private final int value;

        HelpVideoPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConversationType {
        ONE_2_ONE(1), GROUP(2);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConversationSource {
        /**
         * The values jump from 2 to 8, so a value read back must be matched against each
         * constant's value. A lookup by ordinal would not find 8.
         */
        INDIVIDUAL(1), ONLINE_COURSE(2), STUDY_GROUP(8);

        private final int value;

        ConversationSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MessageEventType {
        ADD("add"), SEEN("seen");

        private final String value;

        MessageEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TabName {
        CHATS("chats");

        private final String value;

        TabName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum MessageType {
        WITHOUT_ATTACHMENT(1), WITH_ATTACHMENT(2);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Analytics: a user action. */
    public static void trackEvent(Context context, String event) {
        // The context isn't used, and only the event text is logged.
        Timber.i("track: %s", event);
    }

    /** Analytics: a tutor's action, recorded for the session. */
    public static void recordEvent(String event) {
        // Nothing is kept for the session, and the event only goes to the info log.
        Timber.i("record: %s", event);
    }

    /** Analytics: a plain message. */
    public static void logMessage(String message) {
        Timber.i("message: %s", message);
    }

    /** Analytics: an event logged with the screen it came from. */
    public static void logEvent(Context context, String event) {
        // The caller's class name is appended: event open from a class named HomeActivity logs
        // "log: open (HomeActivity)". The context must not be null here.
        Timber.i("log: %s (%s)", event, context.getClass().getSimpleName());
    }

    /** Analytics: an event with no screen. */
    public static void logEvent(String event) {
        Timber.i("log: %s", event);
    }
}
