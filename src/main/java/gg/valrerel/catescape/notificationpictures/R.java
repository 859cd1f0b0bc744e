package gg.valrerel.catescape.notificationpictures;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int notification_ce_richasset_crying = 2131231548;
        public static int notification_ce_richasset_pleading = 2131231549;
        public static int notification_ce_richasset_shocked = 2131231550;
        public static int notification_ce_richasset_sneaky = 2131231551;

        private drawable() {
        }
    }

    public static final class raw {
        public static int keep = 2131886088;

        private raw() {
        }
    }
}
