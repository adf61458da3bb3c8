/*
 * Groups fixed int constants named for dialog, split-screen test and notification layouts, which
 * other code reads statically.
 */
package androidx.core;

public final class R$layout {
   /**
    * Values here are not consecutive: custom_dialog lies far below the rest, and later entries
    * skip numbers.
    */
   public static final int custom_dialog = 2131558580;
   public static final int ime_base_split_test_activity = 2131563813;
   public static final int ime_secondary_split_test_activity = 2131563814;
   public static final int notification_action = 2131563909;
   public static final int notification_action_tombstone = 2131563910;
   public static final int notification_template_custom_big = 2131563917;
   public static final int notification_template_icon_group = 2131563918;
   public static final int notification_template_part_chronometer = 2131563922;
   public static final int notification_template_part_time = 2131563923;

   /**
    * The private constructor blocks instantiation.
    */
   private R$layout() {
   }
}
