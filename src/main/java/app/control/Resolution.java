package app.control;

/**
 * @ClassName Resolution
 */
public class Resolution {
    /** 分辨率高 */
    public int height;
    /** 分辨率宽 */
    public int width;
    public UdpClient extra;

    /**
     * The arguments go height first, then width.
     */
    public Resolution(int height, int width) {
        this.height = height;
        this.width = width;
    }

}
