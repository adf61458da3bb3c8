/*
 * Groups fixed int constants, each named for a call or notification drawable, so other code can
 * refer to them by name; all are compile-time constants, so reading them runs no code here.
 */
package androidx.core;

public final class R$drawable {
   /**
    * The call icons take six consecutive values, 2131232102 through 2131232107.
    */
   public static final int ic_call_answer = 2131232102;
   public static final int ic_call_answer_low = 2131232103;
   public static final int ic_call_answer_video = 2131232104;
   public static final int ic_call_answer_video_low = 2131232105;
   public static final int ic_call_decline = 2131232106;
   public static final int ic_call_decline_low = 2131232107;
   /**
    * The notification constants form a separate consecutive run, 2131232243 through 2131232255.
    */
   public static final int notification_action_background = 2131232243;
   public static final int notification_bg = 2131232244;
   public static final int notification_bg_low = 2131232245;
   public static final int notification_bg_low_normal = 2131232246;
   public static final int notification_bg_low_pressed = 2131232247;
   public static final int notification_bg_normal = 2131232248;
   public static final int notification_bg_normal_pressed = 2131232249;
   public static final int notification_icon_background = 2131232250;
   public static final int notification_oversize_large_icon_bg = 2131232251;
   public static final int notification_template_icon_bg = 2131232252;
   public static final int notification_template_icon_low_bg = 2131232253;
   public static final int notification_tile_bg = 2131232254;
   public static final int notify_panel_notification_icon_bg = 2131232255;

   /**
    * Private so that no instance can be made; only the static fields are used.
    */
   private R$drawable() {
   }
}
