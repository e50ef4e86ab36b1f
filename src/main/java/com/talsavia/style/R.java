package com.talsavia.style;

public final class R {

    public static final class drawable {
        private drawable() {}

        public static final int book_mark = 2131230816;
        public static final int button_normal = 2131230820;
        public static final int button_pressed = 2131230821;
        public static final int current_chapter_mark_normal = 2131230822;
        public static final int expand_n_normal = 2131230832;
        public static final int expand_y_normal = 2131230833;
        public static final int read_theme_selected = 2131230881;
        public static final int toolbar_bright_pressed = 2131230923;
        public static final int toolbar_night_pressed = 2131230926;
        public static final int toolbar_progress_pressed = 2131230929;
        public static final int toolbar_setting_pressed = 2131230932;
        public static final int transparentBg = 2131230936;
    }

    public static final class color {
        private color() {}

        public static final int book_chapter_info_font_color = 2131099678;
        public static final int book_chapter_info_font_color_night = 2131099679;
        public static final int book_chapter_title_font_color = 2131099680;
        public static final int book_chapter_title_font_color_night = 2131099681;
        public static final int book_mark_chapter_color = 2131099682;
        public static final int book_mark_chapter_color_night = 2131099683;
        public static final int book_mark_font_color = 2131099684;
        public static final int book_mark_font_color_night = 2131099685;
        public static final int book_tag_author_color = 2131099686;
        public static final int book_tag_author_color_night = 2131099687;
        public static final int book_tag_radio_font_color = 2131099690;
        public static final int book_tag_radio_font_color_checked = 2131099691;
        public static final int book_tag_radio_font_color_night = 2131099692;
        public static final int book_tag_title_color = 2131099693;
        public static final int book_tag_title_color_night = 2131099694;
        public static final int bookhome_item_bg_p = 2131099695;
        public static final int bookhome_item_bg_p_trans = 2131099696;
        public static final int coloBgToolBar = 2131099709;
        public static final int colorAccent = 2131099710;
        public static final int colorAccentAlpha = 2131099711;
        public static final int colorAccentDark = 2131099712;
        public static final int colorCommonDisable = 2131099713;
        public static final int colorPrimary = 2131099714;
        public static final int colorPrimaryDark = 2131099715;
        public static final int current_chapter_color = 2131099716;
        public static final int has_not_mark_font_color = 2131099738;
        public static final int has_not_mark_font_color_night = 2131099739;
        public static final int pay_dialog_checkbox_note1_color = 2131099784;
        public static final int pay_dialog_checkbox_note_color = 2131099785;
        public static final int pay_dialog_price_font_color = 2131099786;
        public static final int pay_dialog_text_color = 2131099787;
        public static final int public_bg = 2131099796;
        public static final int selector_menu_text_n = 2131099809;
        public static final int selector_menu_text_p = 2131099810;
        public static final int selector_text_bg_color = 2131099811;
        public static final int selector_text_bg_color_night = 2131099812;
        public static final int selector_under_line_color = 2131099813;
        public static final int selector_under_line_color_night = 2131099814;
        public static final int setting_text_color_normal = 2131099815;
        public static final int setting_text_color_pressed = 2131099816;
        public static final int text_color = 2131099823;
        public static final int toolbar_text_color_normal = 2131099824;
        public static final int toolbar_text_color_pressed = 2131099825;
        public static final int trans_white = 2131099828;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689516;
    }
}
