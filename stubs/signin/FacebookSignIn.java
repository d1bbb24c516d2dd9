// Stand-in for Facebook's sign-in service, which is not rebuilt here: see ProviderSignIn.
package signin;

public class FacebookSignIn extends ProviderSignIn {
    public FacebookSignIn() {
        super("signin.FACEBOOK");
    }
}
