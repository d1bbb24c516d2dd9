// Stand-in for Google's sign-in service, which is not rebuilt here: see ProviderSignIn.
package signin;

public class GoogleSignIn extends ProviderSignIn {
    public GoogleSignIn() {
        super("signin.GOOGLE");
    }
}
