package com.lanvobex.powerampapilib;

public final class R {
    public static final class array {
        public static final int eq_preset_labels = 2131558400;
    }
    public static final class string {
        public static final int BASS = 2131230781;
        public static final int BASS_EXTREME = 2131230782;
        public static final int BASS_TREBLE = 2131230783;
        public static final int CLASSICAL = 2131230785;
        public static final int DANCE = 2131230786;
        public static final int FLAT = 2131230790;
        public static final int PHONE_SPEAKER = 2131230789;
        public static final int ROCK = 2131230787;
        public static final int TECHNO = 2131230788;
        public static final int TREBLE = 2131230784;
        public static final int app_name = 2131230777;
        public static final int unknown = 2131230778;
        public static final int unknown_album_name = 2131230780;
        public static final int unknown_artist_name = 2131230779;
        public static final int widget_no_songs_selected = 2131230791;
        public static final int widget_tap_to_open_power_amp = 2131230792;
    }
}
