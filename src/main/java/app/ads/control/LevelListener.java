package app.ads.control;

/**
 * @deprecated
 */
@Deprecated
public interface LevelListener {

    /**
     * @deprecated
     */
    @Deprecated
    void onLevel(int ordinal);

}
