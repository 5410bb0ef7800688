package app.brvah;

/**
 * Resource id of the load-more view.
 */
public final class ResourceIds {

    /**
     * It is assigned in a static block, so the value is not a compile-time constant and is not
     * inlined into other classes.
     */
    public static final int brvah_quick_view_load_more;

    static {
        brvah_quick_view_load_more = 2131493008;
    }
}
