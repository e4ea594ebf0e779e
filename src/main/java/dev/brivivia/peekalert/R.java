package dev.brivivia.peekalert;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int bottom_hide = 2130771981;
        public static final int bottom_show = 2130771982;
        public static final int top_hide = 2130772019;
        public static final int top_show = 2130772020;

        private anim() {
        }
    }

    public static final class dimen {
        public static final int peeker_margin_horizontal = 2131166027;
        public static final int peeker_padding_default = 2131166028;
        public static final int peeker_radius_default = 2131166029;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int round_info_24 = 2131231072;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_text = 2131361872;
        public static final int card_action = 2131361936;
        public static final int card_background = 2131361937;
        public static final int content = 2131361966;
        public static final int icon = 2131362069;
        public static final int id_alert_view_bottom = 2131362072;
        public static final int id_alert_view_top = 2131362073;
        public static final int title = 2131362438;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_alert = 2131558483;

        private layout() {
        }
    }
}
