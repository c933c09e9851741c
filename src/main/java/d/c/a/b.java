package d.c.a;

/**
 * Adds no members; passes itself as TransitionOptions' first type argument.
 */
public final class b<TranscodeType> extends com.bumptech.glide.TransitionOptions<b<TranscodeType>, TranscodeType> {}
