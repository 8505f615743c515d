/*
 * Collects fixed int arrays as public constants, one array per named attribute group, with three,
 * three, two, four, one and two entries. The class is final and has no methods or mutable fields
 * of its own.
 */
package jp.garlarel.resources;

/**
 * リソースIDの配列をまとめる
 */
public final class ResourceIds {

    public static final int[] contentsMoreHeaderAttrs = new int[]{
            2130903312,
            2130903313,
            2130903513
    };

    public static final int[] customImageViewAttrs = new int[]{
            2130903100,
            2130903151,
            2130903498
    };

    public static final int[] limitedLinearLayoutAttrs = new int[]{
            2130903462,
            2130903463
    };

    public static final int[] noItemViewAttrs = new int[]{
            2130903136,
            2130903336,
            2130903545,
            2130903637
    };

    public static final int[] roundClipAttrs = new int[] {
            2130903238
    };

    public static final int[] toggleConditionImageButtonAttrs = new int[] {
            2130903327,
            2130903620
    };
}
