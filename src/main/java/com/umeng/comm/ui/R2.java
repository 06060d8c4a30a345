/*
 * Holds the integer resource IDs that UI code passes to Android resource lookups, grouped into
 * eleven nested classes, one per resource kind. There are no methods and no state beyond static
 * fields, so using it means reading a field, and no call order matters. In attr, four styleable
 * arrays are paired with index fields: a caller obtains a TypedArray with an array, then reads a
 * slot by its matching index. Every int field is static but not final, so these are not
 * compile-time constants. Java does not inline them into callers and cannot use them as switch
 * case labels. Only the four attr arrays are declared final.
 */
package com.umeng.comm.ui;

/** 资源ID常量 */
public final class R2 {
    /**
     * Pairs attribute arrays for styled views with the index fields that select from them. The
     * four arrays together hold 0x7f010000 through 0x7f010012 in ascending order, with no gaps and
     * no value in two arrays: HintStyle takes the first four, InteractionStyle the next three,
     * TabPageIndicator nine, and feedTopicSortTabStyle the last three. Each index field is a
     * position within the array whose name prefixes it, not within the combined range.
     */
    public static final class attr {
        /**
         * Passed as the attribute list when a view obtains its styled attributes. The returned
         * TypedArray has one slot per element, in this order. The array reference is final but its
         * elements are not, so a write such as HintStyle[0] = x would change what every later
         * lookup asks for. The elements ascend, so slot order and value order agree.
         */
        public static final int[] HintStyle = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };

        /**
         * Index 3 selects the last element. Reading slot HintStyle_emptyImage from a TypedArray
         * built from HintStyle therefore gives the value of attribute 0x7f010003. Index fields are
         * listed by name, not by slot, so their order here says nothing about array order.
         */
        public static int HintStyle_emptyImage = 0x03;

        /**
         * Index 0 points at the first element, 0x7f010000. The four HintStyle indices are 0, 1, 2
         * and 3, each used once. Adding an attribute to the array needs an index equal to its
         * position, and inserting one in the middle shifts every index after it.
         */
        public static int HintStyle_emptyText = 0x00;

        /**
         * Slot 2 of HintStyle, attribute 0x7f010002. Because this is a plain static int, a caller
         * always reads the current value at runtime, not a copy fixed when the caller was
         * compiled.
         */
        public static int HintStyle_errorText = 0x02;

        /**
         * Slot 1, attribute 0x7f010001. It sits between the emptyText and errorText slots in array
         * order, even though it is listed last of the four.
         */
        public static int HintStyle_erroImage = 0x01;

        /**
         * Three attributes, 0x7f010004 to 0x7f010006, directly after HintStyle. A TypedArray
         * obtained with this array has length 3, so only the indices 0 to 2 below fall inside it.
         * A HintStyle index such as 3 would not.
         */
        public static final int[] InteractionStyle = { 0x7f010004, 0x7f010005, 0x7f010006 };

        /**
         * Slot 1 of InteractionStyle, so InteractionStyle[1] gives attribute 0x7f010005.
         */
        public static int InteractionStyle_commentsColor = 0x01;

        /**
         * Slot 0, attribute 0x7f010004. Likes, comments and share take slots 0, 1 and 2 in that
         * order, which differs from the alphabetical listing here.
         */
        public static int InteractionStyle_likesColor = 0x00;

        /**
         * Slot 2, the last of three, attribute 0x7f010006. Color slots are read through TypedArray
         * color getters. These take a default that is returned when the view's XML or style leaves
         * the attribute unset.
         */
        public static int InteractionStyle_shareColor = 0x02;

        /**
         * Nine attributes, 0x7f010007 through 0x7f01000f, the longest of the four arrays. Its nine
         * index fields use 0 to 8, each once, so every slot of a TypedArray built from it has a
         * named index.
         */
        public static final int[] TabPageIndicator = { 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f };

        /**
         * Slot 7, attribute 0x7f01000e, which is the array's first value 0x7f010007 plus 7.
         */
        public static int TabPageIndicator_feedBackgroundColor = 0x07;

        /**
         * Slot 8, the last slot, attribute 0x7f01000f.
         */
        public static int TabPageIndicator_feedDividerColor = 0x08;

        /**
         * Slot 5, attribute 0x7f01000c. Size slots are read with TypedArray dimension getters,
         * which turn units such as dp into pixels for the current display.
         */
        public static int TabPageIndicator_feedDividerSize = 0x05;

        /**
         * Slot 1, attribute 0x7f010008, right after the underline height at slot 0.
         */
        public static int TabPageIndicator_feedTabHeight = 0x01;

        /**
         * Slot 2, attribute 0x7f010009.
         */
        public static int TabPageIndicator_feedTabPaddingLeftRight = 0x02;

        /**
         * Slot 4, attribute 0x7f01000b. The unselected text color is at slot 6, so the two text
         * colors are not adjacent in the array.
         */
        public static int TabPageIndicator_feedTextSelectedColor = 0x04;

        /**
         * Slot 3, attribute 0x7f01000a.
         */
        public static int TabPageIndicator_feedTextSize = 0x03;

        /**
         * Slot 6, attribute 0x7f01000d, two slots after the selected color.
         */
        public static int TabPageIndicator_feedTextUnSelectedColor = 0x06;

        /**
         * Slot 0, the first element. Traced through:
         * TabPageIndicator[TabPageIndicator_feedUnderlineHeight] is TabPageIndicator[0], which is
         * 0x7f010007.
         */
        public static int TabPageIndicator_feedUnderlineHeight = 0x00;

        /**
         * The last three attributes of the shared range, 0x7f010010 through 0x7f010012. This
         * closes the block the four arrays divide between them.
         */
        public static final int[] feedTopicSortTabStyle = { 0x7f010010, 0x7f010011, 0x7f010012 };

