// Stand-in for the Android support library's Fragment, which is not served here: it hands on to
// the framework's android.app.Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one is a framework android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {}
