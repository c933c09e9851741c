package app.control;

/**
 * @ClassName Resolution
 */
public class Resolution {
    /** 视频通道配对号 */
    public int videoPairId;
    /** 控制通道配对号 */
    public int cmdPairId;
    public UdpClient client;

    /**
     * The arguments go videoPairId first, then cmdPairId.
     */
    public Resolution(int videoPairId, int cmdPairId) {
        this.videoPairId = videoPairId;
        this.cmdPairId = cmdPairId;
    }

}