        /**
         * Slot 2, attribute 0x7f010012, the highest attribute value in the class.
         */
        public static int feedTopicSortTabStyle_feedTopicSortColor = 0x02;

        /**
         * Slot 1, attribute 0x7f010011.
         */
        public static int feedTopicSortTabStyle_feedTopicSortSeperatorColor = 0x01;

        /**
         * Slot 0, attribute 0x7f010010. ShadowColor, SeperatorColor and SortColor take slots 0, 1
         * and 2, the reverse of their listing order.
         */
        public static int feedTopicSortTabStyle_feedTopicSortShadowColor = 0x00;
    };

    /**
     * View IDs, which lookups such as findViewById compare by exact value. Each value must equal
     * the one assigned to the same ID in the built resources, or the lookup finds no view. The
     * seven values run 0x7f090000 to 0x7f090006 without gaps.
     */
    public static final class id {

        /**
         * 0x7f090000, the lowest view ID in the block.
         */
        public static int divive_line = 0x7f090000;

        public static int scrollview_tip = 0x7f090001;

        /**
         * Each res_ field in this file holds the same hex number that follows res_ in its name, so
         * the name alone shows the value. Changing one without the other makes the two disagree.
         */
        public static int res_7f090004 = 0x7f090004;

        public static int res_7f090005 = 0x7f090005;

        public static int res_7f090002 = 0x7f090002;

        public static int res_7f090003 = 0x7f090003;

        /**
         * 0x7f090006, the highest view ID here, listed last.
         */
        public static int res_7f090006 = 0x7f090006;

    };

    /**
     * Dimension IDs, every value sharing the 0x7f07 prefix. Callers turn an ID into a measurement
     * with Resources calls such as getDimension, which returns an unrounded float.
     * getDimensionPixelSize instead rounds to whole pixels and returns at least 1 for a nonzero
     * size.
     */
    public static final class dimen {

        /**
         * 0x7f070004. The six named entries at the top are not in value order, so finding an ID by
         * its value means searching the whole class.
         */
        public static int comm_activity_vertical_margin = 0x7f070004;

        /**
         * 0x7f07009c. The width entry two lines below is 0x7f070037, so paired names here do not
         * mean neighbouring values.
         */
        public static int comm_contribute_topic_img_height = 0x7f07009c;

        public static int comm_contribute_topic_img_width = 0x7f070037;

        public static int comm_feed_content_margin_left = 0x7f070035;

        public static int comm_feed_content_margin_right = 0x7f07008c;

        public static int comm_feed_container_divider_width = 0x7f07001d;

        /**
         * First of the res_ entries in this class; as elsewhere, its value repeats its name's
         * suffix, here 0x7f07001b.
         */
        public static int res_7f07001b = 0x7f07001b;

        public static int res_7f070017 = 0x7f070017;

        public static int res_7f07006a = 0x7f07006a;

        public static int res_7f07005e = 0x7f07005e;

        public static int res_7f07001a = 0x7f07001a;

        public static int res_7f070044 = 0x7f070044;

        public static int res_7f070079 = 0x7f070079;

        public static int res_7f07007c = 0x7f07007c;

        public static int res_7f070023 = 0x7f070023;

        public static int res_7f070052 = 0x7f070052;

        public static int res_7f07001f = 0x7f07001f;

        public static int res_7f070072 = 0x7f070072;

        public static int res_7f070024 = 0x7f070024;

        public static int res_7f070053 = 0x7f070053;

        public static int res_7f070025 = 0x7f070025;

        public static int res_7f07008b = 0x7f07008b;

        public static int res_7f070003 = 0x7f070003;

        public static int res_7f070090 = 0x7f070090;

        public static int res_7f070078 = 0x7f070078;

        public static int res_7f07005b = 0x7f07005b;

        public static int res_7f07008f = 0x7f07008f;

        public static int res_7f070033 = 0x7f070033;

        public static int res_7f070045 = 0x7f070045;

        public static int res_7f070046 = 0x7f070046;

        public static int res_7f070010 = 0x7f070010;

        public static int res_7f070096 = 0x7f070096;

        public static int res_7f070063 = 0x7f070063;

        public static int res_7f070041 = 0x7f070041;

        public static int res_7f070042 = 0x7f070042;

        public static int res_7f07000b = 0x7f07000b;

        public static int res_7f07003f = 0x7f07003f;

        public static int res_7f070040 = 0x7f070040;

        public static int res_7f07004d = 0x7f07004d;

        public static int res_7f070007 = 0x7f070007;

        public static int res_7f070008 = 0x7f070008;

        public static int res_7f07004c = 0x7f07004c;

        public static int res_7f070013 = 0x7f070013;

        public static int res_7f070034 = 0x7f070034;

        public static int res_7f07007e = 0x7f07007e;

        public static int res_7f07007f = 0x7f07007f;

        public static int res_7f07001e = 0x7f07001e;

        public static int res_7f070062 = 0x7f070062;

        public static int res_7f070014 = 0x7f070014;

        public static int res_7f070069 = 0x7f070069;

        public static int res_7f070068 = 0x7f070068;

        public static int res_7f070047 = 0x7f070047;

        public static int res_7f07004a = 0x7f07004a;

        public static int res_7f070066 = 0x7f070066;

        public static int res_7f070067 = 0x7f070067;

        public static int res_7f07006b = 0x7f07006b;

        public static int res_7f070018 = 0x7f070018;

        public static int res_7f07005f = 0x7f07005f;

        public static int res_7f070065 = 0x7f070065;

        public static int res_7f070019 = 0x7f070019;

        public static int res_7f070000 = 0x7f070000;

        public static int res_7f070050 = 0x7f070050;

        public static int res_7f070001 = 0x7f070001;

        public static int res_7f070082 = 0x7f070082;

        public static int res_7f070088 = 0x7f070088;

        public static int res_7f070030 = 0x7f070030;

        public static int res_7f07007a = 0x7f07007a;

        public static int res_7f070032 = 0x7f070032;

        public static int res_7f070009 = 0x7f070009;

        public static int res_7f070043 = 0x7f070043;

        public static int res_7f07009d = 0x7f07009d;

        public static int res_7f070002 = 0x7f070002;

        public static int res_7f070031 = 0x7f070031;

        public static int res_7f070064 = 0x7f070064;

        public static int res_7f07009b = 0x7f07009b;

        public static int res_7f070051 = 0x7f070051;

        public static int res_7f070086 = 0x7f070086;

        public static int res_7f07009a = 0x7f07009a;

        public static int res_7f070099 = 0x7f070099;

        public static int res_7f070081 = 0x7f070081;

        public static int res_7f070061 = 0x7f070061;

        public static int res_7f070060 = 0x7f070060;

        public static int res_7f070085 = 0x7f070085;

        public static int res_7f070011 = 0x7f070011;

        public static int res_7f07008a = 0x7f07008a;

        public static int res_7f070098 = 0x7f070098;

        public static int res_7f07007d = 0x7f07007d;

        public static int res_7f07005c = 0x7f07005c;

        public static int res_7f070022 = 0x7f070022;

        public static int res_7f070021 = 0x7f070021;

        public static int res_7f070006 = 0x7f070006;

        public static int res_7f07001c = 0x7f07001c;

        public static int res_7f070012 = 0x7f070012;

        public static int res_7f070015 = 0x7f070015;

        public static int res_7f070097 = 0x7f070097;

        public static int res_7f070093 = 0x7f070093;

        public static int res_7f070092 = 0x7f070092;

        public static int res_7f07005d = 0x7f07005d;

        public static int res_7f070073 = 0x7f070073;

        public static int res_7f07004b = 0x7f07004b;

        public static int res_7f070038 = 0x7f070038;

        public static int res_7f07008e = 0x7f07008e;

        public static int res_7f07008d = 0x7f07008d;

        public static int res_7f070049 = 0x7f070049;

        public static int res_7f070039 = 0x7f070039;

        public static int res_7f07000c = 0x7f07000c;

        public static int res_7f07000e = 0x7f07000e;

        public static int res_7f07000f = 0x7f07000f;

        public static int res_7f07003a = 0x7f07003a;

        public static int res_7f07000d = 0x7f07000d;

        public static int res_7f07002e = 0x7f07002e;

        public static int res_7f07002d = 0x7f07002d;

        public static int res_7f07002c = 0x7f07002c;

        public static int res_7f070058 = 0x7f070058;

        public static int res_7f070059 = 0x7f070059;

        public static int res_7f070057 = 0x7f070057;

        public static int res_7f07005a = 0x7f07005a;

        public static int res_7f070054 = 0x7f070054;

        public static int res_7f070091 = 0x7f070091;

        public static int res_7f070036 = 0x7f070036;

        public static int res_7f07006d = 0x7f07006d;

        public static int res_7f07006c = 0x7f07006c;

        public static int res_7f070071 = 0x7f070071;

        public static int res_7f07006e = 0x7f07006e;

        public static int res_7f07006f = 0x7f07006f;

        public static int res_7f070077 = 0x7f070077;

        public static int res_7f070070 = 0x7f070070;

        public static int res_7f070076 = 0x7f070076;

        public static int res_7f070074 = 0x7f070074;

        public static int res_7f070075 = 0x7f070075;

        public static int res_7f070020 = 0x7f070020;

        public static int res_7f07002b = 0x7f07002b;

        public static int res_7f07002a = 0x7f07002a;

        public static int res_7f070027 = 0x7f070027;

        public static int res_7f070026 = 0x7f070026;

        public static int res_7f070029 = 0x7f070029;

        public static int res_7f070028 = 0x7f070028;

        public static int res_7f07000a = 0x7f07000a;

        public static int res_7f07007b = 0x7f07007b;

        public static int res_7f07002f = 0x7f07002f;

        public static int res_7f070095 = 0x7f070095;

        public static int res_7f070094 = 0x7f070094;

        public static int res_7f07004f = 0x7f07004f;

        public static int res_7f070056 = 0x7f070056;

        public static int res_7f070055 = 0x7f070055;

        public static int res_7f07004e = 0x7f07004e;

        public static int res_7f07003b = 0x7f07003b;

        public static int res_7f07003d = 0x7f07003d;

        public static int res_7f07003e = 0x7f07003e;

        public static int res_7f07003c = 0x7f07003c;

        public static int res_7f070016 = 0x7f070016;

        public static int res_7f070084 = 0x7f070084;

        public static int res_7f070083 = 0x7f070083;

        public static int res_7f070089 = 0x7f070089;

        public static int res_7f070005 = 0x7f070005;

        public static int res_7f070087 = 0x7f070087;

        public static int res_7f070080 = 0x7f070080;

        /**
         * 0x7f070048 closes the list. The res_ entries follow no numeric order, so an entry's
         * place in the list says nothing about its value.
         */
        public static int res_7f070048 = 0x7f070048;
    }

    /**
     * Layout IDs, passed to inflation calls such as setContentView or LayoutInflater.inflate. The
     * fifty values run from 0x7f030000 to 0x7f030031 in steps of one. Here name order and value
     * order agree, unlike most other classes in this file.
     */
    public static final class layout {

        /**
         * 0x7f030000, the first and lowest layout value.
         */
        public static int comm_activity_about = 0x7f030000;

        public static int comm_activity_account_home = 0x7f030001;

        public static int comm_activity_account_settings = 0x7f030002;

        public static int comm_activity_approval = 0x7f030003;

        public static int comm_activity_change_avatar = 0x7f030004;

        public static int comm_activity_change_bg = 0x7f030005;

        public static int comm_activity_change_curueny = 0x7f030006;

        public static int comm_activity_change_location = 0x7f030007;

        public static int comm_activity_change_name = 0x7f030008;

        public static int comm_activity_create_group = 0x7f030009;

        public static int comm_activity_create_topic = 0x7f03000a;

        public static int comm_activity_disable = 0x7f03000b;

        public static int comm_activity_edit_group = 0x7f03000c;

        public static int comm_activity_feedback = 0x7f03000d;

        public static int comm_activity_follow_list = 0x7f03000e;

        public static int comm_activity_friends = 0x7f03000f;

        public static int comm_activity_group_member_invite = 0x7f030010;

        public static int comm_activity_group_members = 0x7f030011;

        public static int comm_activity_hometown = 0x7f030012;

        public static int comm_activity_invite = 0x7f030013;

        public static int comm_activity_localtion_search = 0x7f030014;

        public static int comm_activity_message = 0x7f030015;

        public static int comm_activity_notice_settings = 0x7f030016;

        public static int comm_activity_person_list = 0x7f030017;

        public static int comm_activity_private_letter = 0x7f030018;

        public static int comm_activity_profile = 0x7f030019;

        public static int comm_activity_profile_edit = 0x7f03001a;

        public static int comm_activity_register = 0x7f03001b;

        public static int comm_activity_select_friends = 0x7f03001c;

        public static int comm_activity_select_photo = 0x7f03001d;

        public static int comm_activity_settings = 0x7f03001e;

        public static int comm_activity_topic_details = 0x7f03001f;

        public static int comm_activity_topic_manager = 0x7f030020;

        public static int comm_activity_topic_sort = 0x7f030021;

        public static int comm_activity_topics = 0x7f030022;

        public static int comm_activity_tutorial2 = 0x7f030023;

        public static int comm_activity_upload_avatar = 0x7f030024;

        public static int comm_activity_user_details = 0x7f030025;

        /**
         * 0x7f030026. The comm_adapter entries continue the same consecutive run after the
         * comm_activity block ends at 0x7f030025.
         */
        public static int comm_adapter_feed_search_people = 0x7f030026;

        public static int comm_adapter_friend_item = 0x7f030027;

        public static int comm_adapter_item_category_item_header = 0x7f030028;

        public static int comm_adapter_location_address_item = 0x7f030029;

        public static int comm_adapter_location_now_item = 0x7f03002a;

        public static int comm_adapter_location_provider_item = 0x7f03002b;

        public static int comm_adapter_message_item = 0x7f03002c;

        public static int comm_adapter_topic_category = 0x7f03002d;

        public static int comm_adapter_topic_item = 0x7f03002e;

        public static int comm_adapter_topic_searcher_item = 0x7f03002f;

        public static int comm_all_correlated_persons_view = 0x7f030030;

        /**
         * 0x7f030031, the highest layout value and the end of the run.
         */
        public static int comm_all_correlated_topic_view = 0x7f030031;
    }

    /**
     * String IDs, turned into text through getString on a Context or Resources; all values share
     * the 0x7f0a prefix. Only the first three have descriptive names. The rest are res_ entries in
     * no numeric order.
     */
    public static final class string {

        public static int listview_foot_more = 0x7f0a004a;

        /**
         * 0x7f0a002e, lower than the entry above it although listed after it.
         */
        public static int listview_foot_error = 0x7f0a002e;

        /**
         * 0x7f0a0036. The res_ entry just below holds 0x7f0a0035, one less.
         */
        public static int comm_http_error = 0x7f0a0036;

        /**
         * First res_ string, value 0x7f0a0035 as its suffix shows.
         */
        public static int res_7f0a0035 = 0x7f0a0035;

        public static int res_7f0a0000 = 0x7f0a0000;

        public static int res_7f0a00a7 = 0x7f0a00a7;

        public static int res_7f0a0002 = 0x7f0a0002;

        public static int res_7f0a0003 = 0x7f0a0003;

        public static int res_7f0a0038 = 0x7f0a0038;

        public static int res_7f0a00a8 = 0x7f0a00a8;

        public static int res_7f0a0093 = 0x7f0a0093;

        public static int res_7f0a006a = 0x7f0a006a;

        public static int res_7f0a006b = 0x7f0a006b;

        public static int res_7f0a0004 = 0x7f0a0004;

        public static int res_7f0a0005 = 0x7f0a0005;

        public static int res_7f0a001a = 0x7f0a001a;

        public static int res_7f0a001b = 0x7f0a001b;

        public static int res_7f0a001f = 0x7f0a001f;

        public static int res_7f0a001d = 0x7f0a001d;

        public static int res_7f0a001c = 0x7f0a001c;

        public static int res_7f0a0053 = 0x7f0a0053;

        public static int res_7f0a0013 = 0x7f0a0013;

        public static int res_7f0a000f = 0x7f0a000f;

        public static int res_7f0a0011 = 0x7f0a0011;

        public static int res_7f0a0016 = 0x7f0a0016;

        public static int res_7f0a0014 = 0x7f0a0014;

        public static int res_7f0a0012 = 0x7f0a0012;

        public static int res_7f0a0010 = 0x7f0a0010;

        public static int res_7f0a008d = 0x7f0a008d;

        public static int res_7f0a0090 = 0x7f0a0090;

        public static int res_7f0a0020 = 0x7f0a0020;

        public static int res_7f0a00ae = 0x7f0a00ae;

        public static int res_7f0a0054 = 0x7f0a0054;

        public static int res_7f0a0007 = 0x7f0a0007;

        public static int res_7f0a0075 = 0x7f0a0075;

        public static int res_7f0a0077 = 0x7f0a0077;

        public static int res_7f0a0076 = 0x7f0a0076;

        public static int res_7f0a0074 = 0x7f0a0074;

        public static int res_7f0a000e = 0x7f0a000e;

        public static int res_7f0a0024 = 0x7f0a0024;

        public static int res_7f0a0022 = 0x7f0a0022;

        public static int res_7f0a0023 = 0x7f0a0023;

        public static int res_7f0a006e = 0x7f0a006e;

        public static int res_7f0a0043 = 0x7f0a0043;

        public static int res_7f0a0068 = 0x7f0a0068;

        public static int res_7f0a0029 = 0x7f0a0029;

        public static int res_7f0a002b = 0x7f0a002b;

        public static int res_7f0a0030 = 0x7f0a0030;

        public static int res_7f0a006d = 0x7f0a006d;

        public static int res_7f0a003d = 0x7f0a003d;

        public static int res_7f0a0070 = 0x7f0a0070;

        public static int res_7f0a0098 = 0x7f0a0098;

        public static int res_7f0a00c1 = 0x7f0a00c1;

        public static int res_7f0a002c = 0x7f0a002c;

        public static int res_7f0a0026 = 0x7f0a0026;

        public static int res_7f0a0041 = 0x7f0a0041;

        public static int res_7f0a002d = 0x7f0a002d;

        public static int res_7f0a0027 = 0x7f0a0027;

        public static int res_7f0a0028 = 0x7f0a0028;

        public static int res_7f0a0058 = 0x7f0a0058;

        public static int res_7f0a0044 = 0x7f0a0044;

        public static int res_7f0a0045 = 0x7f0a0045;

        public static int res_7f0a00be = 0x7f0a00be;

        public static int res_7f0a00bd = 0x7f0a00bd;

        public static int res_7f0a00bf = 0x7f0a00bf;

        public static int res_7f0a000d = 0x7f0a000d;

        public static int res_7f0a0080 = 0x7f0a0080;

        public static int res_7f0a007f = 0x7f0a007f;

        public static int res_7f0a0081 = 0x7f0a0081;

        public static int res_7f0a0021 = 0x7f0a0021;

        public static int res_7f0a0018 = 0x7f0a0018;

        public static int res_7f0a0017 = 0x7f0a0017;

        public static int res_7f0a0059 = 0x7f0a0059;

        public static int res_7f0a0066 = 0x7f0a0066;

        public static int res_7f0a000a = 0x7f0a000a;

        public static int res_7f0a000b = 0x7f0a000b;

        public static int res_7f0a005b = 0x7f0a005b;

        public static int res_7f0a005a = 0x7f0a005a;

        public static int res_7f0a005c = 0x7f0a005c;

        public static int res_7f0a005e = 0x7f0a005e;

        public static int res_7f0a005d = 0x7f0a005d;

        public static int res_7f0a0060 = 0x7f0a0060;

        public static int res_7f0a0061 = 0x7f0a0061;

        public static int res_7f0a0063 = 0x7f0a0063;

        public static int res_7f0a005f = 0x7f0a005f;

        public static int res_7f0a0062 = 0x7f0a0062;

        public static int res_7f0a00b9 = 0x7f0a00b9;

        public static int res_7f0a004b = 0x7f0a004b;

        public static int res_7f0a000c = 0x7f0a000c;

        public static int res_7f0a003b = 0x7f0a003b;

        public static int res_7f0a003a = 0x7f0a003a;

        public static int res_7f0a003c = 0x7f0a003c;

        public static int res_7f0a0069 = 0x7f0a0069;

        public static int res_7f0a0071 = 0x7f0a0071;

        public static int res_7f0a006c = 0x7f0a006c;

        public static int res_7f0a008e = 0x7f0a008e;

        public static int res_7f0a0086 = 0x7f0a0086;

        public static int res_7f0a009f = 0x7f0a009f;

        public static int res_7f0a0040 = 0x7f0a0040;

        public static int res_7f0a0073 = 0x7f0a0073;

        public static int res_7f0a0072 = 0x7f0a0072;

        public static int res_7f0a006f = 0x7f0a006f;

        public static int res_7f0a003e = 0x7f0a003e;

        public static int res_7f0a009e = 0x7f0a009e;

        public static int res_7f0a0064 = 0x7f0a0064;

        public static int res_7f0a0037 = 0x7f0a0037;

        public static int res_7f0a0033 = 0x7f0a0033;

        public static int res_7f0a0034 = 0x7f0a0034;

        public static int res_7f0a003f = 0x7f0a003f;

        public static int res_7f0a009d = 0x7f0a009d;

        public static int res_7f0a0032 = 0x7f0a0032;

        public static int res_7f0a0039 = 0x7f0a0039;

        public static int res_7f0a0031 = 0x7f0a0031;

        public static int res_7f0a00c0 = 0x7f0a00c0;

        public static int res_7f0a00c2 = 0x7f0a00c2;

        public static int res_7f0a0042 = 0x7f0a0042;

        public static int res_7f0a0009 = 0x7f0a0009;

        public static int res_7f0a0019 = 0x7f0a0019;

        public static int res_7f0a008c = 0x7f0a008c;

        public static int res_7f0a0089 = 0x7f0a0089;

        public static int res_7f0a0079 = 0x7f0a0079;

        public static int res_7f0a007a = 0x7f0a007a;

        public static int res_7f0a0085 = 0x7f0a0085;

        public static int res_7f0a0084 = 0x7f0a0084;

        public static int res_7f0a007d = 0x7f0a007d;

        public static int res_7f0a007c = 0x7f0a007c;

        public static int res_7f0a007b = 0x7f0a007b;

        public static int res_7f0a00bb = 0x7f0a00bb;

        public static int res_7f0a00ba = 0x7f0a00ba;

        public static int res_7f0a00bc = 0x7f0a00bc;

        public static int res_7f0a007e = 0x7f0a007e;

        public static int res_7f0a0065 = 0x7f0a0065;

        public static int res_7f0a0094 = 0x7f0a0094;

        public static int res_7f0a0095 = 0x7f0a0095;

        public static int res_7f0a0097 = 0x7f0a0097;

        public static int res_7f0a00a4 = 0x7f0a00a4;

        public static int res_7f0a0067 = 0x7f0a0067;

        public static int res_7f0a002a = 0x7f0a002a;

        public static int res_7f0a001e = 0x7f0a001e;

        public static int res_7f0a009a = 0x7f0a009a;

        public static int res_7f0a0099 = 0x7f0a0099;

        public static int res_7f0a0091 = 0x7f0a0091;

        public static int res_7f0a008f = 0x7f0a008f;

        public static int res_7f0a00a2 = 0x7f0a00a2;

        public static int res_7f0a00a0 = 0x7f0a00a0;

        public static int res_7f0a0049 = 0x7f0a0049;

        public static int res_7f0a00a3 = 0x7f0a00a3;

        public static int res_7f0a0015 = 0x7f0a0015;

        public static int res_7f0a008b = 0x7f0a008b;

        public static int res_7f0a008a = 0x7f0a008a;

        public static int res_7f0a00a5 = 0x7f0a00a5;

        public static int res_7f0a00a1 = 0x7f0a00a1;

        public static int res_7f0a00aa = 0x7f0a00aa;

        public static int res_7f0a00a6 = 0x7f0a00a6;

        public static int res_7f0a0057 = 0x7f0a0057;

        public static int res_7f0a004d = 0x7f0a004d;

        public static int res_7f0a00b0 = 0x7f0a00b0;

        public static int res_7f0a00ad = 0x7f0a00ad;

        public static int res_7f0a0088 = 0x7f0a0088;

        public static int res_7f0a00ac = 0x7f0a00ac;

        public static int res_7f0a00b1 = 0x7f0a00b1;

        public static int res_7f0a0046 = 0x7f0a0046;

        public static int res_7f0a00ab = 0x7f0a00ab;

        public static int res_7f0a00af = 0x7f0a00af;

        public static int res_7f0a0056 = 0x7f0a0056;

        public static int res_7f0a0092 = 0x7f0a0092;

        public static int res_7f0a00a9 = 0x7f0a00a9;

        public static int res_7f0a004e = 0x7f0a004e;

        public static int res_7f0a004c = 0x7f0a004c;

        public static int res_7f0a009c = 0x7f0a009c;

        public static int res_7f0a00b5 = 0x7f0a00b5;

        public static int res_7f0a00b8 = 0x7f0a00b8;

        public static int res_7f0a00b7 = 0x7f0a00b7;

        public static int res_7f0a0050 = 0x7f0a0050;

        public static int res_7f0a00b3 = 0x7f0a00b3;

        public static int res_7f0a0006 = 0x7f0a0006;

        public static int res_7f0a0055 = 0x7f0a0055;

        public static int res_7f0a00c3 = 0x7f0a00c3;

        public static int res_7f0a00b2 = 0x7f0a00b2;

        public static int res_7f0a00b6 = 0x7f0a00b6;

        public static int res_7f0a0052 = 0x7f0a0052;

        public static int res_7f0a00b4 = 0x7f0a00b4;

        public static int res_7f0a0008 = 0x7f0a0008;

        public static int res_7f0a0051 = 0x7f0a0051;

        public static int res_7f0a0047 = 0x7f0a0047;

        public static int res_7f0a009b = 0x7f0a009b;

        public static int res_7f0a004f = 0x7f0a004f;

        public static int res_7f0a0048 = 0x7f0a0048;

        public static int res_7f0a0096 = 0x7f0a0096;

        public static int res_7f0a0082 = 0x7f0a0082;

        public static int res_7f0a0083 = 0x7f0a0083;

        public static int res_7f0a0087 = 0x7f0a0087;

        public static int res_7f0a0078 = 0x7f0a0078;

        public static int res_7f0a002f = 0x7f0a002f;

        public static int res_7f0a0001 = 0x7f0a0001;

        /**
         * Last string entry, 0x7f0a0025, well inside the range rather than at either end.
         */
        public static int res_7f0a0025 = 0x7f0a0025;
    }

    /**
     * Drawable IDs, usable with calls such as getDrawable or setImageResource. The ninety-six
     * values run 0x7f020000 through 0x7f02005f, each exactly once, ascending down the list.
     */
    public static final class drawable {

        /**
         * 0x7f020000, the first of fifteen named drawables, which fill 0x7f020000 to 0x7f02000e.
         */
        public static int feed_pic_ic_back_normal = 0x7f020000;

        public static int feed_pic_ic_back_selector = 0x7f020001;

        public static int feed_pic_ic_close = 0x7f020002;

        public static int feed_pic_ic_delete = 0x7f020003;

        /**
         * 0x7f020004, where the umeng_comm entries begin after the four feed_pic ones.
         */
        public static int umeng_comm_add_topic_bg = 0x7f020004;

        public static int umeng_comm_all_correlated_persons_icon = 0x7f020005;

        public static int umeng_comm_all_correlated_topic_icon = 0x7f020006;

        public static int umeng_comm_back_normal = 0x7f020007;

        public static int umeng_comm_back_selector = 0x7f020008;

        public static int umeng_comm_close = 0x7f020009;

        public static int umeng_comm_default_feeds_img = 0x7f02000a;

        public static int umeng_comm_default_user_img = 0x7f02000b;

        public static int umeng_comm_delete = 0x7f02000c;

        public static int umeng_comm_illage = 0x7f02000d;

        /**
         * 0x7f02000e, the last named drawable; from the next field on, entries are res_ fields.
         */
        public static int umeng_comm_up_arrow = 0x7f02000e;

        /**
         * 0x7f02000f, the first res_ drawable. The res_ run fills 0x7f02000f through 0x7f02005f
         * with no gaps.
         */
        public static int res_7f02000f = 0x7f02000f;

        public static int res_7f020010 = 0x7f020010;

        public static int res_7f020011 = 0x7f020011;

        public static int res_7f020012 = 0x7f020012;

        public static int res_7f020013 = 0x7f020013;

        public static int res_7f020014 = 0x7f020014;

        public static int res_7f020015 = 0x7f020015;

        public static int res_7f020016 = 0x7f020016;

        public static int res_7f020017 = 0x7f020017;

        public static int res_7f020018 = 0x7f020018;

        public static int res_7f020019 = 0x7f020019;

        public static int res_7f02001a = 0x7f02001a;

        public static int res_7f02001b = 0x7f02001b;

        public static int res_7f02001c = 0x7f02001c;

        public static int res_7f02001d = 0x7f02001d;

        public static int res_7f02001e = 0x7f02001e;

        public static int res_7f02001f = 0x7f02001f;

        public static int res_7f020020 = 0x7f020020;

        public static int res_7f020021 = 0x7f020021;

        public static int res_7f020022 = 0x7f020022;

        public static int res_7f020023 = 0x7f020023;

        public static int res_7f020024 = 0x7f020024;

        public static int res_7f020025 = 0x7f020025;

        public static int res_7f020026 = 0x7f020026;

        public static int res_7f020027 = 0x7f020027;

        public static int res_7f020028 = 0x7f020028;

        public static int res_7f020029 = 0x7f020029;

        public static int res_7f02002a = 0x7f02002a;

        public static int res_7f02002b = 0x7f02002b;

        public static int res_7f02002c = 0x7f02002c;

        public static int res_7f02002d = 0x7f02002d;

        public static int res_7f02002e = 0x7f02002e;

        public static int res_7f02002f = 0x7f02002f;

        public static int res_7f020030 = 0x7f020030;

        public static int res_7f020031 = 0x7f020031;

        public static int res_7f020032 = 0x7f020032;

        public static int res_7f020033 = 0x7f020033;

        public static int res_7f020034 = 0x7f020034;

        public static int res_7f020035 = 0x7f020035;

        public static int res_7f020036 = 0x7f020036;

        public static int res_7f020037 = 0x7f020037;

        public static int res_7f020038 = 0x7f020038;

        public static int res_7f020039 = 0x7f020039;

        public static int res_7f02003a = 0x7f02003a;

        public static int res_7f02003b = 0x7f02003b;

        public static int res_7f02003c = 0x7f02003c;

        public static int res_7f02003d = 0x7f02003d;

        public static int res_7f02003e = 0x7f02003e;

        public static int res_7f02003f = 0x7f02003f;

        public static int res_7f020040 = 0x7f020040;

        public static int res_7f020041 = 0x7f020041;

        public static int res_7f020042 = 0x7f020042;

        public static int res_7f020043 = 0x7f020043;

        public static int res_7f020044 = 0x7f020044;

        public static int res_7f020045 = 0x7f020045;

        public static int res_7f020046 = 0x7f020046;

        public static int res_7f020047 = 0x7f020047;

        public static int res_7f020048 = 0x7f020048;

        public static int res_7f020049 = 0x7f020049;

        public static int res_7f02004a = 0x7f02004a;

        public static int res_7f02004b = 0x7f02004b;

        public static int res_7f02004c = 0x7f02004c;

        public static int res_7f02004d = 0x7f02004d;

        public static int res_7f02004e = 0x7f02004e;

        public static int res_7f02004f = 0x7f02004f;

        public static int res_7f020050 = 0x7f020050;

        public static int res_7f020051 = 0x7f020051;

        public static int res_7f020052 = 0x7f020052;

        public static int res_7f020053 = 0x7f020053;

        public static int res_7f020054 = 0x7f020054;

        public static int res_7f020055 = 0x7f020055;

        public static int res_7f020056 = 0x7f020056;

        public static int res_7f020057 = 0x7f020057;

        public static int res_7f020058 = 0x7f020058;

        public static int res_7f020059 = 0x7f020059;

        public static int res_7f02005a = 0x7f02005a;

        public static int res_7f02005b = 0x7f02005b;

        public static int res_7f02005c = 0x7f02005c;

        public static int res_7f02005d = 0x7f02005d;

        public static int res_7f02005e = 0x7f02005e;

        /**
         * 0x7f02005f, the highest drawable value.
         */
        public static int res_7f02005f = 0x7f02005f;
    }

    /**
     * Color IDs, nine values 0x7f060000 through 0x7f060008 with none missing. An ID must be
     * resolved to an ARGB int through a Resources or Context color getter before drawing. Passing
     * the ID where a color int is expected compiles, since both are int, but paints with the ID's
     * bits.
     */
    public static final class color {

        /**
         * 0x7f060006. The ptr_ entries are not adjacent in value, since ptr_text_shadow is
         * 0x7f060000.
         */
        public static int ptr_bg = 0x7f060006;

        public static int ptr_text_color_dark = 0x7f060007;

        public static int ptr_text_color_light = 0x7f060008;

        /**
         * 0x7f060000, the lowest color value, though listed fourth.
         */
        public static int ptr_text_shadow = 0x7f060000;

        public static int umeng_comm_actionbar_bg = 0x7f060001;

        public static int umeng_comm_color = 0x7f060002;

        public static int umeng_comm_text_color = 0x7f060003;

        public static int umeng_comm_text_color_selected = 0x7f060004;

        /**
         * 0x7f060005, the only res_ color, filling the gap between 0x7f060004 and 0x7f060006.
         */
        public static int res_7f060005 = 0x7f060005;
    }

    /**
     * Integer resource IDs: thirty values covering 0x7f050000 through 0x7f05001d, each once, in no
     * order. Resources.getInteger turns an ID into the stored number. The ID and that number
     * differ, so a field here must not be used as the number itself.
     */
    public static final class integer {

        /**
         * 0x7f05001c, the second highest integer ID, though listed first.
         */
        public static int ptr_duration_to_close = 0x7f05001c;

        public static int ptr_duration_to_close_header = 0x7f050001;

        /**
         * 0x7f050000, the lowest integer ID.
         */
        public static int ptr_duration_to_collapse_footer = 0x7f050000;

        public static int ptr_duration_to_collapse_header = 0x7f050004;

        public static int ptr_header_background = 0x7f05000b;

        public static int ptr_header_text_color = 0x7f050014;

        public static int ptr_larger_header_background = 0x7f05000c;

        public static int ptr_larger_header_text_color = 0x7f05000d;

        public static int ptr_larger_header_text_shadow = 0x7f050003;

        public static int ptr_larger_header_text_size = 0x7f050002;

        public static int ptr_larger_header_text_version_size = 0x7f050013;

        public static int ptr_larger_text_size_primary = 0x7f050018;

        public static int ptr_larger_text_size_secondary = 0x7f050019;

        public static int ptr_mini_header_text_size = 0x7f05001a;

        public static int ptr_mini_header_text_version_size = 0x7f05001b;

        public static int ptr_normal_text_size_primary = 0x7f050016;

        public static int ptr_normal_text_size_secondary = 0x7f05000e;

        public static int ptr_small_header_text_size = 0x7f050011;

        public static int ptr_small_header_text_version_size = 0x7f050007;

        public static int ptr_small_text_size_primary = 0x7f050008;

        public static int ptr_small_text_size_secondary = 0x7f050005;

        public static int ptr_smaller_header_text_size = 0x7f050006;

        public static int ptr_smaller_header_text_version_size = 0x7f05000f;

        public static int ptr_smaller_text_size_primary = 0x7f05000a;

        /**
         * 0x7f05001d, the highest integer ID.
         */
        public static int ptr_smaller_text_size_secondary = 0x7f05001d;

        public static int ptr_tiny_header_text_size = 0x7f050017;

        public static int ptr_tiny_header_text_version_size = 0x7f050009;

        /**
         * 0x7f050012. The umeng_comm entries come after the ptr_ ones in the list but not in
         * value.
         */
        public static int umeng_comm_create_group_cloumn = 0x7f050012;

        /**
         * 0x7f050015. The next field differs only by an underscore in its name and holds
         * 0x7f050010, so the two are separate resources.
         */
        public static int umeng_comm_no_loc = 0x7f050015;

        public static int umeng_comm_noloc = 0x7f050010;
    }

    /**
     * Boolean resource IDs, read through Resources.getBoolean. The nineteen values cover
     * 0x7f010000 through 0x7f010012 once each.
     */
    public static final class bool {
        /**
         * 0x7f010012, the highest boolean value, listed first.
         */
        public static int umeng_comm_user_center_icon_clip = 0x7f010012;
        public static int abc_action_bar_embed_tabs_pre_jb = 0x7f010011;
        /**
         * 0x7f010010, the first res_ boolean. The res_ entries fill 0x7f010000 through 0x7f010010
         * in no order.
         */
        public static int res_7f010010 = 0x7f010010;
        public static int res_7f01000e = 0x7f01000e;
        public static int res_7f01000f = 0x7f01000f;
        public static int res_7f010003 = 0x7f010003;
        public static int res_7f01000c = 0x7f01000c;
        public static int res_7f010008 = 0x7f010008;
        public static int res_7f010009 = 0x7f010009;
        public static int res_7f01000b = 0x7f01000b;
        public static int res_7f01000a = 0x7f01000a;
        /**
         * 0x7f010000, the lowest boolean value.
         */
        public static int res_7f010000 = 0x7f010000;
        public static int res_7f010005 = 0x7f010005;
        public static int res_7f010004 = 0x7f010004;
        public static int res_7f010006 = 0x7f010006;
        public static int res_7f010002 = 0x7f010002;
        public static int res_7f01000d = 0x7f01000d;
        public static int res_7f010007 = 0x7f010007;
        public static int res_7f010001 = 0x7f010001;
    }

    /**
     * Array resource IDs: two values, 0x7f080000 and 0x7f080001, listed highest first.
     */
    public static final class array {
        public static int umeng_comm_preference_gps = 0x7f080001;
        public static int listview_foot_default_text = 0x7f080000;
    }

    /**
     * Animation IDs: two consecutive values, loaded through calls such as
     * AnimationUtils.loadAnimation.
     */
    public static final class anim {
        /**
         * 0x7f040000, one below the entry that follows.
         */
        public static int res_7f040000 = 0x7f040000;
        public static int res_7f040001 = 0x7f040001;
    }
}
