/*
 * Frame-rendered callback for MediaCodec that ignores its VideoDecoder and every rendered frame.
 */
package app.control;

import android.media.MediaCodec;

public class FrameRenderListener implements MediaCodec.OnFrameRenderedListener {
	public FrameRenderListener(VideoDecoder vd) {
	}
	
	@Override
	public void onFrameRendered(MediaCodec codec, long seq, long nano) {
	}
};
