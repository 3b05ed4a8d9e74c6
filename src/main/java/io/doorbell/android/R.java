package io.doorbell.android;

public final class R {
    public static final class dimen {
        public static final int form_side_padding= 2131165387;
    }

    public static final class string {
        public static final int doorbell_cancel= 2131820707;
        public static final int doorbell_email_hint= 2131820708;
        public static final int doorbell_message_hint= 2131820709;
        public static final int doorbell_send= 2131820710;
        public static final int doorbell_sending= 2131820711;
        public static final int doorbell_title= 2131820712;
        public static final int doorbell_version= 2131820713;
    }
}
