// Stand-in for the Android support library's DialogFragment, which is not served here: it hands
// on to the framework's android.app.DialogFragment.
package android.support.v4.app;

/**
 * Unlike the support library's DialogFragment, this one does not extend the support Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {}
