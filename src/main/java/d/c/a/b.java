package d.c.a;

/**
 * Adds no members; passes itself as m's first type argument.
 */
public final class b<TranscodeType> extends m<b<TranscodeType>, TranscodeType> {}
