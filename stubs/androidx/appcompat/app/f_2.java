package androidx.appcompat.app;

/**
 * Stand-in for the maker's hidden class whose m() gives the feedback service's argument (it exists
 * in no served library): gives an empty string.
 */
public class f_2 {

    public static String m() {
        return "";
    }
}
