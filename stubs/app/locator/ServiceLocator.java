package app.locator;

/** Stand-in for the maker's MV player library's service registry (not served): see ServiceHolder. */
public class ServiceLocator {

    private static final ServiceHolder HOLDER = new ServiceHolder();

    public static ServiceHolder getInstance() {
        return HOLDER;
    }
}
