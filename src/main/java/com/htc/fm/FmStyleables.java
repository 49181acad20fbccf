package com.htc.fm;

/**
 * Attribute sets that the widgets read with obtainStyledAttributes. The attributes are declared
 * in res/values/attrs.xml, in the index order that each reader uses.
 */
public final class FmStyleables {
    /** [0] action bar height. */
    public static final int[] Translucent = R.styleable.Translucent;

    /** [0] length, [1] thumb, [2] pressed thumb, [3] thumb y offset. */
    public static final int[] FMSeekBar = R.styleable.FMSeekBar;

    /** [0] level count, [1] gap, [2] lit bar, [3] unlit bar. */
    public static final int[] SignalBar = R.styleable.SignalBar;

    /** [0] match mode: 0 height, 1 width. */
    public static final int[] SquareLayoutAttr = R.styleable.SquareLayoutAttr;
}
