package callbacks;

/** Asked to redraw once after its data changed. */
public interface Refreshable {
    void onRefresh();
}
