package valdaria.android.metar.fragments;

/**
 * {@code Interface} class of the {@code refreshable} fragment.
 */
public interface IRefreshableFragment {
    /**
     * Abstract function that need to be implemented by the {@code refreshable} fragments.
     */
    void onRefresh();
}
