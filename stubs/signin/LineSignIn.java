// Stand-in for Line's sign-in service, which is not rebuilt here: see ProviderSignIn.
package signin;

public class LineSignIn extends ProviderSignIn {
    public LineSignIn() {
        super("signin.LINE");
    }
}
