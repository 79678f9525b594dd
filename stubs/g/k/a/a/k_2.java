// Stand-in for the Honor push SDK's result callback (obfuscated name).
package g.k.a.a;

public interface k_2<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
