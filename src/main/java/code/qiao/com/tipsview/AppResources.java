/*
 * Holds resource ids as plain int constants: a styleable attribute array with an index constant
 * for each of its entries, and drawable ids, of which TipsView loads tips_bubble as its bubble
 * image.
 */
package code.qiao.com.tipsview;

public final class AppResources {

    public static final class StyleableIds {
        public static final int TabItemView_item_icon = 0;
        public static final int TabItemView_item_color = 1;
        public static final int TabItemView_text = 2;
        public static final int TabItemView_text_size = 3;
        /**
         * Each index constant above picks the matching slot of this array, so their order must
         * stay in step.
         */
        public static final int[] TabItemView = new int[]{ 2130772049, 2130772050, 2130772051, 2130772052};
    }


    public static final class DrawableIds {
        public static final int tips_bubble = 2130837963;

        public static final int tips_bubble_idp = 2130837964;
        public static final int tips_bubble_idq = 2130837965;
        public static final int tips_bubble_idr = 2130837966;
        public static final int tips_bubble_ids = 2130837967;
        public static final int tips_bubble_idt = 2130837968;
    }
}
