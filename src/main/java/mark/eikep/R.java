package mark.eikep;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int app_color=0x7f060000;
        public static final int font_color=0x7f060001;
        public static final int hint_color=0x7f060002;
    }
    public static final class drawable {
        public static final int btn_bg=0x7f020000;
        public static final int ic_bg=0x7f020001;
        public static final int ic_notice=0x7f020002;
        public static final int ic_seekbar=0x7f020003;
        public static final int ic_thumb=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int alphaControl=0x7f070002;
        public static final int apply=0x7f070005;
        public static final int remove=0x7f070004;
        public static final int systemEnable=0x7f070003;
        public static final int textHint=0x7f070001;
        public static final int textPreview=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int alpha=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int apply=0x7f050002;
        public static final int notice=0x7f050003;
        public static final int remove=0x7f050004;
        public static final int system_dim=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040002;
        public static final int ButtonBaseTheme=0x7f040001;
        public static final int ButtonTheme=0x7f040003;
        public static final int SeekBarTheme=0x7f040004;
        public static final int TextTheme=0x7f040005;
    }
}
